/*
 * Runs with Use-MainMenu-Info set, which puts Help and About on the main menu and leaves Options
 * with three entries.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuInfoTest {
    @Test
    public void helpAndAboutMoveToTheMainMenu() throws Exception {
        Harness.toMainMenu("Use-MainMenu-Info: true");
        assertEquals("Career\nQuick Play\nUnlocks\nOptions\nHelp\nAbout\nQuit\n", Harness.texts());
        Harness.keys(Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.SELECT);
        Harness.waitScreen(12);
        assertEquals("Sound\nVibration\nReset Progress\n", Harness.texts());
        Harness.key(Harness.SOFT_LEFT);
        Harness.waitScreen(4);
        // Back on the main menu the cursor is on Career again, so three ups wrap through Quit and
        // About to Help.
        Harness.keys(Harness.UP, Harness.UP, Harness.UP, Harness.SELECT);
        Harness.waitScreen(16);
        Harness.key(Harness.SOFT_LEFT);
        Harness.waitScreen(4);
    }
}
