/*
 * Opens the help list, screen 16 under screen 12, and enters each of its three topics as screen 52
 * plus the topic's index. In each topic it scrolls Down twice and Up once, checking the text's Bar
 * through getPosition, then leaves with Soft Left. It then opens About, screen 17, and checks the
 * start of its text and one step of scrolling.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {
    private static int scrolled() throws Exception {
        // Item 0 of the screen holds the Bar of its text, and getPosition returns the number of
        // lines scrolled past.
        return (Integer) Harness.call(Harness.get(((Object[]) Harness.get(Harness.menu(), "items"))[0], "bar"), "getPosition");
    }

    @Test
    public void helpTopicsAndAboutOpenAndScroll() throws Exception {
        Harness.toMainMenu();
        Harness.keys(Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.SELECT);
        Harness.waitScreen(12);
        Harness.keys(Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.SELECT);
        Harness.waitScreen(16);
        assertEquals("How to Play\nStar Power\nTips\n", Harness.texts());
        for (int topic = 0; topic < 3; topic++) {
            // Topic t takes t Downs from the top, which relies on screen 16 returning with its
            // first entry selected.
            for (int d = 0; d < topic; d++) {
                Harness.key(Harness.DOWN);
            }
            Harness.key(Harness.SELECT);
            Harness.waitScreen(52 + topic);
            Harness.keys(Harness.DOWN, Harness.DOWN);
            assertEquals(2, scrolled());
            Harness.key(Harness.UP);
            assertEquals(1, scrolled());
            Harness.key(Harness.SOFT_LEFT);
            Harness.waitScreen(16);
        }
        assertTrue(Harness.texts().length() > 0);
        Harness.key(Harness.SOFT_LEFT);
        Harness.waitScreen(12);

        // Relies on screen 12 keeping the selection it had, one below the entry that opens About.
        Harness.keys(Harness.UP, Harness.SELECT);
        Harness.waitScreen(17);
        assertTrue(Harness.texts(), Harness.texts().startsWith("GHero\n1.0.0\n\n(c) 2007"));
        Harness.key(Harness.DOWN);
        assertEquals(1, scrolled());
        Harness.key(Harness.SOFT_LEFT);
        Harness.waitScreen(12);
    }
}
