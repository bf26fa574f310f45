/*
 * Toggles Sound and Vibration from Options and checks each toggle reaches the record store by
 * reading it back over altered in-memory values. Then it saves a best score and an unlock and
 * confirms Reset Progress clears both, in memory and in the store, while the sound setting
 * survives.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {
    /**
     * The first entry of the save data, whose bestScores array the test writes and reads as the
     * first song's scores.
     */
    private static Object firstSong() throws Exception {
        return ((Object[]) Harness.get(Harness.saveData(), "entries"))[0];
    }

    @Test
    public void togglesStayAsSetAndResetClearsProgress() throws Exception {
        Harness.toMainMenu();
        // sound on as if set earlier; menu sounds stay off (they fail slowly on a machine without audio)
        Harness.set("GameCanvas2", "soundEnabled", true);
        Harness.keys(Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.SELECT);
        Harness.waitScreen(12);
        assertEquals("Sound\nVibration\nReset Progress\nHelp\nAbout\n", Harness.texts());
        // Select on Sound turns it off, the opposite of the value forced just before.
        Harness.key(Harness.SELECT);
        assertEquals(false, Harness.get("GameCanvas2", "soundEnabled"));
        Harness.keys(Harness.DOWN, Harness.SELECT);
        assertEquals(false, Harness.get("GameCanvas2", "vibrationEnabled"));
        Harness.key(Harness.SELECT);
        assertEquals(true, Harness.get("GameCanvas2", "vibrationEnabled"));
        // Flipping both flags in memory before readState shows the values come from the store, not
        // from memory.
        Harness.set("GameCanvas2", "soundEnabled", true);
        Harness.set("GameCanvas2", "vibrationEnabled", false);
        Harness.call(Harness.get(Harness.canvas(), "scoreStore"), "readState");
        assertEquals(false, Harness.get("GameCanvas2", "soundEnabled"));
        assertEquals(true, Harness.get("GameCanvas2", "vibrationEnabled"));

        Harness.set("GameCanvas2", "soundEnabled", true);
        ((int[]) Harness.get(firstSong(), "bestScores"))[0] = 500;
        ((byte[]) Harness.get(Harness.saveData(), "unlockFlags"))[3] = 1;
        // Saving first means the reset has to clear the stored copy too, which the final readState
        // checks.
        Harness.call(Harness.get(Harness.canvas(), "scoreStore"), "save");
        Harness.keys(Harness.DOWN, Harness.SELECT);
        Harness.waitScreen(15);
        assertEquals("No", Harness.selectedText());
        Harness.keys(Harness.UP, Harness.SELECT);
        Harness.waitScreen(12);
        assertEquals(0, ((int[]) Harness.get(firstSong(), "bestScores"))[0]);
        assertEquals(false, Harness.call(Harness.saveData(), "isUnlocked", 3));
        assertEquals(true, Harness.get("GameCanvas2", "soundEnabled"));
        Harness.call(Harness.get(Harness.canvas(), "scoreStore"), "readState");
        assertEquals(0, ((int[]) Harness.get(firstSong(), "bestScores"))[0]);
    }
}
