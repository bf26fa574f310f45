/*
 * Drives a full Career run through the menus by waiting for each screen id in turn, then plays the
 * first song with Harness.playSong, which presses every note. It then checks the result screen and
 * the stored best score and rank. Finally it returns to the song list to check the totals it
 * shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CareerTest {
    @Test
    public void careerSongHitWholeIsPassedStoredAndUnlocks() throws Exception {
        Harness.toMainMenu();
        Harness.keys(Harness.SELECT, Harness.SELECT);
        Harness.waitScreen(26);
        Harness.key(Harness.RIGHT);
        Harness.waitScreen(27);
        Harness.key(Harness.SOFT_LEFT);
        Harness.waitScreen(5);
        Harness.key(Harness.SELECT);
        Harness.waitScreen(26);
        Harness.key(Harness.SELECT);
        Harness.waitScreen(28);
        Harness.keys(Harness.RIGHT, Harness.SELECT);
        Harness.waitScreen(29);
        assertTrue(((String) Harness.get(Harness.menu(), "text")).startsWith("Flying V"));
        Harness.keys(Harness.LEFT, Harness.SELECT);
        Harness.waitScreen(32);
        Harness.key(Harness.SELECT);
        Harness.playSong();
        Harness.waitScreen(99);
        // Every note GameScene counted has to be hit, because playSong presses each one as it
        // reaches the line.
        assertEquals(Harness.get("GameScene", "noteCount"), Harness.get("GameScene", "notesHit"));
        assertTrue(Harness.texts(), Harness.texts().contains("Perfect"));
        int score = (Integer) Harness.get("GameScene", "score");

        Harness.key(Harness.SELECT);
        Harness.waitScreen(98);
        assertTrue(((String) Harness.get(Harness.menu(), "text")).startsWith("Song Passed"));
        // Item 1 of the result menu shows frame 5, the same value the stored rank must hold
        // further down.
        assertEquals(5, Harness.get(((Object[]) Harness.get(Harness.menu(), "items"))[1], "frames"));

        // stored: the record store brings the best score and stars back
        Object song = ((Object[]) Harness.get(Harness.saveData(), "entries"))[0];
        ((int[]) Harness.get(song, "bestScores"))[0] = 0;
        // bestScores was zeroed in memory just before, so getting the score back here shows
        // readState took it from storage rather than from the live object.
        Harness.call(Harness.get(Harness.canvas(), "scoreStore"), "readState");
        song = ((Object[]) Harness.get(Harness.saveData(), "entries"))[0];
        assertEquals(score, ((int[]) Harness.get(song, "bestScores"))[0]);
        assertEquals(5, ((byte[]) Harness.get(song, "ranks"))[0]);

        Harness.key(Harness.SELECT);
        Harness.waitScreen(32);
        // After Select the song list on screen 32 opens again, and its first line and item 1's
        // suffix both carry this song's score.
        assertTrue(Harness.texts().startsWith("Stars: " + score + "\n"));
        assertEquals(Integer.toString(score), Harness.get(((Object[]) Harness.get(Harness.menu(), "items"))[1], "suffix"));
    }
}
