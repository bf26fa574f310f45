/*
 * Stores and restores game state as the bytes of record 1 in a MIDP record store, with the
 * serialising done by `GameCanvas.saveState` and `loadState`. `hasRecords` opens the store and
 * creates it if needed, adds a one-byte first record when the store is empty, and sets
 * `recordCount`. `save`, `sync` and `readState` do nothing while `recordCount` is 0, so
 * `hasRecords` has to run first. Store and I/O errors are swallowed, and the call simply returns.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreSave
{
	private GameCanvas canvas = null;
	private String saveFile = null;
	public int recordCount=0;

	/**
	 * A null owner, null name or empty name leaves `saveFile` null, so `hasRecords` then returns
	 * false and later calls stay no-ops.
	 */
	public RecordStoreSave(String name, GameCanvas owner)
	{
		if(owner == null || name == null)
		{
			return;
		} 
		if(name.length() == 0)
		{ 
			return;
		}
		canvas = owner;
		saveFile = name; 
		recordCount = 0; 
	}
	/**
	 * Writes with the flag set to true, then reloads what was just stored into the canvas.
	 */
	public final void sync()
	{
		writeState(true);
		readState();
	}
	public final void save()
	{
		writeState(false);
	}
	private void writeState(boolean flag)
	{
		if(recordCount == 0) {return;}  
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bytes);
		try
		{
			canvas.saveState(dout, flag);
			byte[] aout = bytes.toByteArray();
			accessRecord(aout, 0);
			dout.close();
			return;
		}
		catch(RecordStoreException re) {return;}
		catch(IOException e){return;}
	}
	public final void readState()
	{
		if(recordCount == 0) {return;}
		try
		{
			byte[] data;
			if((data = accessRecord(null, 1)) == null){return;} 
			ByteArrayInputStream bstream = new ByteArrayInputStream(data);
			DataInputStream dstream = new DataInputStream(bstream);
			canvas.loadState(dstream);
			dstream.close(); 
			return;
		}
		catch(RecordStoreException re){return;}
		catch(IOException e){return;}
	}
	/**
	 * With `createIfNecessary` false, a missing store makes the open throw a
	 * `RecordStoreException`, which the callers catch. `recordCount` is refreshed on every access.
	 */
	private byte[] accessRecord(byte[] data, int mode) throws RecordStoreException
	{ // opens the store and reads or writes record 1
		RecordStore store = RecordStore.openRecordStore(saveFile, false);
		recordCount = store.getNumRecords(); 
		byte[] result = null;
		try {
		switch(mode)
		{
		case 0: // write mode
			// A null buffer in write mode returns early, but the `finally` block still closes the
			// store.
			if(data == null) {return null;}
			store.setRecord(1, data, 0, data.length);
			 result = null;
			break;
		case 1: // read mode
			result = store.getRecord(1); 
			break;
		default:
			result = null;
		}
		} finally {
		store.closeRecordStore(); 
		}
		return result;
	}
	public final boolean hasRecords()
	{
		if(saveFile == null) {return false;} 
		boolean result = false; 
		try{
			RecordStore store = RecordStore.openRecordStore(saveFile, true);
			recordCount = store.getNumRecords();  
			// The first record added to a new store gets ID 1, the ID that `accessRecord` reads
			// and writes. `addRecord` returns that ID, so `recordCount` becomes 1 and the method
			// still returns false.
			if(recordCount == 0) { // empty store: create the first record
				byte[] data = new byte[1]; 
				recordCount = store.addRecord(data, 0, data.length); 
			}
			else {
				result = true;
			} 
			store.closeRecordStore(); 
		}
		catch(RecordStoreException re){
		} 
		return result; 
	}
	
}
