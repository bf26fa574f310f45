/*
 * Calls GameConfig.split, DateStamp.isNotBefore and SaveData's load, save and restore directly
 * through Harness reflection. It launches the MIDlet once without opening any menu, only so that
 * the emulator's class loader is available for lookups by name.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules beneath the descriptor settings and the stored data. */
public class ConfigRulesTest {
    @BeforeClass
    public static void start() throws Exception {
        // launch sets Harness.loader, and every lookup by class name below depends on it.
        Harness.launch();
    }

    private static Object[] split(String text, char separator) throws Exception {
        // The separator is boxed as a Character; Harness.fits accepts it for a char parameter
        // because it refuses only a String for a primitive.
        return (Object[]) Harness.call("GameConfig", "split", text, separator);
    }

    @Test
    public void splitDropsEmptyTokensTabsAndCommentLines() throws Exception {
        // Spaces around tokens are trimmed, and the empty token after the last separator is
        // dropped.
        assertArrayEquals(new String[] {"a", "b"}, split(" a | b |", '|'));
        assertArrayEquals(new String[] {"a", "b", "c"}, split("a,,b\r\nc", ','));
        assertArrayEquals(new String[] {"ab", "c"}, split("a\tb,c", ','));
        // A line starting with // is dropped whole, while a single slash inside a token stays, as
        // in the next case.
        assertArrayEquals(new String[] {"one", "two"}, split("one\n// a comment\ntwo", '\n'));
        assertArrayEquals(new String[] {"a/b", "c"}, split("a/b,c", ','));
        // Newlines end a token even when the separator is a comma, and text from // to the end of
        // the line is cut off.
        assertArrayEquals(new String[] {"a", "b", "c"}, split("a,b // a note\nc // another", ','));
        // Text without the separator, and text of blanks only, both give null instead of an array.
        assertNull(split("abc", ','));
        assertNull(split("  ", ','));
    }

    @Test
    public void dateIsNotBeforeToday() throws Exception {
        Object today = Harness.call("DateStamp", "today");
        // Today is pinned through the year, month and day fields, so the outcome does not depend
        // on the clock.
        Harness.set(today, "year", 2007);
        Harness.set(today, "month", 6);
        Harness.set(today, "day", 15);
        // Dates equal to or after today pass, and so does the nine-character value with a leading
        // letter, while a seven-character date and null fail.
        String[] notBefore = {"20070615", "20070616", "20070701", "20080101", "x20070615"};
        String[] before = {"20070614", "20070515", "20061231", "2007061", null};
        for (String day : notBefore) {
            assertEquals(day, true, Harness.call(today, "isNotBefore", day));
        }
        for (String day : before) {
            assertEquals(day, false, Harness.call(today, "isNotBefore", day));
        }
    }

    private static Object load(String text) throws Exception {
        Object data = Harness.make("SaveData");
        Harness.call(data, "load", new DataInputStream(new ByteArrayInputStream(text.getBytes("UTF-8"))), null);
        return data;
    }

    @Test
    public void songListLoadsVenuesAndSongsOnce() throws Exception {
        // Lines of the form "stamp|name" open a group, and comma lines add songs to it. The
        // repeated song line and the line without separators are skipped, leaving 2 groups and 3
        // songs.
        Object data = load("20070101|Club\nA,One,s1,5\nB,Two,s2,6\nA,One,s1,5\nbad line\n20070101|Hall\nC,Three,s3,7\n");
        assertArrayEquals(new String[] {"Club", "Hall"}, (Object[]) Harness.get(data, "strings"));
        assertEquals(3, Harness.get(data, "entryCount"));
        // describe gives the second field with the fourth in brackets, and getChartPath appends
        // .dat to the third field.
        assertEquals("Two (6)", Harness.call(data, "describe", 0, 1));
        assertEquals("Three (7)", Harness.call(data, "describe", 1, 0));
        assertEquals("s2.dat", Harness.call(data, "getChartPath", 0, 1));
        assertEquals(2, Harness.call(data, "countEntries", 0));
    }

    private static Object roundTrip(Object data, boolean clear) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The flag passed to save decides whether progress and unlocks are written or cleared.
        Harness.call(data, "save", new DataOutputStream(bytes), clear);
        Object back = Harness.make("SaveData");
        Harness.call(back, "restore", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return back;
    }

    @Test
    public void savedDataRestoresWholeOrCleared() throws Exception {
        Object data = load("20070101|Club\nA,One,s1,5\nB,Two,s2,6\n");
        Harness.set(data, "currentGroup", 1);
        Harness.set(data, "difficulty", 2);
        // updateProgress writes into the slot chosen by the currentGroup and difficulty fields set
        // just before, which getProgress then reads back with 0, 1, 2.
        Harness.call(data, "updateProgress", 4321, 5);
        ((byte[]) Harness.get(data, "unlockFlags"))[9] = 1;
        Object back = roundTrip(data, false);
        assertEquals(4321, Harness.call(back, "getProgress", 0, 1, 2));
        assertEquals(5, Harness.call(back, "getTarget", 0, 1, 2));
        assertEquals(true, Harness.call(back, "isUnlocked", 9));
        assertEquals("Two (6)", Harness.call(back, "describe", 0, 1));

        // Saving with clear set drops progress and unlock flags but keeps the song list, so both
        // songs come back.
        back = roundTrip(data, true);
        assertEquals(0, Harness.call(back, "getProgress", 0, 1, 2));
        assertEquals(false, Harness.call(back, "isUnlocked", 9));
        assertEquals(2, Harness.get(back, "entryCount"));
    }
}
