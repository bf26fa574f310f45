/*
 * Runs one song session of a rhythm game. load resets the static scoring state, builds the
 * three-lane SongPlayer, the mascot, the venue background and the HUD sprites, then reads the note
 * chart. Each frame, update handles input, bonus activation, health and song end, and render
 * repaints the background regions, notes, mascot and HUD, skipping HUD parts whose value has not
 * changed since the last draw. The public hooks onHit, onMiss, onSustain and onSlip change the
 * streak, multiplier, health and crowd meter that update, render and drawResult read. load must
 * run first; update and render do nothing while noteCount is zero.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class GameScene
{
    /**
     * Set by load; the intro text and drawResult read the current track, group, difficulty, titles
     * and venue names from it.
     */
    SaveData saveData = null;
    public SongPlayer track = null;
    public Image background = null;
    /**
     * True when the background image is wider than the screen; render then switches between its
     * two screen-wide halves at random intervals.
     */
    public boolean bgScrolls = false;
    public long nextBgSwap = 0L;
    public AnimatedSprite mascot = null;
    /**
     * Highest mascot animation sequence index, rows minus one, used as the upper bound when render
     * cycles sequences.
     */
    public byte mascotFrames = 0;
    public long nextMascotMove = 0L;
    public boolean mascotMoving = false;
    public Image ampImage = null;
    public AnimatedSprite multiplierMeter = null;
    /**
     * HUD layout in pixels, filled by load from the amp image; the pip fields place the streak
     * pips drawn inside the amp.
     */
    public int ampX = 0;
    public int ampY = 0;
    public int pipX = 0;
    public int pipY = 0;
    public int pipWidth = 0;
    public int pipSpacing = 0;
    public Image rockImage = null;
    public AnimatedSprite needle = null;
    public int rockX = 0;
    public int rockY = 0;
    public Image meterImage = null;
    public int meterX = 0;
    //Crowd Meter
    public int meterY = 0;
    public Image digitImage = null;
    /**
     * Right edge of the score digits; drawScore right-aligns the number against it.
     */
    public int scoreRight = 0;
    public int scoreY = 0;
    public static Image splashImage = null;
    /**
     * Current score multiplier: streakStep times 1 to 4, depending on the streak.
     */
    public static int multiplier = 1;
    /**
     * Crowd health, clamped to 0..100 by updateHealth; it starts at 50 on load.
     */
    public static int health = 50;
    /**
     * Health band from 0 to 6, derived from health. It is also used directly as the needle frame,
     * and 0 ends the song.
     */
    public static int healthTier = 3;
    /**
     * Star-power meter from 0 to 100; each completed phrase adds 30, and bonus mode drains it.
     */
    public static int crowdMeter = 0;
    public static boolean inPhrase = false;
    public static boolean bonusMode = false;
    public static long nextTickTime = 0L;
    /**
     * Sum of multiplier times milliseconds spent at that multiplier; formatMultiplier divides it
     * by lastTick to get the time-weighted average.
     */
    public static int rawScore = 0;
    public static int streak = 0;
    public static int missesInRow = 0;
    public static int bestStreak = 0;
    public static int noteCount = 0;
    public static int notesHit = 0;
    public static int phraseNotesHit = 0;
    /**
     * Index of the last phrase note hit in the current run; onHit requires it to equal the tail
     * note's index before awarding the phrase.
     */
    public static int lastPhraseNote = 0;
    public static int phrasesHit = 0;
    public static int score = 0;
    public static long nextPulse = 0L;
    public static boolean longStreak = false;
    public static boolean introDone = false;
    public static long introTimer = 0L;
    /**
     * 1 normally and 2 in bonus mode; every multiplier tier is scaled by it.
     */
    public static int streakStep = 1;
    public static int elapsed = 0;
    /**
     * Timer value up to which rawScore has been credited.
     */
    public static int lastTick = 0;
    public static String message = null;
    public static long messageUntil = 0L;
    public static boolean feedbackEnabled = true;
    public static boolean alertActive = false;
    public static long alertUntil = 0L;
    public static boolean finished = false;
    public static boolean failed = false;
    public int venueIndex = 0;
    public long nextMidiCheck = 0L;
    public static int startOffset = 0;
    public static int midiCheckTime = 0;

	public static long startTime = 0L;

    public final void endGame()
    {
        if (!introDone)
        {
            introDone = true;
        }
        score = 9999;
        notesHit = noteCount;
        track.firstActive = noteCount;
        finished = true;
    }

    public final void releaseTrack()
    {
        // Only resets the player; the scene state stays until the next load.
        if(this.track != null) this.track.reset();
    }

    /**
     * Returns the number of notes loaded, or 0 when saveData is null or no chart path exists;
     * callers treat 0 as a failed load.
     */
    public final int load(SaveData saveData, DataInputStream dataInputStream)
    {
        if (saveData == null)
        {
            return 0;
        }
        // Resets every static counter, because static state is shared and would otherwise carry
        // over from the previous song.
        feedbackEnabled = !GameConfig.getFlag("Disable-Feedback");
        message = null;
        messageUntil = 0L;
        alertActive = false;
        alertUntil = 0L;
        this.saveData = saveData;
        finished = false;
        failed = false;
        multiplier = 1;
        rawScore = 0;
        elapsed = 0;
        lastTick = 0;
        this.nextMidiCheck = 0L;
        streak = 0;
        missesInRow = 0;
        bestStreak = 0;
        notesHit = 0;
        noteCount = 0;
        phraseNotesHit = 0;
        lastPhraseNote = 0;
        inPhrase = false;
        bonusMode = false;
        streakStep = 1;
        nextPulse = 0L;
        phrasesHit = 0;
        introDone = false;
        introTimer = 0L;
        longStreak = false;
        nextTickTime = 0L;
        health = 50;
        healthTier = 3;
        crowdMeter = 0;
        score = 0;
        this.track = new SongPlayer(this, GameCanvas2.noteSpeed, GameCanvas2.laneTop, GameCanvas2.hitLineY, new LaneSpec[]
        {
            LaneSpec.create(GameCanvas2.leftLane[0], GameCanvas2.leftLane[1]), LaneSpec.create(GameCanvas2.middleLane[0], GameCanvas2.middleLane[1]), LaneSpec.create(GameCanvas2.rightLane[0], GameCanvas2.rightLane[1])
        });
        String mascotImage;
        // Levels below mascotImageCount have their own mascot sheet; higher levels fall back to
        // image 0 of the character.
        if (saveData.currentLevel < GameCanvas2.mascotImageCount)
        {
            mascotImage = new StringBuffer().append("/").append(GameConfig.characterNames[saveData.lastIndex]).append("_").append(saveData.currentLevel).toString();
        }
        else
        {
            mascotImage = new StringBuffer().append("/").append(GameConfig.characterNames[saveData.lastIndex]).append("_0").toString();
        }
        SpriteSheet mascotSheet;
        // The sheet is sliced into fixed-size frames. For example, a 96x64 image with 32x32 frames
        // gives 3 columns and 2 rows, registered as sequences PC0 and PC1, with mascotFrames set
        // to 1.
        int columns = (mascotSheet = new SpriteSheet(mascotImage)).getImageWidth() / GameCanvas2.mascotFrameWidth;
        int rows = mascotSheet.getImageHeight() / GameCanvas2.mascotFrameHeight;
        int rowY = 0;
        for (int i = 0; i < rows; ++i)
        {
            mascotSheet.addFrames(new StringBuffer().append("PC").append(i).toString(), columns, 1, 0, rowY, GameCanvas2.mascotFrameWidth, GameCanvas2.mascotFrameHeight);
            rowY += GameCanvas2.mascotFrameHeight;
        }
        this.mascotFrames = (byte)(rows - 1);
        // The mascot is centred horizontally and its centre sits half a frame above the lane top,
        // so it stands just above the lanes.
        this.mascot = new AnimatedSprite(mascotSheet, GameCanvas2.centerX, SongPlayer.topY - GameCanvas2.mascotFrameHeight / 2, 8);
        this.nextMascotMove = 0L;
        this.mascotMoving = false;
        this.track.loadStrip("/fret_judy");
        this.track.showTexts(new String[]{"/hit_g", "/hit_r", "/hit_y"}, 2, 1, GameCanvas2.hitFrameWidth, GameCanvas2.hitFrameHeight);
        if (!GameConfig.getFlag("Disable-Flame-Effect"))
        {
            this.track.addFlame("flames", 3, 1);
        }
        if (!GameConfig.getFlag("Disable-Spark-Effect"))
        {
            this.track.addSpark("sparks", 7, 1);
        }
        SongPlayer.loadSprites();
        this.nextBgSwap = 0L;
        this.bgFlipped = false;
        String prefix = "/";
        String backgroundImage;
        switch (saveData.currentTrack)
        {
            case 0:
                backgroundImage = new StringBuffer().append(prefix).append("v1").toString();
                this.venueIndex = 0;
                break;
            case 1:
                backgroundImage = new StringBuffer().append(prefix).append("v2").toString();
                this.venueIndex = 1;
                break;
            case 2:
                backgroundImage = new StringBuffer().append(prefix).append("v3").toString();
                this.venueIndex = 2;
                break;
            // Track indexes above 2 pick a venue at random: rolls 67..100 give v3, 34..66 give v2,
            // and 0..33 give v1.
            default:
                int roll;
                if ((roll = MathUtil.randomUpTo(100)) > 66)
                {
                    backgroundImage = new StringBuffer().append(prefix).append("v3").toString();
                    this.venueIndex = 2;
                }
                else if (roll > 33)
                {
                    backgroundImage = new StringBuffer().append(prefix).append("v2").toString();
                    this.venueIndex = 1;
                }
                else
                {
                    backgroundImage = new StringBuffer().append(prefix).append("v1").toString();
                    this.venueIndex = 0;
                }
                break;
        }
        if (GameCanvas2.singleBackground)
        {
            backgroundImage = "v1";
        }
        this.background = MathUtil.loadImage(backgroundImage);
        this.bgScrolls = false;
        // A background wider than the screen enables the two-half swapping done in render and
        // drawBgClipped.
        if (this.background != null && this.background.getWidth() > GameCanvas2.screenWidth)
        {
            this.bgScrolls = true;
        }
        this.ampX = 0;
        this.ampY = 0;
        this.ampImage = MathUtil.loadImage("/amp");
        if (this.ampImage != null)
        {
            this.ampX = 2;
            this.ampY = 24;
            this.pipX = this.ampX + 2;
            this.pipWidth = 2;
            this.pipY = this.ampY + 3;
            this.pipSpacing = 4;
            // The multiplier sprite has 8 frames of 11x15: 0..3 for multipliers 1..4, and 4..7 for
            // the bonus multipliers 2, 4, 6 and 8. It is centred on the amp, 2 px right and 2 px
            // up.
            this.multiplierMeter = new AnimatedSprite(SpriteSheet.createSheet("/multiplier", "MULTIPLIER", 8, 1, 0, 0, 11, 15), this.ampX + this.ampImage.getWidth() / 2 + 2, this.ampY + this.ampImage.getHeight() / 2 - 2);
            if (this.multiplierMeter != null)
            {
                this.multiplierMeter.frame = 0;
            }
            this.scoreRight = 0;
            this.scoreY = 0;
            this.digitImage = MathUtil.loadImage("/score");
            if (this.digitImage != null)
            {
                this.scoreRight = this.ampX + this.ampImage.getWidth();
                // The score row sits 11 px above the amp, so its 5 px digits end above the amp
                // image.
                this.scoreY = this.ampY - 9 - 2;
            }
        }
        this.rockX = 0;
        this.rockY = 0;
        this.rockImage = MathUtil.loadImage("/rock");
        if (this.rockImage != null)
        {
            // The rock gauge is right-aligned with a 2 px margin. The needle's 7 frames match
            // health tiers 0..6, and frame 3 matches the starting tier.
            this.rockX = GameCanvas2.screenWidth - this.rockImage.getWidth() - 2;
            this.rockY = 24;
            this.needle = new AnimatedSprite(SpriteSheet.createSheet("/needle", "NDLE", 7, 1, 0, 0, 28, 24), this.rockX + this.rockImage.getWidth() / 2, this.rockY + this.rockImage.getHeight() / 2);
            if (this.needle != null)
            {
                this.needle.frame = 3;
            }
            this.meterX = 0;
            this.meterY = 0;
            this.meterImage = MathUtil.loadImage("/sp_meter");
            if (this.meterImage != null)
            {
                // The crowd meter is centred horizontally on the rock gauge, just above it.
                this.meterX = this.rockX + this.rockImage.getWidth() / 2 - this.meterImage.getWidth() / 2;
                this.meterY = this.rockY - this.meterImage.getHeight() / 2 - 2;
            }
        }
        // Without a stream, the chart is loaded from the path stored for the current track and
        // group; otherwise it is read from the given stream.
        if (dataInputStream == null)
        {
            String chartPath;
            if ((chartPath = saveData.getChartPath(saveData.currentTrack, saveData.currentGroup)) == null) {
                return 0;
            }
            noteCount = this.track.loadSong(chartPath, saveData.difficulty, saveData.currentTrack, saveData.currentGroup);
        }
        else
        {
            noteCount = this.track.readSong(dataInputStream, saveData.difficulty, saveData.currentTrack, saveData.currentGroup);
        }
        return noteCount;
    }

    //Draws the Results
    public final void drawResult(CommandBar cmdBar, String caption, Image sheet, int titleStyle, int lineStyle)
    {
        // getRating returns only 0, 3, 4 or 5, so every value below 3 is a failed song and gets
        // the short failure screen.
        int ratingIndex = this.getRating();
        int percent = getAccuracy();
        if (ratingIndex < 3)
        {
            // The score is zeroed on failure, so a later getRating call also reports a failure.
            score = 0;
            cmdBar.startScreen(titleStyle, GameScreen.getString(54), caption);
            cmdBar.addLine(this.saveData.getTitle(this.saveData.currentTrack, this.saveData.currentGroup), 1, lineStyle);
            cmdBar.addLine(new StringBuffer().append(GameScreen.getString(55)).append(": ").append(SaveSlot.getRankName(this.saveData.difficulty)).toString(), 1, lineStyle);
            cmdBar.addLine(new StringBuffer().append(GameScreen.getString(56)).append("\n").append(percent).append("%").toString(), 1, lineStyle);
        }
        else
        {
            cmdBar.startScreen(titleStyle, GameScreen.getString(52), caption);
            cmdBar.addLine(this.saveData.getTitle(this.saveData.currentTrack, this.saveData.currentGroup), 1, lineStyle, true);
            // Draws the tile from the rating sheet indexed by ratingIndex (3..5).
            cmdBar.addTiled("", sheet, ratingIndex, lineStyle, true, false, null, GameCanvas2.centerX, 1);
            cmdBar.addLine(new StringBuffer().append(GameScreen.getString(57)).append(": ").append(percent).append("% ").append("\n(").append(notesHit).append("/").append(noteCount).append(")").toString(), 0, lineStyle, true);
            cmdBar.addLine(new StringBuffer().append(GameScreen.getString(58)).append(": ").append(Integer.toString(score)).toString(), 0, lineStyle, true);
            cmdBar.addLine(new StringBuffer().append(GameScreen.getString(59)).append(": ").append(Integer.toString(bestStreak)).append(" ").append(GameScreen.getString(62)).toString(), 0, lineStyle, true);
            cmdBar.addLine(new StringBuffer().append(GameScreen.getString(61)).append(": ").append(formatMultiplier()).toString(), 0, lineStyle, true);
        }
        cmdBar.selectFirst();
    }

    public final int getRating()
    {
        // Returns 0 for a failed or empty song; otherwise 3, 4 or 5 by accuracy. For example, 61
        // of 64 notes is 95% and rates 5, while 48 of 64 is 75% and rates 3.
        if (score == 0 || noteCount == 0)return 0;
        else if (notesHit < 0) return 0;
        else
        {
            if (getAccuracy() < 80) return 3;
            else if (getAccuracy() < 95) return 4;
            else return 5;
        }
    }
    public static int getAccuracy()
    {
        // Uses 16.16 fixed-point percentOf, so the result is truncated: 48 of 64 gives exactly 75.
        if (noteCount == 0 || notesHit < 0) return 0;
        else
        return MathUtil.percentOf(notesHit, noteCount);
    }

    private static String formatMultiplier()
    {
        // percentOf(rawScore, lastTick) is the time-weighted average multiplier times 100. For
        // example, rawScore 150000 over lastTick 100000 gives 150, shown as "1.5X". A single-digit
        // percent p is shown as "p.0X".
        if (rawScore == 0 || lastTick == 0) return "1.0X";
        else
        {
            int percent = MathUtil.percentOf(rawScore, lastTick);
            String digits;
            if (percent == 0 || (digits = Integer.toString(percent)) == null) return "1.0X";
            else
            {
                if (digits.length() == 1) return new StringBuffer().append(digits).append(".0X").toString();
                else return new StringBuffer().append(digits.substring(0, 1)).append(".").append(digits.substring(1, 2)).append("X").toString();
            }
        }
    }

    public final void onSongStarted()
    {
        GameCanvas2.startTimer(startOffset);
    }

    public final void stopSong(boolean restart)
    {
    	// Setting firstActive to noteCount marks every note as consumed before effects are cleared
    	// and playback stops.
    	GameCanvas2.resetTimer();
        if (track != null)
        {
        	track.firstActive = noteCount;
        	track.clearEffects();
         	track.stopPlayback(restart);
        }

    }
    public final void onHit(Sprite sprite)
    {
        if (sprite == null) return;
        // Each hit raises health by 1 and resets the miss run before the streak is evaluated.
        ++notesHit;
        updateHealth(1);
        int oldMultiplier = multiplier;
        missesInRow = 0;
        ++streak;
        if (streak > bestStreak) {
            bestStreak = streak;
        }
        // Tiers: streak 1..9 gives 1x, 10..19 gives 2x, 20..29 gives 3x and 30 or more gives 4x,
        // each times streakStep. For example, the 10th hit with streakStep 1 gives multiplier 2.
        if (streak > 29) {
            multiplier = 4 * streakStep;
        } else if (streak > 19) {
            multiplier = 3 * streakStep;
        } else if (streak > 9) {
            multiplier = 2 * streakStep;
        } else {
            multiplier = streakStep;
        }
        if (streak == 20) {
            showMessage(GameScreen.getString(66));
        } else if (streak == 50) {
            showMessage(GameScreen.getString(84));
        } else if (streak == 100) {
            showMessage(GameScreen.getString(85));
        } else if (streak == 200) {
            showMessage(GameScreen.getString(86));
        }
        // When the multiplier changes, the time spent at the old one is credited to rawScore
        // first, so the average stays exact.
        if (multiplier != oldMultiplier) {
            accumulateScore(oldMultiplier);
        }
        if (!longStreak && streak > 100) {
            longStreak = true;
        }
        int frameIndex;
        // Normal multipliers 1..4 map to frames 0..3, and bonus multipliers 2, 4, 6 and 8 map to
        // frames 4..7.
        if (streakStep == 1) {
            frameIndex = multiplier - 1;
        } else {
            switch (multiplier) {
                case 4:
                    frameIndex = 5;
                    break;
                case 6:
                    frameIndex = 6;
                    break;
                case 8:
                    frameIndex = 7;
                    break;
                default:
                    frameIndex = 4;
                    break;
            }
        }
        this.multiplierMeter.frame = frameIndex;
        // For example, a note with span 1 hit at multiplier 2 adds 200.
        score += 100 * sprite.getSpan() * multiplier;
        // Type 1 notes form phrases. A lead note that is also a tail note completes a phrase at
        // once; otherwise it opens a run that must hit consecutive indexes up to the tail.
        if (sprite.type == 1) {
            if (!inPhrase) {
                if (this.track.isLeadNote(sprite)) {
                    if (this.track.isTailNote(sprite)) {
                        this.onNoteHit(sprite);
                    } else {
                        ++phraseNotesHit;
                        lastPhraseNote = sprite.index;
                        inPhrase = true;
                    }
                }
            } else {
                ++phraseNotesHit;
                ++lastPhraseNote;
                if (this.track.isTailNote(sprite)) {
                    // The phrase pays out only if no index was skipped, that is, if lastPhraseNote
                    // advanced in step with every note up to the tail.
                    if (lastPhraseNote == sprite.index) {
                        this.onNoteHit(sprite);
                    }
                    inPhrase = false;
                }
            }
        } else if (inPhrase) {
            // Hitting any non-phrase note breaks an open phrase.
            inPhrase = false;
        }
    }
    private static void accumulateScore(int n)
    {
        // Credits n times the milliseconds since the last credit, then moves lastTick to now.
        elapsed = GameCanvas2.getElapsed() - lastTick;
        lastTick = GameCanvas2.getElapsed();
        rawScore += n * elapsed;
    }

    private void onNoteHit(Sprite sprite)
    {
        // Fires the hit effect on each lane with a nonzero slot; with singleNotes only the first
        // slot is checked.
        for (int i = 0; i < sprite.slots.length; ++i)
        {
            if (sprite.slots[i] > 0)
            {
            	this.track.tick(i);
            }
            if (GameCanvas2.singleNotes)
            {
                break;
            }
        }
        ++phrasesHit;
        // For example, a meter at 80 becomes 100, not 110. Above 50 the player is prompted, since
        // update then allows bonus activation.
        crowdMeter = MathUtil.clamp(crowdMeter + 30, 0, 100);
        if (crowdMeter > 50)
        {
            showMessage(GameScreen.getString(63));
        }
    }

    public final void onMiss()
    {
        streak = 0;
        ++missesInRow;
        // Misses cost 2 health in bonus mode and 5 otherwise. For example, five normal misses from
        // 50 give 25, which is tier 2.
        if (bonusMode)
        {
            updateHealth(-2);
        }
        else
        {
            updateHealth(-5);
        }
        if (missesInRow == 3)
        {
            showMessage(GameScreen.getString(69));
        }
        // The time at the old multiplier is credited before the multiplier drops back to
        // streakStep.
        accumulateScore(multiplier);
        multiplier = streakStep;
        if (streakStep == 1)
        {
            this.multiplierMeter.frame = 0;
        }
        else
        {
            this.multiplierMeter.frame = 4;
        }
        // A miss always breaks the open phrase, so its payout is lost.
        inPhrase = false;
    }

    private static void updateHealth(int n) {
        // Thresholds: above 85 is tier 6, above 70 is 5, above 55 is 4, above 30 is 3, above 15 is
        // 2, and above 0 is 1. Only exactly 0 gives tier 0, which ends the song in update.
        health = MathUtil.clamp(health + n, 0, 100);
        if (health > 85) {
            healthTier = 6;
        } else if (health > 70) {
            healthTier = 5;
        } else if (health > 55) {
            healthTier = 4;
        } else if (health > 30) {
            healthTier = 3;
        } else if (health > 15) {
            healthTier = 2;
        } else if (health > 0) {
            healthTier = 1;
        } else {
            healthTier = 0;
        }
    }

    public final void onSustain(Sprite sprite)
    {
        if (finished || failed) return;
        if (sprite == null) return;
        // Throttled to once every 20 ms or more, so the sustain score grows with hold time, not
        // with frame rate.
        if (GameCanvas2.now > nextTickTime)
        {
            nextTickTime = GameCanvas2.now + 20L;
            score += (multiplier * sprite.getSpan());
        }
    }

    public final void onSlip(int n)
    {
        // Prompts only when the offset is more than half the lane span.
        if (n > SongPlayer.laneSpan / 2)
        {
            showMessage(GameScreen.getString(68));
        }
    }
    private void syncToMidi()
    {
        long l;
        if (this.track == null) {
            return;
        }
        l = GameCanvas2.now;
        // Runs at most once every midiCheckTime ms and feeds the playback position to the canvas
        // timer so it stays aligned with the music.
        if (l > this.nextMidiCheck) {
            this.nextMidiCheck = l + (long) midiCheckTime;
            GameCanvas2.adjustPauseOffset(SongPlayer.getPlaybackMillis());
        }
    }

    public final void update(GameCanvas canvas)
    {

        if (noteCount == 0) return;
        if (GameCanvas2.getElapsed() > 0)
        {
	         if (SongPlayer.songEnd > 0)
	         {
	        	 // Reaching songEnd ends the song even if notes remain. Sync runs only while
	        	 // unplayed notes remain; after that the pause offset is cleared.
	        	 if (GameCanvas2.getElapsed() >= SongPlayer.songEnd)    // forces exit after song ends
	        	 {
	        	 	GameCanvas2.clearPauseOffset();
	        	 	finished = true;
	        	 }
	        	 else if (midiCheckTime > 0)
	        	 {
	        		if (track.firstActive < noteCount)
	        		{
		        		syncToMidi();
	        		}
	        		else
	        		{
	        			GameCanvas2.clearPauseOffset();
	        		}
	        	 }
	         }
        }
        // After the song ends or fails, each call only credits the elapsed multiplier time, so the
        // final average covers the whole song.
        if (finished)
        {
            accumulateScore(multiplier);
            canvas.requestRefresh();
            return;
        }
        if (failed)
        {
            accumulateScore(multiplier);
            return;
        }
        if (this.track != null) this.track.handleInput(canvas);
        // Star or select starts bonus mode only when the meter is above 50; between 1 and 50 a
        // hint is shown instead. The multiplier doubles on the next hit, when onHit recomputes it.
        if (!bonusMode && (canvas.consumeStar() || canvas.consumeSelect()))
        {
            if (crowdMeter > 50)
            {
                for (int i = 0; i < 3; ++i)
                {
                	this.track.tick(i);
                }
                bonusMode = true;
                streakStep = 2;
                showMessage(GameScreen.getString(65));
            }
            else if (crowdMeter > 0)
            {
                showMessage(GameScreen.getString(64));
            }
        }
        if (this.needle != null)
        {
            this.needle.frame = healthTier;
        }
        // A health tier of 0 ends the song with score 0, which drawResult shows as a failure.
        if (healthTier == 0)
        {
            alertActive = false;
            score = 0;
            finished = true;
            return;
        }
        // Each low or high crowd alert latches for 50000 ms, so it is not repeated every frame.
        if (!alertActive)
        {
            if (healthTier == 1)
            {
                showMessage(GameScreen.getString(70));
                alertActive = true;
            }
            else if (healthTier > 4)
            {
                showMessage(GameScreen.getString(71));
                alertActive = true;
            }
            if (alertActive)
            {
                alertUntil = GameCanvas2.now + 50000L;
            }
        }
        else if (GameCanvas2.now > alertUntil)
        {
            alertActive = false;
        }
    }

    private void drawSprite(GameCanvas canvas, AnimatedSprite sprite)
    {
        // The erase box is always the size of the mascot's first frame, centred on the sprite's
        // position.
        int width = this.mascot.sheet.getRegionWidth(0, 0);
        int height = this.mascot.sheet.getRegionHeight(0, 0);
        drawBgClipped(canvas, sprite.posX - (width >> 1), sprite.posY - (height >> 1), width, height);
    }
    private boolean bgFlipped = false;
    private void drawBgClipped(GameCanvas canvas, int x, int y, int width, int height)
    {
        canvas.setClipRect(x, y, width, height);
        // A scrolling background is drawn either at 0 or shifted left by one screen width, which
        // shows its second screen-wide portion.
        if (this.bgScrolls)
        {
            if (this.bgFlipped)
            {
                canvas.drawImage(this.background, 0, 0);
            }
            else
            {
                canvas.drawImage(this.background, -GameCanvas2.screenWidth, 0);
            }
        }
        else
        {
            canvas.drawImage(this.background, 0, 0);
        }
    }

    /**
     * The -100 sentinels never match a real value, so the first render draws every HUD element.
     */
    boolean redrawAll = true;
    int lastPipCount = -100;
    int lastMultiplierState = -100;
    int lastNeedleState = -100;
    int lastMeter = -100;
    int lastScore = -100;
    boolean messageShown = false;
    public final void render(GameCanvas canvas)
    {

        if (noteCount == 0) return;   
        this.track.drawBackground(canvas);
        // Every 7.5 to 10 seconds the background swaps halves, which needs a full repaint.
        if (this.bgScrolls && GameCanvas2.now > this.nextBgSwap)
        {
            this.nextBgSwap = GameCanvas2.now + (long) MathUtil.randomRange(7500, 10000);
            this.bgFlipped = !this.bgFlipped;
            this.redrawAll = true;
        }
        if (this.redrawAll)
        {
            this.drawBgClipped(canvas, 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        }
        else
        {
            // Partial frames repaint only the background beside the centre lane band below topY.
            // For example, with screenWidth 240 and centerX 120, the gap is 40, so x 0..80 and x
            // 160..240 are repainted.
            int gap = GameCanvas2.screenWidth / 6;
            this.drawBgClipped(canvas, 0, SongPlayer.topY, GameCanvas2.centerX - gap, GameCanvas2.screenHeight - SongPlayer.topY);
            this.drawBgClipped(canvas, GameCanvas2.centerX + gap, SongPlayer.topY, GameCanvas2.screenWidth - (GameCanvas2.centerX + gap), GameCanvas2.screenHeight - SongPlayer.topY);
            canvas.resetClipToDisplay();
        }
        this.track.drawNotes(canvas, bonusMode);
        // Bonus mode drains one point every 130 ms; a full meter of 100 lasts about 13 seconds
        // before bonus ends and streakStep returns to 1.
        if (this.bonusMode && GameCanvas2.now > this.nextPulse)
        {
            this.nextPulse = GameCanvas2.now + 130L;
            --this.crowdMeter;
            if (this.crowdMeter < 0)
            {
                this.crowdMeter = 0;
                this.bonusMode = false;
                this.streakStep = 1;
            }
        }
        if (this.mascot != null)
        {
            // The mascot animates only while notes are active and the track is not waiting;
            // otherwise it is drawn still.
            if (!this.track.waiting && this.track.hasActive)
            {
                if (GameCanvas2.now > this.nextMascotMove)
                {
                    this.nextMascotMove = GameCanvas2.now + (long) MathUtil.randomRange(2500, 5000);
                    this.mascot.sequence = MathUtil.wrap(this.mascot.sequence + 1, 0, this.mascotFrames);
                    // randomUpTo(100) > 80 is true for 20 of its 101 values. The mascot then jumps
                    // 4 px off centre and slides back one pixel per frame.
                    if (!this.mascotMoving && MathUtil.randomUpTo(100) > 80)
                    {
                        this.mascotMoving = true;
                        if (MathUtil.randomUpTo(100) > 50)
                        {
                            this.mascot.posX = GameCanvas2.centerX - 4;
                        }
                        else
                        {
                            this.mascot.posX = GameCanvas2.centerX + 4;
                        }
                    }
                }
                if (this.mascotMoving)
                {
                    if (this.mascot.posX < GameCanvas2.centerX)
                    {
                        this.mascot.posX = MathUtil.wrap(this.mascot.posX + 1, GameCanvas2.centerX - 4, GameCanvas2.centerX);
                    }
                    else
                    {
                        this.mascot.posX = MathUtil.wrap(this.mascot.posX - 1, GameCanvas2.centerX, GameCanvas2.centerX + 4);
                    }
                    if (this.mascot.posX == GameCanvas2.centerX || this.mascot.posX == GameCanvas2.centerX + 4)
                    {
                        this.mascotMoving = false;
                    }
                }
                // On partial frames the background behind the mascot is repainted first, so its
                // old frame is erased.
                if (!this.redrawAll)
                {
                    this.drawSprite(canvas, this.mascot);
                }
                this.mascot.animatePaint(canvas);
            }
            else
            {
                if (!this.redrawAll)
                {
                    this.drawSprite(canvas, this.mascot);
                }
                this.mascot.paintAtPosition(canvas);
            }
        }
        canvas.resetClip();
        if (this.multiplierMeter.frame != this.lastMultiplierState || this.redrawAll)
        {
            canvas.drawImage(this.ampImage, this.ampX, this.ampY);
        }
        // Pips show progress to the next tenth of the streak, one line per two pips. For example,
        // streak 17 gives 7 pips, drawn as 4 lines spaced 4 px apart.
        int n = streak % 10;
        int pipRow = 0;
        if (n != this.lastPipCount || this.redrawAll)
        {
            for (int pip = 0; pip < n; pip += 2)
            {
                canvas.fillRect(0xffffff, this.pipX, this.pipY + pipRow * this.pipSpacing, this.pipWidth, 1);
                ++pipRow;
            }
        }
        this.lastPipCount = n;
        canvas.resetClip();
        if (this.needle.frame != this.lastNeedleState || this.redrawAll)
        {
            canvas.drawImage(this.rockImage, this.rockX, this.rockY);
        }
        if (this.track.beatCount > 0 && this.meterImage != null)
        {
            if (this.crowdMeter != this.lastMeter || this.redrawAll)
            {
                // The lower half of the meter image is drawn across fill columns, then the upper
                // half is drawn over the full width. For example, meter 50 on a 40 px image gives
                // a fill of 20.
                this.drawBgClipped(canvas, this.meterX, this.meterY, this.meterImage.getWidth(), this.meterImage.getHeight() >> 1);
            }
            this.lastMeter = this.crowdMeter;
            int fill;
            if ((fill = MathUtil.percentScaled(this.crowdMeter, 100, this.meterImage.getWidth())) > this.meterImage.getWidth())
            {
                fill = this.meterImage.getWidth();
            }
            if (fill > 0)
            {
                canvas.drawImageClipped(this.meterImage, this.meterX, this.meterY, fill, this.meterImage.getHeight() >> 1, 0, this.meterImage.getHeight() >> 1);
            }
            canvas.drawImageClipped(this.meterImage, this.meterX, this.meterY, this.meterImage.getWidth(), this.meterImage.getHeight() >> 1, 0, 0);
        }
        if (this.multiplierMeter != null && (this.multiplierMeter.frame != this.lastMultiplierState || this.redrawAll))
        {
            this.multiplierMeter.paintAtPosition(canvas);
            this.lastMultiplierState = this.multiplierMeter.frame;
        }
        if (this.needle != null && (this.needle.frame != this.lastNeedleState || this.redrawAll))
        {
            this.needle.paintAtPosition(canvas);
            this.lastNeedleState = this.needle.frame;
        }
        if (score != this.lastScore || this.redrawAll)
        {
            this.drawScore(canvas);
        }
        this.lastScore = score;
        canvas.resetClip();
        this.redrawAll = false;
        // The first call sets a 5-second intro timer. The venue name is shown for the first 2.5 s
        // and the status text for the last 2.5 s, then playback starts; redrawAll is forced so the
        // text gets erased.
        if (!introDone)
        {
            if (GameCanvas2.now > introTimer)
            {
                if (introTimer == 0L)
                {
                    introTimer = GameCanvas2.now + 5000L;
                }
                else
                {
                    introDone = true;
                    this.track.startPlayback();
                    GameCanvas.resetWatchdog();
                }
            }
            else
            {
                if (GameCanvas2.now > introTimer - 2500L)
                {
                    canvas.drawText(canvas.wrapText(this.saveData.getStatusText(), GameCanvas2.screenWidth - 2), 40 + canvas.font.height);
                }
                else
                {
                    canvas.drawText(canvas.wrapText(new StringBuffer().append(GameScreen.getString(36)).append(":\n").append(this.saveData.getVenueName(this.venueIndex)).toString(), GameCanvas2.screenWidth - 2), 40 + canvas.getFontHeight());
                }
                this.redrawAll = true;
            }
        }
        // When a message expires, one full repaint is forced to remove its text.
        if (messageUntil > GameCanvas2.now)
        {
            int messageY = 40 + canvas.getFontHeight();
            this.messageShown = true;
            canvas.drawText(message, messageY);
        }
        else if (this.messageShown)
        {
            this.messageShown = false;
            this.redrawAll = true;
        }
        if (finished || failed)
        {
            canvas.drawBackground();
        }
    }

    public final void showMessage(String text)
    {
        showMessageFor(text, 2000);
    }

    private void showMessageFor(String text, int duration)
    {
        if (!feedbackEnabled)
        {
            return;
        }
        // Wrapped to 2 px less than the screen width. redrawAll clears any earlier message before
        // the new one is drawn.
        message = GHero.canvas.wrapText(text, GameCanvas2.screenWidth - 2);
        messageUntil = GameCanvas2.now + (long) duration;
        this.redrawAll = true;
    }

    private void drawScore(GameCanvas canvas)
    {
        String digits = String.valueOf(score);
        int length = digits.length();
        // Digits are 5 px wide and right-aligned. For example, score 1250 starts 20 px left of
        // scoreRight, and its background box is repainted before drawing.
        int x = this.scoreRight - length * 5;
        this.drawBgClipped(canvas, x, this.scoreY, this.scoreRight - x, 5);
        canvas.setClipRect(x, this.scoreY, this.scoreRight - x, 5);
        int offset = 0;
        for (int index = 0; index < length; index++)
        {
            // each digit is a 5 pixel row in the vertical digit strip
            switch (digits.charAt(index))
            {
                case '0': offset = 0;
                break;
                case '1': offset = 5;
                break;
                case '2': offset = 10;
                break;
                case '3': offset = 15;
                break;
                case '4': offset = 20;
                break;
                case '5': offset = 25;
                break;
                case '6': offset = 30;
                break;
                case '7': offset = 35;
                break;
                case '8': offset = 40;
                break;
                case '9': offset = 45;
                break;
            }
            // The clip is 5 px high and the strip is shifted up by offset, so only the wanted
            // digit's row shows through.
            canvas.drawImage(this.digitImage, x, this.scoreY - offset);
            x += 5;
        }
    }
}
