import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreSave
{
	private GameCanvas cc = null;
	private String saveFile = null;
	public int countrecordsrave=0;

	public RecordStoreSave(String s, GameCanvas s1)
	{
		if(s1 == null || s == null)
		{
			return;
		} 
		if(s.length() == 0)
		{ 
			return;
		}
		cc = s1;
		saveFile = s; 
		countrecordsrave = 0; 
	}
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
		if(countrecordsrave == 0) {return;}  
		ByteArrayOutputStream byte1 = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(byte1);
		try
		{
			cc.saveState(dout, flag);
			byte[] aout = byte1.toByteArray();
			accessRecord(aout, 0);
			dout.close();
			return;
		}
		catch(RecordStoreException re) {return;}
		catch(IOException e){return;}
	}
	public final void readState()
	{
		if(countrecordsrave == 0) {return;}
		try
		{
			byte[] data;
			if((data = accessRecord(null, 1)) == null){return;} 
			ByteArrayInputStream bstream = new ByteArrayInputStream(data);
			DataInputStream dstream = new DataInputStream(bstream);
			cc.loadState(dstream);
			dstream.close(); 
			return;
		}
		catch(RecordStoreException re){return;}
		catch(IOException e){return;}
	}
	private byte[] accessRecord(byte[] data, int mode) throws RecordStoreException
	{ // opens the store and reads or writes record 1
		RecordStore store = RecordStore.openRecordStore(saveFile, false);
		countrecordsrave = store.getNumRecords(); 
		byte[] result = null;
		try {
		switch(mode)
		{
		case 0: // write mode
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
			countrecordsrave = store.getNumRecords();  
			if(countrecordsrave == 0) { // empty store: create the first record
				byte[] data = new byte[1]; 
				countrecordsrave = store.addRecord(data, 0, data.length); 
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
