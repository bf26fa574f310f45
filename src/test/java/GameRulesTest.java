/*
 * Writes a small binary song in memory and reads it at each difficulty through
 * SongPlayer.readSong, checking the notes, the tempo map and the song end. It then drives lane
 * effects, ratings and result lines on GameScene, and unlock rules on a SaveData loaded from
 * /local.txt. songEnd, tempoMillis, tempoTicks, score, noteCount and the other fields read by
 * class name are static. Each parse or set therefore overwrites them for every later call, so they
 * are asserted straight after the step that writes them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that songs, results and the song list rest on. */
public class GameRulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Harness.toMainMenu();
    }

    private static Object[] parse(int difficulty, Object player) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header byte, song end, an int, then a tempo map of 2 entries, each a tick and a beat
        // length: 500000 and 400000 come back as 500 and 400 in tempoMillis.
        out.writeByte(1);
        out.writeInt(4050); // song end
        out.writeInt(0);
        out.writeShort(2); // tempo map
        out.writeInt(0);
        out.writeInt(500000);
        out.writeInt(1000);
        out.writeInt(400000);
        // 3 notes follow, each a tick, two bytes, a count and that many sub-records; the medium
        // note in the middle has type 1.
        out.writeShort(3);
        out.writeInt(2000); // easy: lane 0; medium: lanes 0+1; hard: no length, so no lane byte
        out.writeByte(0);
        out.writeByte(3);
        out.write(new byte[] {0, 0, 100, 0, 1, 0, 100, 3, 2, 0, 0});
        out.writeInt(3000); // medium: a long star-power chord on every lane
        out.writeByte(1);
        out.writeByte(1);
        out.write(new byte[] {1, 1, (byte) 244, 6});
        out.writeInt(4000); // medium: lanes 0+2
        out.writeByte(0);
        out.writeByte(1);
        out.write(new byte[] {1, 0, 100, 5});
        // A length-prefixed block of 2 bytes closes the song, the same int-then-bytes form that
        // readBytes reads at the end of the first test.
        out.writeInt(2);
        out.write(new byte[] {'M', 'T'});
        int count = (Integer) Harness.call(player, "readSong",
                new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), difficulty, 0, 0);
        Object[] notes = (Object[]) Harness.get(player, "notes");
        // readSong's returned count must match the array it leaves in notes, and a null array
        // counts as zero notes.
        assertEquals(count, notes == null ? 0 : notes.length);
        return notes == null ? new Object[0] : notes;
    }

    private static Object player() throws Exception {
        Object lanes = Array.newInstance(Harness.cls("LaneSpec"), 3);
        for (int i = 0; i < 3; i++) {
            // Each of the 3 lanes gets its own pair of values, 40, 50, 60 and 30, 50, 70, so no
            // two lanes share settings.
            Array.set(lanes, i, Harness.call("LaneSpec", "create", 40 + i * 10, 30 + i * 20));
        }
        return Harness.make("SongPlayer", Harness.make("GameScene"), 16, 61, 159, lanes);
    }

    @Test
    public void parseSongFiltersDifficultyMapsLanesAndTimes() throws Exception {
        Object[] easy = parse(0, player());
        assertEquals(1, easy.length);
        assertArrayEquals(new byte[] {1, 0, 0}, (byte[]) Harness.get(easy[0], "slots"));
        // Read right after the Easy parse, because the Medium parse below replaces songEnd with a
        // value that also covers the last note's tail.
        assertEquals(4050, Harness.get("SongPlayer", "songEnd"));
        assertArrayEquals(new int[] {500, 400}, (int[]) Harness.get("SongPlayer", "tempoMillis"));
        assertArrayEquals(new int[] {0, 1000}, (int[]) Harness.get("SongPlayer", "tempoTicks"));

        Object player = player();
        Object[] medium = parse(1, player);
        assertEquals(3, medium.length);
        assertArrayEquals(new byte[] {1, 1, 0}, (byte[]) Harness.get(medium[0], "slots"));
        assertArrayEquals(new byte[] {1, 1, 1}, (byte[]) Harness.get(medium[1], "slots"));
        assertArrayEquals(new byte[] {1, 0, 1}, (byte[]) Harness.get(medium[2], "slots"));
        assertEquals(1, Harness.get(medium[1], "type"));
        assertFalse((Boolean) Harness.get(medium[1], "small"));
        assertTrue((Boolean) Harness.get(medium[2], "small"));
        assertEquals(1, Harness.get(player, "beatCount"));
        assertEquals(3990 + 120 + 1000, Harness.get("SongPlayer", "songEnd")); // the last note's tail, and a second

        // The Hard sub-record has zero length and no lane byte, and Hard yields no notes at all.
        assertEquals(0, parse(2, player()).length);

        // the MIDI file comes whole from a stream that hands over one byte a read
        DataInputStream slow = new DataInputStream(new FilterInputStream(new ByteArrayInputStream(
                new byte[] {0, 0, 0, 3, 'M', 'T', 'h'})) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Each read is capped at one byte, so readBytes passes only if it keeps reading
                // until all 3 announced bytes have arrived.
                return super.read(b, off, Math.min(len, 1));
            }
        });
        assertArrayEquals(new byte[] {'M', 'T', 'h'}, (byte[]) Harness.call("MathUtil", "readBytes", slow));
    }

    @Test
    public void lanesTakeInputWithoutEffectsAndShowSparksWithoutFlames() throws Exception {
        Object player = player();
        Object[] notes = parse(1, player);
        // Clearing waiting lets handleInput run on the lanes at once, reading keys from the live
        // canvas.
        Harness.set(player, "waiting", false);
        Harness.call(player, "handleInput", Harness.canvas());

        Harness.call(player, "showTexts", new String[] {"/hit_g", "/hit_r", "/hit_y"}, 2, 1, 34, 16);
        Harness.call(player, "addSpark", "sparks", 7, 1);
        Harness.call(player, "noteHeld", notes[0]);
        Object[] sparks = (Object[]) Harness.get(Harness.get(player, "effects"), "sparks");
        boolean[] shown = new boolean[sparks.length];
        for (int i = 0; i < sparks.length; i++) {
            shown[i] = (Boolean) Harness.get(sparks[i], "visible");
        }
        // The visible pattern equals the slots of notes[0], lanes 0 and 1 on, lane 2 off.
        assertArrayEquals(new boolean[] {true, true, false}, shown);
    }

    @Test
    public void ratingAccuracyAndResultLines() throws Exception {
        Object scene = Harness.make("GameScene");
        Harness.set(scene, "saveData", Harness.saveData());
        // noteCount and score are static on GameScene, so they are set through the class name
        // while getRating runs on the instance.
        Harness.set("GameScene", "noteCount", 8);
        Harness.set("GameScene", "score", 1000);
        int[][] hitsToRating = {{8, 5}, {7, 4}, {6, 3}};
        for (int[] c : hitsToRating) {
            Harness.set("GameScene", "notesHit", c[0]);
            // Accuracy is integer percent: 7 of 8 gives 700 / 8 = 87, which the result line below
            // shows.
            assertEquals(c[0] * 100 / 8, Harness.call("GameScene", "getAccuracy"));
            assertEquals(c[1], Harness.call(scene, "getRating"));
        }
        Harness.set("GameScene", "bestStreak", 7);
        Harness.set("GameScene", "rawScore", 150);
        Harness.set("GameScene", "lastTick", 100);
        Harness.set("GameScene", "notesHit", 7);
        // With rawScore 150 and lastTick 100 the average multiplier line reads 1.5X; drawResult
        // fills the menu the Harness reads from.
        Harness.call(scene, "drawResult", Harness.menu(), "bg_generic", null, 98, 32);
        assertTrue(Harness.texts(), Harness.texts().contains("Notes Hit: 87% (7/8)\nScore: 1000\nBest Streak: 7 notes\nAvg. Multiplier: 1.5X"));

        Harness.set("GameScene", "score", 0);
        Harness.set("GameScene", "notesHit", 4);
        // A score of 0 gives rating 0 even with 4 of the 8 notes hit, and the result turns to Song
        // Failed with 50% completed.
        assertEquals(0, Harness.call(scene, "getRating"));
        Harness.call(scene, "drawResult", Harness.menu(), "bg_generic", null, 98, 32);
        assertTrue(((String) Harness.get(Harness.menu(), "text")).startsWith("Song Failed"));
        assertTrue(Harness.texts(), Harness.texts().endsWith("Difficulty: Easy\nCompleted\n50%\n"));
    }

    private static Object songs() throws Exception {
        Object data = Harness.make("SaveData");
        assertTrue((Boolean) Harness.call(data, "load", "/local.txt"));
        return data;
    }

    private static Object entry(Object data, int i) throws Exception {
        return ((Object[]) Harness.get(data, "entries"))[i];
    }

    @Test
    public void songListOpensSongsOneByOneAndTheNextVenueAtThreeStars() throws Exception {
        Object data = songs();
        // Two songs are open from the start; a best score on song 0 alone changes nothing, and one
        // on song 1 as well opens a third.
        assertEquals(2, Harness.call(data, "countUnlocked", 0, 0));
        ((int[]) Harness.get(entry(data, 0), "bestScores"))[0] = 1;
        assertEquals(2, Harness.call(data, "countUnlocked", 0, 0));
        ((int[]) Harness.get(entry(data, 1), "bestScores"))[0] = 1;
        assertEquals(3, Harness.call(data, "countUnlocked", 0, 0));
        // The second argument 1 reads other best-score slots, which are still empty, so the count
        // stays 2.
        assertEquals(2, Harness.call(data, "countUnlocked", 0, 1));

        assertEquals(0, Harness.call(data, "countCompleted", 0));
        for (int i = 0; i < 3; i++) {
            ((byte[]) Harness.get(entry(data, i), "ranks"))[0] = 3;
        }
        // Rank 3 in slot 0 on the first three songs makes one completed group for 0 and for -1,
        // and none for 1.
        assertEquals(1, Harness.call(data, "countCompleted", 0));
        assertEquals(0, Harness.call(data, "countCompleted", 1));
        assertEquals(1, Harness.call(data, "countCompleted", -1));
    }

    @Test
    public void newUnlocksAreCollectedOnce() throws Exception {
        Object data = songs();
        Harness.set(data, "difficulty", 2);
        // On difficulty 2 the first call unlocks exactly picks 0, 5, 8 and 13 and reports them,
        // ending with string 76.
        String text = (String) Harness.call(data, "collectNewUnlocks", 100000, 50, 100);
        assertTrue(text, text.startsWith("Unlocked: Classic Pick !\n\nUnlocked: Streak Pick !"));
        assertTrue(text, text.endsWith(Harness.string(76)));
        boolean[] expected = new boolean[15];
        expected[0] = expected[5] = expected[8] = expected[13] = true;
        for (int i = 0; i < 15; i++) {
            assertEquals("pick " + i, expected[i], Harness.call(data, "isUnlocked", i));
        }
        // A second call with the same values reports nothing, since those picks are already
        // unlocked.
        assertNull(Harness.call(data, "collectNewUnlocks", 100000, 50, 100));
        Harness.set(data, "currentTrack", 1);
        // Even with currentTrack 1 and larger values, nothing new is reported.
        assertNull(Harness.call(data, "collectNewUnlocks", 150000, 200, 100));
    }
}
