/*
 * When no key is pressed, the Quick Play song runs on to result screen 98, which reports Song
 * Failed with zero score and zero health, on Easy with 0% completed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FailTest {
    @Test
    public void songWithNoKeyPressedFails() throws Exception {
        Harness.toMainMenu();
        Harness.startQuickPlay();
        Harness.waitScreen(98);
        assertTrue(((String) Harness.get(Harness.menu(), "text")).startsWith("Song Failed"));
        assertEquals(0, Harness.get("GameScene", "score"));
        assertEquals(0, Harness.get("GameScene", "health"));
        assertTrue(Harness.texts(), Harness.texts().contains("Difficulty: Easy\nCompleted\n0%"));
    }
}
