/*
 * Plays a song on a second thread while the test watches the crowd meter. Once the meter passes 50
 * after two phrases, star turns bonus mode on, and the next hit shows a multiplier of 4 with a
 * streak between 10 and 19.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StarPowerTest {
    @Test
    public void phrasesFillTheMeterAndStarDoublesTheMultiplier() throws Exception {
        Harness.toMainMenu();
        Harness.startQuickPlay();
        // playSong blocks until the song ends, so it runs on its own thread and is joined at the
        // end.
        Thread player = new Thread(() -> {
            try {
                Harness.playSong();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        player.start();
        Harness.waitFor("a full meter", () -> (Integer) Harness.get("GameScene", "crowdMeter") > 50, 20000);
        assertEquals(2, Harness.get("GameScene", "phrasesHit"));
        Harness.key(Harness.STAR);
        assertEquals(true, Harness.get("GameScene", "bonusMode"));
        int hits = (Integer) Harness.get("GameScene", "notesHit");
        Harness.waitFor("a hit", () -> (Integer) Harness.get("GameScene", "notesHit") > hits, 3000);
        int streak = (Integer) Harness.get("GameScene", "streak");
        assertTrue(streak > 9 && streak < 20);
        assertEquals(4, Harness.get("GameScene", "multiplier"));
        player.join();
    }
}
