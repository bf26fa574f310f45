/*
 * Plays a whole quick-play song to the results screen, checks that it reads Song Passed, and
 * confirms by reading the store back that the first song's best score stayed 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickPlayTest {
    @Test
    public void quickPlaySongShowsResultsAndStoresNothing() throws Exception {
        Harness.toMainMenu();
        Harness.startQuickPlay();
        Harness.playSong();
        Harness.waitScreen(98);
        assertTrue(((String) Harness.get(Harness.menu(), "text")).startsWith("Song Passed"));
        Harness.call(Harness.get(Harness.canvas(), "scoreStore"), "readState");
        Object song = ((Object[]) Harness.get(Harness.saveData(), "entries"))[0];
        assertEquals(0, ((int[]) Harness.get(song, "bestScores"))[0]);
    }
}
