/*
 * Saves settings, group, difficulty, progress and an unlock, then mimics a fresh start by swapping
 * in a new SaveData, turning vibration back on and reading through a newly made RecordStoreSave
 * over the same store name. The checks then confirm the saved values come back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PersistenceTest {
    @Test
    public void progressAndSettingsComeBackAtTheNextStart() throws Exception {
        Harness.toMainMenu();
        Harness.keys(Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.SELECT);
        Harness.waitScreen(12);
        Harness.keys(Harness.DOWN, Harness.SELECT);
        assertEquals(false, Harness.get("GameCanvas2", "vibrationEnabled"));
        Object data = Harness.saveData();
        Harness.set(data, "currentGroup", 1);
        Harness.set(data, "difficulty", 1);
        // Progress 1234 with target 4 is recorded for the group and difficulty set just above, and
        // the checks below read it back with the indices 0, 1, 1.
        Harness.call(data, "updateProgress", 1234, 4);
        ((byte[]) Harness.get(data, "unlockFlags"))[6] = 1;
        Harness.call(Harness.get(Harness.canvas(), "scoreStore"), "save");

        // the next start: fresh game state, then the store is opened and read as the canvas does
        Harness.set(Harness.canvas(), "saveData", Harness.make("SaveData"));
        Harness.set("GameCanvas2", "vibrationEnabled", true);
        Object store = Harness.make("RecordStoreSave", "GHERORECS", Harness.canvas());
        assertTrue((Boolean) Harness.call(store, "hasRecords"));
        Harness.call(store, "readState");
        data = Harness.saveData();
        assertEquals(false, Harness.get("GameCanvas2", "vibrationEnabled"));
        assertEquals(false, Harness.get("GameCanvas2", "soundEnabled"));
        assertEquals(9, Harness.get(data, "entryCount"));
        assertEquals("Rock Club", Harness.call(data, "getVenueName", 1));
        assertEquals(1234, Harness.call(data, "getProgress", 0, 1, 1));
        assertEquals(4, Harness.call(data, "getTarget", 0, 1, 1));
        assertEquals(true, Harness.call(data, "isUnlocked", 6));
        // Only flag 6 was set, so its neighbour 7 must still read as locked.
        assertEquals(false, Harness.call(data, "isUnlocked", 7));
    }
}
