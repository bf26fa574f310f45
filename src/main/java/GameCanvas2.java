/*
 * Runs the game loop and holds the shared timing, screen size and layout values that other classes
 * read as statics. run is queued with Display.callSerially, does one tick, and queues itself again
 * while running is true; once running is false it calls hero.exit instead. Each active tick
 * refreshes now and then repaints synchronously; unless paused, it also updates frameDelta,
 * speedScale and the song clock elapsed. startTimer must run before elapsed means anything, and
 * setLayout must run before the panel rectangles and centre values are usable.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameCanvas2 extends FullCanvas implements Runnable {
    public GHero hero = null;
    public static boolean paused = true;
    private static long lastStepTime = 0;
    public static long stepInterval = 0;
    public Graphics graphics = null;
    public static long lastFrameTime = 0;
    public static long now = 0;
    public static int frameDelta = 0;
    public static int elapsed = 0;
    public static int pauseOffset = 0;
    private static int elapsedBase = 0;
    public static long startTime = 0;
    public static int speedScale = 0;
    public boolean running = false;
    public boolean idle = true;
    public static boolean soundEnabled = false;
    public static boolean vibrationEnabled = true;
    public static int exitDelay = 5000;
    public static boolean cheatsEnabled = true;
    public static boolean debugKeysEnabled = true;
    public static boolean singleNotes = false;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Evaluated during class initialisation, while screenWidth is still zero, so centerX and
     * centerY stay zero until setScreenSize recomputes them.
     */
    public static int centerX = GameCanvas2.screenWidth / 2;
    public static int centerY = GameCanvas2.screenHeight / 2;
    public static byte menuTitleHeight = 30;
    public static byte menuTitleY = 2;
    public static int noteSpeed = 16;
    public static Rect topPanel = null;
    public static Rect middlePanel = null;
    public static Rect bottomPanel = null;
    public static Rect footerPanel = null;
    /**
     * Each lane holds two x values; setLayout overwrites all six, so these starting numbers apply
     * only if it is never called.
     */
    public static int[] leftLane = {64, 47};
    public static int[] middleLane = {88, 88};
    public static int[] rightLane = {112, 128};
    public static int laneTop = 0;
    public static int hitLineY = 0;
    public static byte hitFrameWidth = 34;
    public static byte hitFrameHeight = 16;
    public static byte mascotFrameWidth = 96;
    public static byte mascotFrameHeight = 80;
    public static byte mascotImageCount = 4;
    public static int hitLineGap = 4 ;
    public static String menuFontFile = "f13.fdat";
    public static String fontFile = "f12.fdat";
    public static byte assetIndex = 2;
    public static boolean singleBackground = true;

    public GameCanvas2(GHero gameInstance) {
        this.hero = gameInstance;
        enableFullScreen();
    }

    protected void paint(Graphics g) {
    }

    public final void enableFullScreen() {
        setFullScreenMode(true);
    }

    public final void startRunning() {
        running = true;
        idle = false;
    }

    public static void startTimer(int elapsedTime) {
        // Starting at now plus elapsedTime gives a lead-in: startTimer(2000) makes elapsed about
        // -2000 on the next tick and zero two seconds later.
        startTime = now + elapsedTime;
        elapsed = elapsedBase = pauseOffset = 0;
        paused = false;
        // Aligning both stamps to now keeps the first frameDelta small and starts the one-second
        // step count from this moment.
        lastFrameTime = lastStepTime = now;
    }

    public static void resetTimer() {
        elapsed = elapsedBase = pauseOffset = 0;
        paused = true;
    }

    public static int getElapsed() {
        return elapsed;
    }

    /**
     * Picks pauseOffset so that elapsed equals pauseTime at this instant and then runs on from
     * there; a zero pauseTime is ignored and leaves the offset unchanged.
     */
    public static void adjustPauseOffset(long pauseTime) {
        if (pauseTime == 0L) {
            return;
        } else {
            pauseOffset = elapsedBase - (int)pauseTime;
        }
    }

    public static void clearPauseOffset() {
        pauseOffset = 0;
    }

    public final void run() {
        // While idle the tick only yields and, if running, requeues itself, so now and every clock
        // value stay frozen.
        if (!idle) {
            now = System.currentTimeMillis();
            if (!paused) {
                frameDelta = (int)(now - lastFrameTime);
                lastFrameTime = now;
                // Recomputed on every unpaused tick from the time since the last tick;
                // AnimatedSprite multiplies its frame delay by this value.
                speedScale = 65536 - MathUtil.fixedDiv(frameDelta, 1000);
                elapsedBase = (int)(now - startTime);
                elapsed = elapsedBase - pauseOffset;
                // When stepInterval is nonzero, each whole second since lastStepTime pushes
                // startTime later by stepInterval, so with 50 the clock is 150 ms behind real time
                // after three seconds; the while loop catches up several seconds at once after a
                // long stall.
                if (stepInterval != 0) {
                    if (lastStepTime == 0L) {
                        lastStepTime = now;
                    }
                    while (now - lastStepTime > 1000L) {
                        lastStepTime += 1000L;
                        startTime += stepInterval;
                    }
                }
            }
            repaint();
            // serviceRepaints blocks until the pending paint has run, so the next queued tick
            // cannot overlap drawing.
            serviceRepaints();
            try {
                Thread.sleep(1L);
                Thread.yield();
            } catch (Exception e) {
            }
        } else {
            Thread.yield();
        }
        if (running) {
            // Queuing the next tick instead of looping keeps each tick on the event thread,
            // between key and paint events.
            Display.getDisplay(GHero.instance).callSerially(this);
        }
        if (!running) {
            if (hero != null) {
                hero.exit();
            }
        }
    }

    public final void setDrawColor(int c) {
        if (graphics != null) {
            graphics.setColor(c);
        }
    }

    public final void resetClip() {
        if (graphics != null) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    public static boolean isWidthOnScreen(int y) {
        // True only for values strictly below screenWidth, so negative values also count as on
        // screen.
        if (y < screenWidth) {
            return true;
        }
        return false;
    }

    public static void setNoteSpeed(int n) {
        // Inverts the input: an n of 30 gives 70, and MathUtil.clamp bounds the result between 1
        // and 100.
        noteSpeed = MathUtil.clamp(100 - n, 1, 100);
    }

    public static void setLayout(int sw, int sh) {
        setScreenSize(sw, sh);
        // screenHeight equals sh after setScreenSize, so this reduces to 61 plus GHero.vOffset
        // whatever the screen height.
        laneTop = screenHeight - 67 + GHero.vOffset -sh+128 ;
        // With hitLineGap at 4 this is one pixel above the bottom edge, for example 127 on a
        // 128-pixel screen.
        hitLineY = screenHeight - hitLineGap +3;
        menuTitleY = 0;
        // Must follow setScreenSize because the panel sizes read screenWidth and screenHeight.
        initPanels(15, 98, 12, 35, 20, 20);
        leftLane[0] = 50;
        leftLane[1] = 34;
        middleLane[0] = 64;
        middleLane[1] = 64;
        rightLane[0] = 78;
        rightLane[1] = 94;
        hitFrameWidth = 24;
        hitFrameHeight = 21;
        mascotFrameWidth = 64;
        mascotFrameHeight = 53;
        mascotImageCount = 5;
        fontFile = "f12.fdat";
        assetIndex = 8;
    }

    private static void setScreenSize(int sw, int sh) {
        screenWidth = sw;
        screenHeight = sh;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        MathUtil.logLine( new StringBuffer().append("CANVAS DIMS: ").append(screenWidth).append(", ").append(screenHeight).append(", ").append(centerX).append(", ").append(centerY).toString());
    }

    /**
     * Builds the four panels with a shared left margin a; the full-width panels are screenWidth
     * minus two margins wide, and the bottom panel is b wide. With the values setLayout passes on
     * a 128 by 128 screen, the footer is 98 wide and 65 tall, since 43 further pixels are kept
     * below it.
     */
    private static void initPanels(int a, int b, int c, int d, int e, int f) {
        topPanel = new Rect(a, c, screenWidth - a * 2, screenHeight);
        middlePanel = new Rect(a, d, screenWidth - a * 2, screenHeight - d);
        bottomPanel = new Rect(a, e, b, screenHeight - e);
        footerPanel = new Rect(a, f, screenWidth - a * 2, screenHeight - f - 6 - 17 - 20);
    }
}
