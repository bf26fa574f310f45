/*
 * Builds CommandBar, Bar and font objects directly on the live canvas after a single trip to the
 * main menu, then checks selection movement, line heights, scroll limits, page wrapping and text
 * wrapping.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu rules beneath the screens: selection, scrolling and text wrapping. */
public class UiRulesTest {
    /**
     * Every test reads the canvas, its font or its panels, so the game is brought to the main menu
     * once before them all.
     */
    @BeforeClass
    public static void start() throws Exception {
        Harness.toMainMenu();
    }

    /**
     * Items A (id 2) and B (id 3) land at slots 1 and 3, with text lines at slots 0, 2 and 4.
     */
    private static Object bar() throws Exception {
        Object bar = Harness.make("CommandBar", Harness.canvas(), Harness.canvas(), Harness.get("GameCanvas2", "topPanel"));
        Harness.call(bar, "startScreen", 1, "Title");
        Harness.call(bar, "addText", "a line");
        Harness.call(bar, "addItem", "A", 2);
        Harness.call(bar, "addText", "between");
        Harness.call(bar, "addItem", "B", 3);
        Harness.call(bar, "addText", "the end");
        return bar;
    }

    @Test
    public void selectionSkipsLinesThatCannotBeSelectedAndWraps() throws Exception {
        Object bar = bar();
        Harness.call(bar, "selectFirst");
        assertEquals(1, Harness.get(bar, "selected"));
        // Slot 2 holds text, so the selection moves forward to B at slot 3.
        Harness.call(bar, "selectItem", 2);
        assertEquals(3, Harness.get(bar, "selected"));
        // Down from the last item wraps past the trailing text to A, and up wraps back to B.
        Harness.call(bar, "moveDown");
        assertEquals(1, Harness.get(bar, "selected"));
        Harness.call(bar, "moveUp");
        assertEquals(3, Harness.get(bar, "selected"));
        // Slot 9 lies beyond the five lines, and the selection ends on the first item, A.
        Harness.call(bar, "selectItem", 9);
        assertEquals(1, Harness.get(bar, "selected"));
        Harness.call(bar, "show");
        assertEquals(4, Harness.get(bar, "selected"));

        // With two text lines before the only item, asking for slot 0 walks forward to the item at
        // slot 2.
        Object last = Harness.make("CommandBar", Harness.canvas(), Harness.canvas(), Harness.get("GameCanvas2", "topPanel"));
        Harness.call(last, "startScreen", 1, "Title");
        Harness.call(last, "addText", "a line");
        Harness.call(last, "addText", "another");
        Harness.call(last, "addItem", "Z", 5);
        Harness.call(last, "selectItem", 0);
        assertEquals(2, Harness.get(last, "selected"));
    }

    @Test
    public void menuFontAndTiledLinesMeasureTheirHeight() throws Exception {
        // The menu's font must report the same height as the canvas font.
        assertEquals(Harness.get(Harness.get(Harness.canvas(), "font"), "height"),
                Harness.get(Harness.get(Harness.menu(), "font"), "height"));
        Object bar = Harness.make("CommandBar", Harness.canvas(), Harness.canvas(), Harness.get("GameCanvas2", "topPanel"));
        Harness.call(bar, "startScreen", 1, "Title");
        Object image = Harness.call("MathUtil", "loadImage", "btn_ok");
        int slot = (Integer) Harness.call(bar, "addTiled", "", image, 2, 0, true, false, null, 60, 1);
        assertEquals(20, Harness.get(((Object[]) Harness.get(bar, "items"))[slot], "textHeight"));
    }

    @Test
    public void longTextScrollsLineByLineWithinItsLength() throws Exception {
        Object bar = Harness.make("CommandBar", Harness.canvas(), Harness.canvas(), Harness.get("GameCanvas2", "bottomPanel"));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            text.append("line ").append(i).append('\n');
        }
        Harness.call(bar, "startScreen", 16, "Title", text.toString(), "bg_generic", -1);
        Object scroll = ((Object[]) Harness.get(bar, "items"))[0];
        Object lines = Harness.get(scroll, "bar");
        // The last scroll position equals the lines that don't fit: lineCount minus the number
        // fitLines fits into the visible height.
        int max = (Integer) Harness.call(lines, "getPageCount");
        assertEquals((Integer) Harness.get(scroll, "lineCount") - (Integer) Harness.call(Harness.canvas(), "fitLines",
                Harness.call(lines, "getVisibleHeight")), max);
        Harness.call(scroll, "scrollBar", -1);
        assertEquals(0, Harness.call(lines, "getPosition"));
        // Three extra steps past the end show that scrolling stops at max instead of wrapping.
        for (int i = 0; i < max + 3; i++) {
            Harness.call(scroll, "scrollBar", 1);
        }
        assertEquals(max, Harness.call(lines, "getPosition"));
    }

    @Test
    public void barPagesWrapRound() throws Exception {
        // The calls below see three pages, 0 to 2: prev from 0 wraps to 2, and next from 2 wraps
        // back to 0.
        Object bar = Harness.make("Bar", 0, 0, 3, 40, 3);
        Harness.call(bar, "prevPage");
        assertEquals(2, Harness.call(bar, "getPage"));
        Harness.call(bar, "nextPage");
        assertEquals(0, Harness.call(bar, "getPage"));
        Harness.call(bar, "moveTo", 1);
        Harness.call(bar, "nextPage");
        assertEquals(2, Harness.call(bar, "getPage"));
    }

    @Test
    public void wrapTextBreaksAtSpacesAndKeepsNewLines() throws Exception {
        Object font = Harness.get(Harness.canvas(), "font");
        // The limit is wide enough for "aaaa aaaa" but not for all three words, so the break falls
        // at the last space, which stays at the end of the first line.
        int word = (Integer) Harness.call(font, "measureWidth", Harness.canvas(), "aaaa");
        assertEquals("aaaa aaaa \naaaa", Harness.call(font, "wrapText", "aaaa aaaa aaaa", word * 2 + word / 2 + 4));
        assertEquals(2, Harness.get(font, "lineCount"));
        // An existing newline is kept as the break, and at width 200 the three words come back on
        // one line.
        assertEquals("aaaa\naaaa", Harness.call(font, "wrapText", "aaaa\naaaa", 200));
        assertEquals("aaaa aaaa aaaa", Harness.call(font, "wrapText", "aaaa aaaa aaaa", 200));
        assertEquals(1, Harness.get(font, "lineCount"));
    }
}
