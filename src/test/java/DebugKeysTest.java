/*
 * With the HO-CHEAT setting, pressing # three times during Quick Play reaches the result screen
 * within 5 seconds, with the score set to 9999.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DebugKeysTest {
    @Test
    public void hashThreeTimesEndsTheSong() throws Exception {
        Harness.toMainMenu("HO-CHEAT: true");
        Harness.startQuickPlay();
        long start = System.currentTimeMillis();
        Harness.keys(Harness.HASH, Harness.HASH, Harness.HASH);
        Harness.waitScreen(98);
        assertEquals(true, System.currentTimeMillis() - start < 5000);
        assertEquals(9999, Harness.get("GameScene", "score"));
    }
}
