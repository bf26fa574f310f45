/*
 * Walks the main menu: up from Career wraps to Quit, each of the first four entries opens its own
 * screen and soft left returns, and Quit asks a question whose default No keeps the game on the
 * menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {
    @Test
    public void mainMenuWrapsAndOpensEachScreen() throws Exception {
        Harness.toMainMenu();
        assertEquals("Career", Harness.selectedText());
        Harness.key(Harness.UP);
        assertEquals("Quit", Harness.selectedText());
        Harness.key(Harness.DOWN);
        assertEquals("Career", Harness.selectedText());

        int[] screens = {5, 6, 1000, 12};
        for (int i = 0; i < screens.length; i++) {
            // The cursor is back on Career after each return, so i downs reach the i-th entry.
            for (int d = 0; d < i; d++) {
                Harness.key(Harness.DOWN);
            }
            Harness.key(Harness.SELECT);
            Harness.waitScreen(screens[i]);
            Harness.key(Harness.SOFT_LEFT);
            Harness.waitScreen(4);
        }
        Harness.keys(Harness.UP, Harness.SELECT);
        Harness.waitScreen(19);
        assertEquals("No", Harness.selectedText());
        Harness.key(Harness.SELECT);
        Harness.waitScreen(4);
    }
}
