/*
 * Holds the game's canvas layer: image and line drawing helpers, keypad input tracking, text
 * drawing passed on to a TextFont, and string lookup by numeric id. keyPressed and keyReleased
 * route through setKeyState, which sets the lane flags for the number keys and the per-index key
 * arrays; game code then polls the consume and is-held methods, which read and clear those flags.
 * Drawing helpers mostly return early while the inherited graphics field is null. loadResources
 * must run before getString is asked for any id of 4 or more, because it fills resourceData and
 * builds resourceStream over it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends GameCanvas2 {

    /**
     * Created by startSplash; until then updateSplash returns false.
     */
    private SplashScreen splashScreen = null;
    public boolean ready = false;
    public TextFont font = null;

    /**
     * Soft key codes are negative; keyToIndex also accepts the positive form of the left and right
     * codes.
     */
    public static byte softKeyLeft = -6;
    public static byte softKeyRight = -7;
    public static byte softKeyCenter = -8;

    /**
     * Lane arrays have one slot per keypad column: lane 0 is keys 1/4/7, lane 1 is 2/5/8, lane 2
     * is 3/6/9. laneTapped is cleared by consumeLaneTap and laneReleased by consumeLaneRelease.
     */
    private boolean[] laneTapped = null;
    private boolean[] laneReleased = null;
    /**
     * Read directly by other code as well as through isLaneHeld; it is true while a key in that
     * column is down.
     */
    public boolean[] laneHeld = null;
    /**
     * keyDown, keyHit and keyState have 21 slots, matching keyToIndex results 0 to 20. Slot 12
     * collects every unmapped key code.
     */
    private boolean[] keyDown = null;
    private boolean[] keyHit = null;
    /**
     * Per-key state for consumeKeyTap: 0 idle, 1 seen down on one poll, 2 still down on a later
     * poll.
     */
    private byte[] keyState = null;

    /**
     * Holds the whole string table read by loadResources, without the leading 4-byte length. Each
     * entry starts with a 4-byte offset slot, and getString indexes those slots.
     */
    static byte[] resourceData;

    /**
     * Column used in languageNames; loadResources always sets it back to 0.
     */
    static byte langIndex = 0;

    protected static DataInputStream resourceStream;

    /**
     * Suffix appended after a dot to the resource name, so a name "x" opens "x.en-GB".
     */
    public static final String[] locales = {
        "en-GB"
    };

    /**
     * Returned as is by getString for ids 0 and 1; '\n' marks the line breaks that drawWrappedText
     * splits on.
     */
    static String[] texts = {
        /* 0 */ "(c) 2007 Examplesoft Media Ltd. Examplesoft and Guitar Hero are\nregistered trademarks of Examplesoft Media Ltd. All rights\nreserved. Covered by one or more of the following patents:\nU.S. Patent Nos. 5,739,457, 6,018,121, 6,369,313 and 6,835,887.\nAll Fretline marks, logos, trade dress, guitar models, controller\nshapes and related rights provided pursuant to exclusive license\nfrom Fretline Instruments Ltd. All rights reserved.\n\nTM & (c) 2008 Pocketworks Ltd. All rights reserved.",
        /* 1 */ "Developed By Sample Games Studio\n\nwww.pocketworks.example\nhelp@pocketworks.example\n\nProducer for Pocketworks:\nAlex Morgan\n \nProduced by\nSample Games Studio\n\nwww.samplegames\nstudio.example\n \nProgramming:\nSam Carter\nChris Dalton\n\nAdditional Production:\nSam Carter\n \nAnimation and Sprites:\nPat Elmore\n \nArt Lead\n& Interface Design:\nJordan Fisk\n \nCreative Director\n& 3d Modeling:\nCasey Hart\n \nLead Animator:\nTaylor Reed\n \nAnimators:\nDrew Palmer\nJamie Stone\n \nCharacter Texture\nArtists:\nRiley Brooks\nRory Blake\n \nGuitar Texture\nArtist:\nAvery Quinn\n \nArt Management:\nDana Price\n \nProducer:\nAlex Morgan\n\nQA Managers:\nArden Warren\nKim Sawyer\n\nQA Leads:\nNoel Ashby\nJesse Lowell\n\nSr. QA:\nDevon Marsh\n\nQA Engineers:\nParker Sloan\nReese Holden\nSydney Cole\nBlair Hensley\nRowan Pike\nElliot Grant\nHayden Frost\nLogan Wilde\nEmery Banks\n \nSpecial Thanks:\nSasha Doyle\nToni Marlow\nJules Harper\nKendall Ross\n \nSpecial Thanks \nfrom Sample Games:\nMarley Dunn\nAlex Morgan\nCorey Lane\nShay Holt\nAri Conway\n"
    };

    /**
     * Rows answer getString ids 2 and 3, and columns are chosen by langIndex.
     */
    static final String[][] languageNames = {
        {
            "ENGLISH",
        },
        {
            "Language",
        }
    };

    /**
     * The arrays are sized after super(engine) returns; keyToIndex returns 12 while keyDown is
     * still null, so it never indexes a missing array.
     */
    public GameScreen(GHero engine) {
        super(engine);
        keyDown = new boolean[21];
        keyHit = new boolean[21];
        keyState = new byte[21];
        laneTapped = new boolean[3];
        laneReleased = new boolean[3];
        laneHeld = new boolean[3];
    }

    /**
     * Left empty; the helpers below draw through the graphics field rather than through this
     * callback.
     */
    protected void paint(Graphics g) {
    }

    /**
     * Clips to the w×h box at (x, y) and shifts the image so its pixel at (destX, destY) lands on
     * (x, y), showing one region of a sheet. For example, x=10 and destX=32 draws the image at
     * -22, so its column 32 appears at column 10. The clip stays set afterwards.
     */
    public final void drawImageClipped(Image image, int x, int y, int w, int h, int destX, int destY) {
        if (image == null || graphics == null) {
            return;
        }
        if (isOnScreen(x, y, w, h)) {
            graphics.setClip(x, y, w, h);
            graphics.drawImage(image, x - destX, y - destY, 0);
        }
    }

    public final void drawImage(Image image, int x, int y) {
        if (image == null || graphics == null) {
            return;
        }
        graphics.drawImage(image, x, y, 0);
    }

    /**
     * Places the top-left corner half the image size before the centre. A 100-pixel-wide image
     * with centerX 88 is drawn at x=38.
     */
    public final void drawImageCentered(Image image) {
        if (image == null || graphics == null) {
            return;
        }
        graphics.drawImage(image, centerX - (image.getWidth() / 2), centerY - (image.getHeight() / 2), 0);
    }

    /**
     * Centred only horizontally; y is the top edge.
     */
    public final void drawImageAtY(Image image, int y) {
        if (image == null || graphics == null) {
            return;
        }
        graphics.drawImage(image, centerX - (image.getWidth() / 2), y, 0);
    }

    public final void fillScreen(int color) {
        if (graphics == null) {
            return;
        }
        // The fill uses screenWidth and screenHeight, not getWidth and getHeight.
        fillRect(color, 0, 0, screenWidth, screenHeight);
    }

    public final void fillRect(int color, int x, int y, int w, int h) {
        if (graphics == null) {
            return;
        }
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    /**
     * Draws the line stored in a Hit's two endpoints; a null Hit draws nothing.
     */
    public final void drawLane(Hit r, int color, int width) {
        if (r == null) {
            return;
        }
        drawShadedLine(r.x1, r.y1, r.x2, r.y2, color, width);
    }

    public final void drawShadedLine(int x1, int y1, int x2, int y2, int color, int width) {
        // Passes 255 as the total darkening spread over the width.
        drawFadedLine(x1, y1, x2, y2, color, width, 255);
    }

    /**
     * Draws width/2 parallel lines on each side of the centre line, each step darker by
     * alpha/(width/2) per channel. A width of 6 gives 3 steps of 85: base, base-85 and base-170,
     * clamped at 0. Lines shorter vertically than 16 pixels are skipped when noteSpeed is at least
     * 84, and lines shorter than 8 pixels are skipped otherwise.
     */
    public final void drawFadedLine(int startX, int startY, int endX, int endY, int baseColor, int width, int alpha) {
        int dy = Math.abs(startY - endY);
        if (noteSpeed >= 84 && dy < 16) {
            return;
        }
        if (noteSpeed < 84 && dy < 8) {
            return;
        }
        int step = 0;
        int red = (baseColor >> 16) & 255;
        int green = (baseColor >> 8) & 255;
        int blue = baseColor & 255;
        width /= 2;
        alpha /= width;
        // Clears any clip left behind, for example by drawImageClipped, so the whole line can
        // show.
        resetClip();
        // draws pairs of lines outward from the centre, darkening each step
        while (step < width) {
            // The colour is set before it is darkened, so step 0 uses the base colour and draws
            // the centre line twice.
            graphics.setColor(red, green, blue);
            red = MathUtil.clamp(red - alpha, 0, 255);
            green = MathUtil.clamp(green - alpha, 0, 255);
            blue = MathUtil.clamp(blue - alpha, 0, 255);
            graphics.drawLine(startX - step, startY, endX - step, endY);
            graphics.drawLine(startX + step, startY, endX + step, endY);
            step++;
        }
    }

    public final void setClipRect(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    public final void resetClipToDisplay() {
        // Uses getWidth and getHeight here, where fillScreen uses the static screen size.
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    public final void startSplash(String[] names, int[] colors) {
        // Replaces any earlier splash; the SplashScreen constructor loads the images at once.
        splashScreen = new SplashScreen(this, names, colors);
    }

    /**
     * Returns false before startSplash is called; otherwise it returns what SplashScreen.advance
     * reports for this frame.
     */
    public final boolean updateSplash(boolean fast) {
        if (splashScreen == null) {
            return false;
        }
        return splashScreen.advance(fast);
    }

    /**
     * Also resets the consumeKeyTap states, so a key held across the call is not reported as a tap
     * when it is released.
     */
    public final void clearKeys() {
        int i;
        for (i = 0; i < 21; ++i) {
            keyDown[i] = false;
            keyHit[i] = false;
            keyState[i] = 0;
        }
        for (i = 0; i < 3; ++i) {
            laneTapped[i] = false;
            laneReleased[i] = false;
            laneHeld[i] = false;
        }
    }

    /**
     * Maps raw codes to slots: digits give 0-9, star 10, pound 11, codes -5/-1/-2/-3/-4 give
     * 13/14/15/16/17, and the soft keys give 18 (centre), 19 (left) and 20 (right). Anything else
     * gives 12. The centre soft key code -8 is checked before -5.
     */
    protected final int keyToIndex(int keyCode) {
        if (keyDown == null) {
            return 12;
        }
        if (keyCode == KEY_NUM1) {
            return 1;
        }
        if (keyCode == KEY_NUM2) {
            return 2;
        }
        if (keyCode == KEY_NUM3) {
            return 3;
        }
        if (keyCode == KEY_NUM4) {
            return 4;
        }
        if (keyCode == KEY_NUM5) {
            return 5;
        }
        if (keyCode == KEY_NUM6) {
            return 6;
        }
        if (keyCode == KEY_NUM7) {
            return 7;
        }
        if (keyCode == KEY_NUM8) {
            return 8;
        }
        if (keyCode == KEY_NUM9) {
            return 9;
        }
        if (keyCode == softKeyCenter) {
            return 18;
        }
        if (keyCode == softKeyLeft || keyCode == -softKeyLeft) {
            return 19;
        }
        if (keyCode == softKeyRight || keyCode == -softKeyRight) {
            return 20;
        }
        if (keyCode == -5) {
            return 13;
        }
        if (keyCode == -3) {
            return 16;
        }
        if (keyCode == -4) {
            return 17;
        }
        if (keyCode == -1) {
            return 14;
        }
        if (keyCode == -2) {
            return 15;
        }
        if (keyCode == KEY_NUM0) {
            return 0;
        }
        if (keyCode == KEY_STAR) {
            return 10;
        }
        if (keyCode == KEY_POUND) {
            return 11;
        }
        return 12;
    }

    public void keyPressed(int keyCode) {
        setKeyState(keyCode, true);
    }

    public void keyReleased(int keyCode) {
        setKeyState(keyCode, false);
    }

    /**
     * Lane flags are set first, from the raw code. Both slot arrays then take the new state, so a
     * release clears both.
     */
    public final void setKeyState(int keyCode, boolean state) {
        setLaneState(keyCode, state);
        int keyIndex = keyToIndex(keyCode);
        keyDown[keyIndex] = state;
        keyHit[keyIndex] = state;
    }

    // reports true once per press that has been seen down and then released
    public final boolean consumeKeyTap(int keyIndex) {
        if (keyDown == null || keyIndex < 0 || keyIndex > 20) {
            return false;
        }
        // A tap is reported on release, not on press. A press seen on one poll moves 0 to 1. If
        // the key is up on the next poll, the method returns true and goes back to 0; if it is
        // still down, the state moves to 2 and stays there until a poll sees it up. A press and
        // release that both fall between two polls leave state 0 and report nothing.
        switch (keyState[keyIndex]) {
            case 0:
                if (keyDown[keyIndex]) {
                    keyState[keyIndex] = (byte) 1;
                    break;
                }
                break;
            case 1:
                if (keyDown[keyIndex]) {
                    keyState[keyIndex] = (byte) 2;
                    break;
                }
                keyState[keyIndex] = (byte) 0;
                return true;
            case 2:
                if (keyDown[keyIndex]) {
                    break;
                }
                keyState[keyIndex] = (byte) 0;
                return true;
        }
        return false;
    }

    /**
     * All three flags of a lane take the same value. Releasing any key in the column therefore
     * clears a tap that has not been consumed yet and clears laneHeld even if another key in that
     * column is still down.
     */
    public final void setLaneState(int keyCode, boolean state) {
        if (keyCode == KEY_NUM1 || keyCode == KEY_NUM4 || keyCode == KEY_NUM7) {
            laneTapped[0] = state;
            laneHeld[0] = state;
            laneReleased[0] = state;
        }
        if (keyCode == KEY_NUM2 || keyCode == KEY_NUM5 || keyCode == KEY_NUM8) {
            laneTapped[1] = state;
            laneHeld[1] = state;
            laneReleased[1] = state;
        }
        if (keyCode == KEY_NUM3 || keyCode == KEY_NUM6 || keyCode == KEY_NUM9) {
            laneTapped[2] = state;
            laneHeld[2] = state;
            laneReleased[2] = state;
        }
    }

    /**
     * There is no range check, so laneIndex must be 0 to 2.
     */
    public final boolean consumeLaneTap(int laneIndex) {
        if (laneTapped[laneIndex]) {
            laneTapped[laneIndex] = false;
            return true;
        }
        return false;
    }

    /**
     * Clears at most one lane per call, checking from lane 0 upward, so two flagged lanes need two
     * calls.
     */
    public final boolean consumeLaneRelease() {
        if (laneReleased[0]) {
            laneReleased[0] = false;
            return true;
        }
        if (laneReleased[1]) {
            laneReleased[1] = false;
            return true;
        }
        if (laneReleased[2]) {
            laneReleased[2] = false;
            return true;
        }
        return false;
    }

    public final boolean isLaneHeld(int laneIndex) {
        return laneHeld[laneIndex];
    }

    /**
     * Unlike consumeKeyTap, this is a plain level check and changes no state.
     */
    public final boolean isKeyDown(int keyIndex) {
        if (keyDown == null || keyIndex < 0 || keyIndex > 20) {
            return false;
        }
        return keyDown[keyIndex];
    }

    /**
     * Slot 16 comes from raw code -3 and slot 17 from -4.
     */
    public final boolean isLeftHeld() {
        return isKeyDown(16);
    }

    public final boolean isRightHeld() {
        return isKeyDown(17);
    }

    /**
     * Each consume wrapper passes a fixed keyToIndex slot to consumeKeyTap: 10 star, 13 code -5,
     * 16/17 codes -3/-4, 14/15 codes -1/-2, and 19/20 the soft keys.
     */
    public final boolean consumeStar() {
        return consumeKeyTap(10);
    }

    public final boolean consumeSelect() {
        return consumeKeyTap(13);
    }

    public final boolean consumeLeft() {
        return consumeKeyTap(16);
    }

    public final boolean consumeRight() {
        return consumeKeyTap(17);
    }

    public final boolean consumeUp() {
        return consumeKeyTap(14);
    }

    public final boolean consumeDown() {
        return consumeKeyTap(15);
    }

    public final boolean consumeSoftLeft() {
        return consumeKeyTap(19);
    }

    public final boolean consumeSoftRight() {
        return consumeKeyTap(20);
    }

    public final void loadFont(String path, int color) {
        // createFont expects a path containing ".fdat"; the new font replaces the field that the
        // text helpers below use.
        font = TextFont.createFont(path);
    }

    public final void drawText(String text, int y) {
        drawFontText(font, text, y);
    }

    /**
     * Needs loadFont first; it returns the text with '\n' inserted where lines break at this pixel
     * width.
     */
    public final String wrapText(String text, int width) {
        return font.wrapText(text, width);
    }

    public final void drawTextBlock(String text, int x, int y, int align) {
        if (font != null) {
            font.drawTextInBox(this, text, x, y, align, 1);
        }
    }

    /**
     * maxHeight limits how far down lines are drawn and skipLines drops leading lines, which lets
     * a caller scroll a long text.
     */
    public final void drawTextArea(String text, int x, int y, int pad, int maxHeight, int align, int lineStep, int skipLines) {
        if (font != null) {
            font.drawWrappedText(this, text, x, y, maxHeight, align, lineStep, skipLines);
        }
    }

    public final void drawTextFormatted(String text, int x, int y, int align, int lineStep) {
        if (font != null) {
            font.drawTextInBox(this, text, x, y, align, lineStep);
        }
    }

    public final void drawTextLine(String text) {
        drawFontLine(font, text);
    }

    public final int getFontHeight() {
        return fontHeight(font);
    }

    /**
     * Converts a pixel height into a number of lines using the font's line pitch. With height 12
     * and spacing -2, 100 gives 10.
     */
    public final int fitLines(int lines) {
        return font.linesFit(lines);
    }

    public final int getLineHeight() {
        return font.getLineHeight();
    }

    public final int getTextWidth(String text) {
        return font.measureWidth(this, text);
    }

    public final int getFontSpacing() {
        return font.spacing;
    }

    /**
     * Centres the text horizontally on centerX, with its first line at y.
     */
    public final void drawFontText(TextFont fontRes, String text, int y) {
        if (fontRes != null) {
            fontRes.drawTextWidth(this, text, y, 1);
        }
    }

    public final void drawFontLine(TextFont fontRes, String text) {
        if (fontRes != null) {
            fontRes.drawText(this, text);
        }
    }

    /**
     * A null font counts as height 0.
     */
    public static int fontHeight(TextFont fontRes) {
        if (fontRes == null) {
            return 0;
        }
        return fontRes.height;
    }

    /**
     * Allows a margin of one full width or height past each edge. For w=20, x is accepted from -20
     * to screenWidth+20.
     */
    public static boolean isOnScreen(int x, int y, int w, int h) {
        if (x < -w || x > screenWidth + w || y < -h || y > screenHeight + h) {
            return false;
        }
        return true;
    }

    /**
     * Reads a 4-byte big-endian size, then loops because read may return fewer bytes than asked.
     * An IOException is swallowed, leaving whatever was read in resourceData.
     */
    public static void loadResources(String resName, int count) {
        int offset;
        try {
            langIndex = (byte) 0;
            String path = new StringBuffer().append(resName).append(".").append(locales[langIndex]).toString();
            InputStream is = Runtime.getRuntime().getClass().getResourceAsStream(path);
            DataInputStream din = new DataInputStream(is);
            int size = din.readInt();
            resourceData = new byte[size];
            for (offset = 0; (offset += din.read(resourceData, offset, resourceData.length - offset)) < resourceData.length; ) {
            }
            din.close();
        } catch (IOException e) {
            // ignore
        }
        // Built outside the try so getString can reset it to position 0 before each lookup.
        resourceStream = new DataInputStream(new ByteArrayInputStream(resourceData));
    }

    // ids 0-1 are built-in texts, 2-3 language names, the rest come from the resource table
    public static String getString(int id) {
        String result = null;
        try {
            if (id <= 1) {
                return texts[id];
            } else if (id <= 3) {
                return languageNames[id - 2][langIndex];
            } else {
                id -= 4;
                resourceStream.reset();
                resourceStream.skip(id << 2);
                resourceStream.skip((long) resourceStream.readInt());
                resourceStream.skip(2);
                result = resourceStream.readUTF();
                return result;
            }
        } catch (IOException x) {
            return result;
        }
    }

}
