/*
 * Builds and runs one song. The constructor lays out lanes from a LaneSpec array, and the load
 * methods read images, effect sheets and a binary chart made of a tempo map, note events and
 * trailing MIDI bytes. startPlayback turns those bytes into a MIDI Player, and its "started" event
 * clears the waiting flag that gates input checks and note drawing. Each frame, handleInput
 * compares held and tapped lanes with the notes from firstActive onward and reports hits and
 * misses to the GameScene callback, while drawBackground and drawNotes render the strip, lanes,
 * beat lines and notes. Track count, geometry, tempo map and player are static so the static row
 * and playhead helpers can read them, and a trackCount of zero makes most methods return early.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Song chart and MIDI playback controller.
 *
 * <p>Owns the lanes, the scrolling background strip, the charted notes, the
 * lane effect group and the MIDI player. Checks player input against the
 * charted notes.
 */
public final class SongPlayer implements PlayerListener
{
    // ----- lane bitmap masks (one entry per lane) -------------------------
    public static final byte[] maskA = { 1, 0, 0 };
    /**
     * Each mask holds three lane flags. parseSong maps chart kinds 0–6 to maskA–maskG in order, so
     * kinds 0–2 select one lane, 3–5 select two and 6 selects all three.
     */
    public static final byte[] maskB = { 0, 1, 0 };
    public static final byte[] maskC = { 0, 0, 1 };
    public static final byte[] maskD = { 1, 1, 0 };
    public static final byte[] maskE = { 0, 1, 1 };
    public static final byte[] maskF = { 1, 0, 1 };
    public static final byte[] maskG = { 1, 1, 1 };

    /** Shared player so the static playhead query can read it. */
    public static Player midiPlayer = null;

    /**
     * Only touched by stopPlayback, which unmutes it before releasing the player and then sets it
     * to null.
     */
    public VolumeControl volumeControl = null;
    /**
     * Receives hit, sustain, slip, miss and song-start events. It is set only when the constructor
     * accepts its arguments, and stopPlayback sets it back to null.
     */
    public GameScene callback = null;

    /** Number of lanes (0 disables everything). */
    public static int trackCount = 0;
    /** Time units per screen row. */
    public static int tickScale = 16;

    /** Hit-line geometry, computed once from the layout. */
    public static int topY = 0;
    /**
     * baseY is the hit-line row, laneSpan is the number of rows from topY down to it, and thirdX
     * is the row a third of the way down. For example, topY 40 and baseY 280 give laneSpan 240 and
     * thirdX 120.
     */
    public static int baseY = 0;
    public static int laneSpan = 0;
    public static int thirdX = 0;

    /** Top/bottom window inside which a press counts as a hit. */
    public int hitTop = 0;
    /**
     * The window is uneven around the hit line: with baseY 280 a note counts from row 264 to row
     * 288.
     */
    public int hitBottom = 0;

    /** One Hit per track. */
    public Hit[] lanes = null;

    /** Scrolling texture. */
    public Image stripImage = null;
    /**
     * Time units needed to scroll one full strip image (tickScale × stripHeight). Zero turns strip
     * drawing off.
     */
    public int stripStep = 0;
    public int stripHeight = 0;

    /** Lane effects (flames, sparks, texts). */
    public SpriteGroup effects = null;

    /** Charted notes. */
    public Sprite[] notes = null;
    public int noteCount = 0;

    /** Tempo map. */
    public static int tempoCount = 0;
    /**
     * Parallel arrays read by parseSong. Each tempoMillis entry is stored after dividing by 1000,
     * and currentTempo is the spacing of the beat lines drawn by drawBackground.
     */
    public static int[] tempoTicks = null;
    public static int[] tempoMillis = null;
    public static int currentTempo = 0;
    public static int songEnd = 0;

    /** Per-lane input scratch masks. */
    public boolean[] pressed = null;
    /**
     * released is filled from lane taps only while a note is being checked in handleInput.
     */
    public boolean[] released = null;

    /** True until the MIDI player reports that it has started. */
    public boolean waiting = true;
    /** Number of notes of type 1; groupCount counts their runs. */
    public int beatCount = 0;
    /** First index in `notes` that is still active. */
    public int firstActive = 0;
    /** True once any note has become active. */
    public boolean hasActive = false;

    /** MIDI bytes kept for startPlayback(). */
    private byte[] midiData = null;

    // ----- construction ---------------------------------------------------
    public SongPlayer(GameScene cb, int noteSpeed, int topLine, int baseLine, final LaneSpec[] layout)
    {
        // Flags are reset before any validation, so an early return still leaves trackCount at
        // zero and disables later setup, input and drawing.
        trackCount = 0;
        hasActive = false;
        waiting = true;
        firstActive = 0;

        // An empty layout or a null callback leaves the instance inert instead of throwing.
        if (!MathUtil.hasItems(layout) || cb == null)
        {
            return;
        }

        topY = topLine;
        baseY = baseLine;
        // Presses count from 16 rows above the hit line to 8 rows below it.
        hitTop = baseLine - 16;
        hitBottom = baseLine + 8;
        laneSpan = baseLine - topY;
        thirdX = topY + laneSpan / 3;

        trackCount = layout.length;
        lanes = new Hit[trackCount];
        for (int i = 0; i < trackCount; i++)
        {
            // Each lane runs from its layout's startX at topY to its endX at the hit line.
            lanes[i] = new Hit(layout[i].startX, topY, layout[i].endX, baseLine);
        }

        callback = cb;
        // tickScale is static, so each new SongPlayer replaces the scroll speed used by every
        // static row helper.
        tickScale = noteSpeed;

        pressed = new boolean[trackCount];
        released = new boolean[trackCount];
    }

    // ----- asset setup ----------------------------------------------------

    public final void loadStrip(String path)
    {
        if (trackCount == 0)
        {
            return;
        }

        stripStep = 0;
        stripImage = MathUtil.loadImage(path);
        if (stripImage != null)
        {
            stripHeight = stripImage.getHeight();
            // For example, tickScale 16 and a 64-row image give a stripStep of 1024.
            stripStep = tickScale * stripHeight;
        }
        else
        {
            // A missing strip image disables the whole song by zeroing trackCount.
            trackCount = 0;
        }
    }

    public final void showTexts(String[] texts, int x, int y, int w, int h)
    {
        if (trackCount == 0 || texts == null)
        {
            return;
        }
        if (effects == null)
        {
            effects = new SpriteGroup();
        }
        // The effect group is created lazily, so text, flame and spark setup can run in any order.
        effects.initSprites(texts, lanes, baseY, x, y, w, h);
    }

    public final void addFlame(String searchKey, int wide, int tall)
    {
        addEffect("FLAME", 1, searchKey, wide, tall, 2);
    }

    public final void addSpark(String searchKey, int wide, int tall)
    {
        addEffect("SPARK", 2, searchKey, wide, tall, 1);
    }

    /**
     * Cuts the sheet into frameW × frameH tiles, passing w / frameW columns and h / frameH rows;
     * for example, a 96-wide sheet with 32-wide frames gives 3 columns. It then hands the sheet to
     * the effect slot chosen by trigger. A trigger outside 0–2 builds the sheet but registers
     * nothing.
     */
    private void addEffect(String name, int trigger, String file, int frameW, int frameH, int frames)
    {
        if (trackCount == 0 || file == null)
        {
            return;
        }
        if (effects == null)
        {
            effects = new SpriteGroup();
        }
        SpriteSheet sheet = new SpriteSheet(file);
        int w = sheet.getImageWidth();
        int h = sheet.getImageHeight();
        sheet.addFrameTiles(name, frameW, frameH, 0, 0, w / frameW, h / frameH, frames);
        switch (trigger)
        {
            case 0:
                effects.initTicks(sheet, trackCount);
                break;

            case 1:
                effects.initFlames(sheet, trackCount);
                break;

            case 2:
                effects.initSparks(sheet, trackCount);
                break;
        }
    }

    /**
     * The star animations load even when trackCount is zero. The note images and colours load only
     * for a usable layout, and each missing note image zeroes trackCount while the loop still
     * tries the remaining ones.
     */
    public static void loadSprites()
    {
        Sprite.frames = new AnimatedSprite[4];
        Sprite.frames[0] = new AnimatedSprite(SpriteSheet.createSheet("star_g", "STARG", 3, 1, 0, 0, 18, 8));
        Sprite.frames[1] = new AnimatedSprite(SpriteSheet.createSheet("star_r", "STARR", 3, 1, 0, 0, 18, 8));
        Sprite.frames[2] = new AnimatedSprite(SpriteSheet.createSheet("star_y", "STARY", 3, 1, 0, 0, 18, 8));
        Sprite.frames[3] = new AnimatedSprite(SpriteSheet.createSheet("star_b", "STARB", 3, 1, 0, 0, 18, 8));

        String[] noteImages = { "n_g_l", "n_r_l", "n_y_l", "n_b_l" };
        if (trackCount == 0)
        {
            return;
        }

        Sprite.colors = new int[] { 0xFF00, 0xFF0000, 0xFFFF00, 0xEAF8 };

        Sprite.images = new Image[noteImages.length];
        for (int i = 0; i < noteImages.length; i++)
        {
            Sprite.images[i] = MathUtil.loadImage(noteImages[i]);
            if (Sprite.images[i] == null)
            {
                trackCount = 0;
            }
        }
    }

    /**
     * Returns the number of notes kept for the chosen difficulty. An IOException zeroes trackCount
     * and returns 0, and the stream is closed in every case.
     */
    public final int loadSong(String resName, int difficulty, int tier, int slot)
    {
        if (trackCount == 0)
        {
            return 0;
        }

        DataInputStream in = null;
        int count = 0;
        try
        {
            in = MathUtil.openResource(MathUtil.normalizePath(resName));
            count = parseSong(in, difficulty, tier, slot);
        }
        catch (IOException e)
        {
            trackCount = 0;
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                /* nothing actionable on close */
            }
        }
        return count;
    }

    /**
     * Same as loadSong but with a caller-supplied stream. The stream is closed here, so the caller
     * must not read from it afterwards.
     */
    public final int readSong(DataInputStream in, int difficulty, int tier, int slot)
    {
        if (trackCount == 0)
        {
            return 0;
        }

        int count = 0;
        try
        {
            count = parseSong(in, difficulty, tier, slot);
        }
        catch (IOException e)
        {
            trackCount = 0;
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                /* nothing actionable on close */
            }
        }
        return count;
    }

    /**
     * Reads the chart in a fixed order: header, tempo map, note events, then the rest of the
     * stream as MIDI. Per-song offset and rate overrides come from GameConfig. It ends by padding
     * songEnd past the last note and counting sustain groups.
     */
    private int parseSong(DataInputStream in, int difficulty, int tier, int slot) throws IOException
    {
        if (trackCount == 0)
        {
            return 0;
        }

        noteCount = 0;

        // The leading byte is read only to skip it; next come songEnd and the first tempo tick.
        in.readByte();

        currentTempo = 0;
        songEnd = in.readInt();
        int firstTempoTick = in.readInt();

        // The master offset and rate from GameConfig default to 0 when absent; the song-specific
        // keys below may override both.
        if (GameConfig.hasProperty("MIDI-Master-Offset"))
        {
            GameScene.startOffset = GameConfig.getIntProperty("MIDI-Master-Offset");
        }
        else
        {
            GameScene.startOffset = 0;
        }

        if (GameConfig.hasProperty("MIDI-Master-Rate"))
        {
            GameCanvas2.stepInterval = GameConfig.getIntProperty("MIDI-Master-Rate");
        }
        else
        {
            GameCanvas2.stepInterval = 0L;
        }

        if (GameCanvas.ignoreBlankMidi)
        {
            // For example, a firstTempoTick of 2000 moves startOffset by −2000 and cuts songEnd
            // from 62000 to 60000.
            GameScene.startOffset += -firstTempoTick;
            songEnd -= firstTempoTick;
        }

        // For example, tier 2 and slot 3 give index 13 and the key SONG_14_OFFSET. Indexes 15 and
        // 16 use the MED and EXP keys, and any other index gets no key, so only the master values
        // apply.
        int songIndex = (tier * 5) + slot;
        String offsetKey = null;
        switch (songIndex)
        {
            case 0:
                offsetKey = "SONG_01_OFFSET";
                break;
            case 1:
                offsetKey = "SONG_02_OFFSET";
                break;
            case 2:
                offsetKey = "SONG_03_OFFSET";
                break;
            case 3:
                offsetKey = "SONG_04_OFFSET";
                break;
            case 4:
                offsetKey = "SONG_05_OFFSET";
                break;
            case 5:
                offsetKey = "SONG_06_OFFSET";
                break;
            case 6:
                offsetKey = "SONG_07_OFFSET";
                break;
            case 7:
                offsetKey = "SONG_08_OFFSET";
                break;
            case 8:
                offsetKey = "SONG_09_OFFSET";
                break;
            case 9:
                offsetKey = "SONG_10_OFFSET";
                break;
            case 10:
                offsetKey = "SONG_11_OFFSET";
                break;
            case 11:
                offsetKey = "SONG_12_OFFSET";
                break;
            case 12:
                offsetKey = "SONG_13_OFFSET";
                break;
            case 13:
                offsetKey = "SONG_14_OFFSET";
                break;
            case 14:
                offsetKey = "SONG_15_OFFSET";
                break;
            case 15:
                offsetKey = "SONG_01_OFFSET_MED";
                break;
            case 16:
                offsetKey = "SONG_01_OFFSET_EXP";
                break;
        }

        if (offsetKey != null && GameConfig.hasProperty(offsetKey))
        {
            GameScene.startOffset = GameConfig.getIntProperty(offsetKey);
        }
        // The rate key uses index + 1 (index 13 reads SONG_RATE_14). It is checked whenever an
        // offset key was chosen, even if that offset property itself is absent.
        if (offsetKey != null && GameConfig.hasProperty("SONG_RATE_" + (songIndex + 1)))
        {
            GameCanvas2.stepInterval = GameConfig.getIntProperty("SONG_RATE_" + (songIndex + 1));
        }

        // A count of zero or less leaves both arrays null and currentTempo at 0, which turns off
        // beat lines in drawBackground.
        tempoCount = in.readShort();
        tempoTicks = null;
        tempoMillis = null;
        if (tempoCount > 0)
        {
            tempoTicks = new int[tempoCount];
            tempoMillis = new int[tempoCount];
            for (int i = 0; i < tempoCount; i++)
            {
                tempoTicks[i] = in.readInt();
                tempoMillis[i] = in.readInt();
                // For example, a stored 500000 becomes 500.
                tempoMillis[i] /= 1000;
            }
            currentTempo = tempoMillis[0];
        }

        // Each event is an int tick, a type byte and a group count. Each group entry then holds a
        // track byte, a short length and, only when the length is positive, a kind byte.
        short eventCount = in.readShort();
        if (eventCount > 0)
        {
            byte[] mask = null;
            for (int i = 0; i < eventCount; i++)
            {
                int tick = in.readInt();
                byte typeByte = in.readByte();
                byte groupCount = in.readByte();

                if (groupCount <= 0)
                {
                    continue;
                }

                for (int g = 0; g < groupCount; g++)
                {
                    byte targetTrack = in.readByte();
                    short noteLen = in.readShort();
                    if (noteLen <= 0)
                    {
                        continue;
                    }

                    byte kind = in.readByte();
                    // Entries for other difficulties are still read fully, so the stream stays in
                    // step.
                    if (targetTrack != difficulty)
                    {
                        continue;
                    }

                    // mask is declared outside the loops, so an unknown kind reuses the previous
                    // entry's mask, or null if there was none.
                    switch (kind)
                    {
                        case 0:
                            mask = maskA;
                            break;
                        case 1:
                            mask = maskB;
                            break;
                        case 2:
                            mask = maskC;
                            break;
                        case 3:
                            mask = maskD;
                            break;
                        case 4:
                            mask = maskE;
                            break;
                        case 5:
                            mask = maskF;
                            break;
                        case 6:
                            mask = maskG;
                            break;
                    }

                    if (GameCanvas.ignoreBlankMidi)
                    {
                        // For example, with a firstTempoTick of 2000, notes at tick 3500 or
                        // earlier are dropped.
                        if (tick <= firstTempoTick + 1500)
                        {
                            continue;
                        }
                    }
                    addNote(tick, typeByte, noteLen, mask);
                }
            }
        }

        if (noteCount > 0)
        {
            // For example, with a tail of 61500, a songEnd of 61000 becomes 62500 and 62000
            // becomes 63000 (the gap is under 1000), while 65000 stays unchanged.
            int tail = notes[noteCount - 1].origin + notes[noteCount - 1].span;
            if (songEnd != tail)
            {
                if (tail > songEnd)
                {
                    songEnd = tail + 1000;
                }
                else if (songEnd - tail < 1000)
                {
                    songEnd += 1000;
                }
            }
        }

        // A false result from storeMidi discards the chart by zeroing noteCount.
        if (!storeMidi(MathUtil.readBytes(in)))
        {
            noteCount = 0;
        }

        countGroups();
        return noteCount;
    }

    /**
     * Grows the array by one slot per note and copies the old contents across, so notes.length
     * matches noteCount during a load. Each Sprite gets its own index, which isLeadNote and
     * isTailNote use to find its neighbours.
     */
    private int addNote(int startTime, byte type, int duration, byte[] bitmap)
    {
        int index = noteCount;
        noteCount++;
        Sprite[] old = null;
        if (notes != null)
        {
            old = new Sprite[notes.length];
            System.arraycopy(notes, 0, old, 0, notes.length);
        }
        notes = new Sprite[noteCount];
        if (old != null)
        {
            System.arraycopy(old, 0, notes, 0, old.length);
        }
        notes[index] = new Sprite(index, startTime, type, duration, bitmap);
        return index;
    }

    /**
     * beatCount counts type-1 notes and groupCount counts runs of adjacent type-1 notes. For
     * example, types 0,1,1,0,1 give beatCount 3 and groupCount 2.
     */
    private void countGroups()
    {
        beatCount = 0;
        groupCount = 0;
        boolean tail = false;
        for (int i = 0; i < noteCount; i++)
        {
            if (notes[i].type == 1)
            {
                if (!tail)
                {
                    groupCount++;
                    tail = true;
                }
                beatCount++;
            }
            else if (tail)
            {
                tail = false;
            }
        }
    }

    /**
     * True for a type-1 note whose previous note is type 0, or whose previous note is at index 0.
     * A note at index 0 is never reported as a lead.
     */
    public final boolean isLeadNote(Sprite sprite)
    {
        if (sprite.type == 1 && sprite.index - 1 >= 0 && sprite.index - 1 < noteCount)
        {
            if (notes[sprite.index - 1].type == 0)
            {
                return true;
            }
            if (sprite.index - 1 == 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a type-1 note whose next note is type 0 or is the last note. The last note itself
     * is never reported as a tail.
     */
    public final boolean isTailNote(Sprite sprite)
    {
        if (sprite.type == 1 && sprite.index + 1 >= 0 && sprite.index + 1 < noteCount)
        {
            if (notes[sprite.index + 1].type == 0)
            {
                return true;
            }
            if (sprite.index + 1 == noteCount - 1)
            {
                return true;
            }
        }
        return false;
    }

    // ----- runtime --------------------------------------------------------

    public int groupCount = 0;

    public final void tick(int lane)
    {
        if (effects != null)
        {
            effects.updateTick(lane);
        }
    }

    public final int laneX(int track, int yPos)
    {
        if (trackCount == 0)
        {
            return 0;
        }
        // Moves from the lane's startX by deltaX, scaled through MathUtil.fixedDiv and fixedMul by
        // (yPos − topY) / laneSpan. The numerator is zero at topY and equals laneSpan at the hit
        // line.
        return lanes[track].startX + MathUtil.fixedMul(lanes[track].deltaX, MathUtil.fixedDiv(yPos - topY, laneSpan));
    }

    /** Convert a (timestamp - pauseOffset) to a screen row in the timeline. */
    public static int rowAt(int timestamp)
    {
        // For example, with tickScale 16, baseY 280, elapsed 10000 and pauseOffset 0, timestamp
        // 10000 maps to row 280 and timestamp 11600 maps to (−1600 + 4480) / 16 = 180.
        return MathUtil.clamp((GameCanvas2.getElapsed() - (timestamp - GameCanvas2.pauseOffset) + baseY * tickScale) / tickScale, topY, baseY);
    }

    /** Like rowAt but not clamped. */
    public static int timeToRow(int timestamp)
    {
        // Rows may fall above topY or below baseY, and integer division rounds negative sums
        // toward zero.
        return (GameCanvas2.getElapsed() - (timestamp - GameCanvas2.pauseOffset) + baseY * tickScale) / tickScale;
    }

    public final void clearEffects()
    {
        if (effects != null)
        {
            effects.resetSpriteVisibility();
        }
    }

    public final void handleInput(GameScreen ui)
    {
        if (ui == null)
        {
            return;
        }

        // Until the player reports start, effects stay hidden and no input is judged.
        if (waiting)
        {
            clearEffects();
            return;
        }

        if (effects != null)
        {
            effects.setSpriteVisibility(ui.laneHeld);
        }

        for (int i = 0; i < trackCount; i++)
        {
            pressed[i] = ui.isLaneHeld(i);
        }

        boolean inHitZone = false;
        // Looks for any active note from firstActive onward; once one is seen, hasActive stays
        // true for the rest of the song.
        for (int i = firstActive; i < noteCount; i++)
        {
            if (notes[i].isActive())
            {
                inHitZone = true;
                hasActive = true;
                break;
            }
        }
        // A lane release with no note in play counts as a miss.
        if (!inHitZone && ui.consumeLaneRelease())
        {
            miss(true);
            return;
        }

        // Only the first playing note is judged: every path after the isPlaying check either
        // returns or breaks.
        for (int i = firstActive; i < noteCount; i++)
        {
            if (!notes[i].isPlaying())
            {
                continue;
            }
            if (!notes[i].isSatisfied(pressed))
            {
                break;
            }
            for (int n = 0; n < trackCount; n++)
            {
                // Taps on all lanes are consumed only after a playing note matches the held lanes,
                // so earlier taps wait for a matching note.
                released[n] = ui.consumeLaneTap(n);
            }
            if (notes[i].isSatisfied(released))
            {
                if (notes[i].isInRange(hitTop, hitBottom))
                {
                    hit(notes[i]);
                    return;
                }
                miss(true);
                return;
            }
            break;
        }
    }

    /**
     * Returns 0 above topY, 4 at or below the screen bottom and 1 in between.
     */
    public static byte zoneOf(int y)
    {
        if (y < topY)
        {
            return 0;
        }
        if (y >= GameCanvas2.screenHeight)
        {
            return 4;
        }
        return 1;
    }

    /**
     * The callback is told before the state changes to 2; discardNote later sets 3.
     */
    private void hit(Sprite sprite)
    {
        callback.onHit(sprite);
        sprite.state = 2;
        if (effects != null)
        {
            effects.showFlames(sprite);
        }
    }

    public final void noteHeld(Sprite sprite)
    {
        if (trackCount == 0)
        {
            return;
        }
        if (effects != null)
        {
            effects.showSparks(sprite);
        }
        callback.onSustain(sprite);
    }

    /**
     * The quality value is passed to onSlip unchanged.
     */
    public final void noteReleased(Sprite sprite, int quality)
    {
        if (trackCount == 0)
        {
            return;
        }
        if (effects != null)
        {
            effects.hideSparks(sprite);
        }
        callback.onSlip(quality);
    }

    /**
     * Advances firstActive by one whichever note is passed, so callers must discard notes in chart
     * order for firstActive to stay on the oldest live note.
     */
    public final void discardNote(Sprite sprite)
    {
        sprite.state = 3;
        firstActive++;
    }

    public final void miss(boolean vibrate)
    {
        if (trackCount == 0)
        {
            return;
        }
        callback.onMiss();
        if (vibrate)
        {
            Sound.vibrate();
        }
    }

    // ----- rendering ------------------------------------------------------

    public final void drawBackground(GameScreen ui)
    {
        if (trackCount == 0)
        {
            return;
        }

        // Uses elapsed time, or 0 while waiting, and adds startOffset only when it is positive.
        int startRow = GameCanvas2.getElapsed();
        if (waiting)
        {
            startRow = 0;
        }
        if (GameScene.startOffset > 0)
        {
            startRow += GameScene.startOffset;
        }

        if (stripStep > 0)
        {
            ui.setClipRect(0, topY, GameCanvas2.screenWidth, GameCanvas2.screenHeight - topY);
            // For example, screenHeight 320, stripHeight 64, tickScale 16 and startRow 2000 give
            // 2000 % 1024 = 976 and (976 + 16) / 16 = 62, so drawY is 318. The second copy drawn
            // one strip higher fills the gap above it.
            int drawY = GameCanvas2.screenHeight - stripHeight + (startRow % stripStep + tickScale) / tickScale;
            ui.drawImageAtY(stripImage, drawY - stripHeight);
            ui.drawImageAtY(stripImage, drawY);
        }

        for (int i = 0; i < lanes.length; i++)
        {
            ui.drawLane(lanes[i], GameConfig.darkColor, 6);
        }

        if (currentTempo > 0)
        {
            // Picks the last tempo entry whose tick is below startRow. If none matches, the
            // previous currentTempo is kept.
            for (int i = tempoCount - 1; i >= 0; i--)
            {
                if (startRow > tempoTicks[i])
                {
                    currentTempo = tempoMillis[i];
                    break;
                }
            }
            ui.resetClip();
            ui.setDrawColor(GameConfig.lightColor);
            // Lines are drawn every currentTempo units up to songEnd, using the timeToRow formula
            // without the pause offset. Only rows strictly between topY and baseY are drawn.
            for (int ts = 0; ts < songEnd; ts += currentTempo)
            {
                int rowY = (startRow - ts + baseY * tickScale) / tickScale;
                if (rowY > topY && rowY < baseY)
                {
                    ui.graphics.drawLine(0, rowY, GameCanvas2.screenWidth, rowY);
                }
            }
        }
    }

    public final void drawNotes(GameScreen ui, boolean showMarkers)
    {
        if (trackCount == 0)
        {
            return;
        }
        if (!waiting)
        {
            // Notes are advanced only after playback starts, while effects are drawn even during
            // the wait.
            for (int i = firstActive; i < noteCount; i++)
            {
                notes[i].update(ui, this, showMarkers);
            }
        }
        if (effects != null)
        {
            effects.drawGroup(ui, false);
        }
    }

    // ----- audio ----------------------------------------------------------

    public final void playerUpdate(Player player, String event, Object data)
    {
        // Only the "started" event changes state; every other event is ignored.
        if (event.equals("started"))
        {
            songStarted();
        }
        else if (event.equals("volumeChanged"))
        {
            /* no-op */
        }
    }

    private void songStarted()
    {
        waiting = false;
        callback.onSongStarted();
    }

    /**
     * Drops the reference to any earlier static player. The bytes are kept only while sound is
     * enabled.
     */
    private boolean storeMidi(byte[] data)
    {
        midiPlayer = null;
        if (!GameCanvas2.soundEnabled)
        {
            return true;
        }
        midiData = data;
        return true;
    }

    public final void startPlayback()
    {
        // Other sound is released before the MIDI player is created.
        Sound.release();
        ByteArrayInputStream bais = null;
        try
        {
            bais = new ByteArrayInputStream(midiData);
            midiPlayer = Manager.createPlayer(bais, "audio/midi");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                bais.close();
            }
            catch (Exception e)
            {
                /* nothing actionable on close */
            }
        }

        if (GameCanvas2.soundEnabled)
        {
            if (midiPlayer != null)
            {
                midiPlayer.addPlayerListener(this);
                try
                {
                    // MMAPI requires realize and prefetch before start. The "started" event later
                    // calls songStarted through playerUpdate.
                    midiPlayer.realize();
                    midiPlayer.prefetch();
                    System.currentTimeMillis();
                    midiPlayer.start();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any failure to start, a missing player, or sound being off still calls
                    // songStarted, so the song runs without audio.
                    songStarted();
                }
            }
            else
            {
                songStarted();
            }
        }
        else
        {
            songStarted();
        }
    }

    /** Read the current MIDI playhead in milliseconds. */
    public static long getPlaybackMillis()
    {
        long millis = 0L;
        if (GameCanvas2.soundEnabled)
        {
            if (midiPlayer != null)
            {
                try
                {
                    // getMediaTime reports microseconds, or −1 when the time is unknown. For
                    // example, 2500000 becomes 2500 ms, and −1 becomes 0.
                    millis = midiPlayer.getMediaTime();
                    if (millis == -1L)
                    {
                        millis = 0L;
                    }
                    else
                    {
                        millis /= 1000L;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return millis;
        }
        return 0L;
    }

    public final void stopPlayback(boolean destroy)
    {
        // Setting waiting first stops input checks and note updates at once. The player is
        // released only when destroy is true, but the references are cleared either way.
        waiting = true;
        if (midiPlayer != null && destroy)
        {
            if (volumeControl != null)
            {
                volumeControl.setMute(false);
            }
            try
            {
                // The listener is removed before deallocate and close so no "started" event
                // reaches this object afterwards; each release step pauses 100 ms.
                midiPlayer.removePlayerListener(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                midiPlayer.deallocate();
                Thread.sleep(100L);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                midiPlayer.close();
                Thread.sleep(100L);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        callback = null;
        volumeControl = null;
        midiPlayer = null;
    }

    public final void reset()
    {
        // Sprite.images is static, so this clears the note images shared with every other
        // SongPlayer.
        MathUtil.clearArray(lanes);
        if (effects != null)
        {
            effects.reset();
        }
        MathUtil.clearArray(Sprite.images);
        MathUtil.clearArray(notes);
        noteCount = 0;
    }
}
