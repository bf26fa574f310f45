/*
 * Pauses a quick-play song with soft left after its intro and drives the pause menu: Continue
 * restarts the song from its intro, the Vibration toggle is stored at once, Help opens and
 * returns, and Quit Song asks with No as default before leaving the song.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    private static void pause() throws Exception {
        // Soft left is only pressed once introDone is set; Continue clears the flag, so the second
        // pause waits for a new intro.
        Harness.waitFor("the intro", () -> (Boolean) Harness.get("GameScene", "introDone"), 10000);
        Harness.key(Harness.SOFT_LEFT);
        Harness.waitScreen(82);
        assertEquals(0, Harness.get(Harness.canvas(), "state"));
    }

    @Test
    public void pauseMenuContinuesTogglesHelpsAndQuitsTheSong() throws Exception {
        Harness.toMainMenu();
        Harness.startQuickPlay();
        pause();
        assertEquals("Continue\n(the song starts again)\nSound\nVibration\nHelp\nQuit Song\n", Harness.texts());
        Harness.key(Harness.SELECT);
        Harness.waitFor("the song again", () -> (Integer) Harness.get(Harness.canvas(), "state") == 6, 10000);
        assertEquals(false, Harness.get("GameScene", "introDone"));

        pause();
        // The cursor starts on Continue and the next line is plain text, so two downs land on
        // Vibration, not Sound.
        Harness.keys(Harness.DOWN, Harness.DOWN, Harness.SELECT);
        assertEquals(false, Harness.get("GameCanvas2", "vibrationEnabled"));
        Harness.set("GameCanvas2", "vibrationEnabled", true);
        Harness.call(Harness.get(Harness.canvas(), "scoreStore"), "readState");
        assertEquals(false, Harness.get("GameCanvas2", "vibrationEnabled"));

        Harness.keys(Harness.DOWN, Harness.SELECT);
        Harness.waitScreen(83);
        Harness.key(Harness.SOFT_LEFT);
        Harness.waitScreen(82);
        Harness.keys(Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.SELECT);
        Harness.waitScreen(84);
        assertEquals("No", Harness.selectedText());
        Harness.keys(Harness.UP, Harness.SELECT);
        Harness.waitScreen(32);
    }
}
