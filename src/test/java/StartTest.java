/*
 * Checks that startup reaches the five-entry main menu with sound off, and that the SplashScreen
 * constructor accepts the short colour array shown.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenSoundQuestionThenMainMenu() throws Exception {
        Harness.toMainMenu();
        assertEquals(false, Harness.get("GameCanvas2", "soundEnabled"));
        assertEquals("Career\nQuick Play\nUnlocks\nOptions\nQuit\n", Harness.texts());
        // a splash given fewer colours than images
        Harness.make("SplashScreen", Harness.canvas(), new String[] {"logo_av", "logo_mw"}, new int[] {0xffffff});
    }
}
