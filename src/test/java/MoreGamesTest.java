/*
 * With HO-BuySetup set to menu, a More Games entry carrying the HO-Label text sits between Options
 * and Quit, and confirming its question hands the URL to the emulator and ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class MoreGamesTest {
    @Test
    public void moreGamesFromTheMenuEndsTheMidletWithTheUrlRequested() throws Exception {
        List<String> messages = new Vector<>();
        Message.addListener((level, title, text, error) -> messages.add(text));
        Harness.toMainMenu("HO-BuySetup: menu", "HO-URL-en-GB: http://localhost/more-games",
                "HO-Label-en-GB: Mor\\u00e9 Games for \\u0041ll of you");
        assertEquals("Career\nQuick Play\nUnlocks\nOptions\nMor\u00e9 Games for A\nQuit\n", Harness.texts());
        Harness.keys(Harness.UP, Harness.UP, Harness.SELECT);
        Harness.waitScreen(80);
        assertEquals("No", Harness.selectedText());
        Harness.keys(Harness.UP, Harness.SELECT);
        Harness.waitFor("the URL", () -> messages.toString().contains("http://localhost/more-games"), 10000);
        // A null canvas field on GHero is what this test takes as the MIDlet having ended.
        assertEquals(null, Harness.get("GHero", "canvas"));
    }
}
