/*
 * With the HO-CHEAT descriptor line set, typing the digit sequence on the main menu unlocks all 15
 * picks. Wiping unlockFlags and reading the store again shows the unlock was saved.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheatTest {
    @Test
    public void cheatCodeInTheMenusUnlocksEveryPickAndStoresIt() throws Exception {
        Harness.toMainMenu("HO-CHEAT: true");
        Harness.keys('8', '6', '7', '5', '3', '0', '9');
        Object data = Harness.saveData();
        for (int i = 0; i < 15; i++) {
            assertEquals("pick " + i, true, Harness.call(data, "isUnlocked", i));
        }
        assertEquals(true, Harness.call(data, "areAllUnlocked", 2));
        // The in-memory flags are replaced with a zeroed array, so pick 14 can read as unlocked
        // only if readState restores it.
        Harness.set(data, "unlockFlags", new byte[15]);
        Harness.call(Harness.get(Harness.canvas(), "scoreStore"), "readState");
        assertEquals(true, Harness.call(Harness.saveData(), "isUnlocked", 14));
    }
}
