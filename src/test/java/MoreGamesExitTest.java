/*
 * With HO-BuySetup set to exit, More Games is absent from the main menu and appears inside Help
 * instead. The goodbye screen after Quit also offers it, and soft left there hands the configured
 * URL to the emulator, which the test sees through a Message listener.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class MoreGamesExitTest {
    @Test
    public void goodbyeScreenOffersMoreGames() throws Exception {
        List<String> messages = new Vector<>();
        Message.addListener((level, title, text, error) -> messages.add(text));
        Harness.toMainMenu("HO-BuySetup: exit", "HO-URL-en-GB: http://localhost/more-games");
        assertTrue(Harness.texts().endsWith("Options\nQuit\n"));
        // From Career, two ups wrap past Quit to Options.
        Harness.keys(Harness.UP, Harness.UP, Harness.SELECT);
        Harness.waitScreen(12);
        // Inside Options, two ups from Sound wrap past About to Help.
        Harness.keys(Harness.UP, Harness.UP, Harness.SELECT);
        Harness.waitScreen(16);
        assertEquals("How to Play\nStar Power\nTips\nMore Games\n", Harness.texts());
        Harness.keys(Harness.UP, Harness.SELECT);
        Harness.waitScreen(55);
        assertTrue(Harness.texts(), Harness.texts().startsWith("Find more great games"));
        // Two soft lefts back out of the More Games text and Help to Options.
        Harness.keys(Harness.SOFT_LEFT, Harness.SOFT_LEFT);
        Harness.waitScreen(12);
        Harness.key(Harness.SOFT_LEFT);
        Harness.waitScreen(4);

        Harness.keys(Harness.UP, Harness.SELECT);
        Harness.waitScreen(19);
        // Up from the default No selects Yes, confirming the quit.
        Harness.keys(Harness.UP, Harness.SELECT);
        Harness.waitScreen(79);
        Harness.key(Harness.SOFT_LEFT);
        Harness.waitFor("the URL", () -> messages.toString().contains("http://localhost/more-games"), 10000);
    }
}
