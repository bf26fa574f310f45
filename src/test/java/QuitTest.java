/*
 * Confirms Quit, then checks that the goodbye screen shows string 4 for more than four seconds
 * before the GHero canvas is cleared and the emulator moves off this MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
    @Test
    public void quitShowsGoodbyeThenEndsTheMidlet() throws Exception {
        Harness.toMainMenu();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Harness.keys(Harness.UP, Harness.SELECT);
        Harness.waitScreen(19);
        assertEquals("No", Harness.selectedText());
        Harness.keys(Harness.UP, Harness.SELECT);
        Harness.waitScreen(79);
        // Timing starts once the goodbye screen is seen, so the gap measures how long it stays up.
        long shown = System.currentTimeMillis();
        assertEquals(Harness.string(4) + "\n", Harness.texts());
        Harness.waitFor("the end", () -> Harness.get("GHero", "canvas") == null, 10000);
        assertTrue(System.currentTimeMillis() - shown > 4000);
        Harness.waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
    }
}
