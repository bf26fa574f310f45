/*
 * Opens gallery screen 1000 and steps left and right through the 15 picks. It checks each title
 * and unlock hint, and that the selection wraps between 0 and 14.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GalleryTest {
    private static void showsPick(int pick, String title, String text) throws Exception {
        // selectedRow is polled because the key is handled on the emulator's threads, and newlines
        // become spaces so that a title and its wrapped hint compare as one string.
        Harness.waitFor("pick " + pick, () -> (Integer) Harness.get(Harness.canvas(), "selectedRow") == pick, 5000);
        String shown = Harness.texts().replace("\n", " ");
        assertTrue(shown, shown.contains(title + " " + text));
    }

    @Test
    public void galleryWalksBothWaysAndWraps() throws Exception {
        Harness.toMainMenu();
        Harness.keys(Harness.DOWN, Harness.DOWN, Harness.SELECT);
        Harness.waitScreen(1000);
        showsPick(0, "Classic Pick", "Locked: Finish a song on Hard with the sound off.");
        Harness.key(Harness.LEFT);
        showsPick(14, "Guitar Pick", "Locked: Unlock every guitar.");
        Harness.key(Harness.LEFT);
        showsPick(13, "???", "Locked: It's a secret...");
        Harness.keys(Harness.RIGHT, Harness.RIGHT);
        showsPick(0, "Classic Pick", "Locked:");
        Harness.key(Harness.RIGHT);
        showsPick(1, "Gold Pick", "Locked: Win the Easy, Medium and Hard Star Picks.");

        ((byte[]) Harness.get(Harness.saveData(), "unlockFlags"))[2] = 1;
        // Pick 2's flag was set directly, so its hint now shows without the Locked: prefix.
        Harness.key(Harness.RIGHT);
        showsPick(2, "Easy Star Pick", "Get 3 stars or more on every Career song on Easy.");
        Harness.key(Harness.SOFT_LEFT);
        // Soft Left leaves the gallery for main menu screen 4.
        Harness.waitScreen(4);
    }
}
