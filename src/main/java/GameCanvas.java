/*
 * Runs the game's screen flow and frame loop. The constructor reads descriptor properties into
 * layout, sound and soft-key settings, loads images and sprites, and restores progress from a
 * record store or a bundled file. It then shows the first menu screen and starts the loop. Each
 * paint call either draws the menu and the unlock pick strip (state 0) or updates and renders the
 * current song (state 5 or 6). Menu input arrives through handleMenuAction, handleToggle and
 * handleCommand, which turn command ids into screen ids for showScreen to rebuild the shared
 * CommandBar. saveState and loadState read and write the date, the two settings and then the save
 * data in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
    extends GameScreen
{
    /**
     * Two-frame sprite cut from left_right.png: frame 0 is the left half and frame 1 the right
     * half. It is passed as the arrow hint to the character and guitar screens, and drawPicks uses
     * it for the side toward which the strip is sliding.
     */
    public AnimatedSprite hintSprite;

    /**
     * When true, hideNotify does not pause the game.
     */
    public boolean exiting;
    /**
     * Time, taken from GameCanvas2.now plus exitDelay, after which drawMenu stops the loop while
     * the exit screen 79 is up.
     */
    public long nextTick;
    /**
     * Holds today's date at start-up; loadState overwrites it and saveState writes it first.
     */
    public DateStamp saveDate;
    public SaveData saveData;
    public RecordStoreSave scoreStore;
    /**
     * Scene of the current song, or null in menus. loadSong creates it, releaseSong stops it but
     * keeps the object so the result screens can read it, and releaseResources drops it.
     */
    public GameScene song;
    /**
     * Shared menu bar. It is null between disposeMenu and createMenu, and the menu methods return
     * early while it is null.
     */
    public CommandBar menu;
    /**
     * 0 while in menus. It is set to gameMode (5 or 6) once a song loads, and set back to 0 on the
     * pause menu and after the result screens.
     */
    public int state;
    /**
     * Set by the loading screen 86. The next menu frame turns it into needsReload, and the frame
     * after that does the load, so the loading text is drawn before the blocking load starts.
     */
    protected boolean pendingBack;
    private boolean needsReload;
    /**
     * Set by requestRefresh. On the next playing frame it ends the song and switches to the result
     * screen 99.
     */
    private boolean repaintRequested;
    /**
     * Set by enterMenu(false) so the switch to the pause menu happens at the start of the next
     * paint and not in the middle of a song update.
     */
    private boolean menuPending;
    private Image starImage;
    /**
     * Step counter shared by the menu key sequence (0 to 6) and by the debug key taps counted
     * while playing.
     */
    public int codeStep;
    /**
     * Help screen id (16 or 83) that opened the current help page; showMessage uses it as the
     * close target.
     */
    public int lastScreenId;
    /**
     * Column of the last song chosen; the story-mode song list reselects it when rebuilt.
     */
    public int selectedIndex;
    /**
     * checkWatchdog compares the times of consecutive paint calls. A gap of at least
     * watchdogTimeout milliseconds while playing counts as a stall, and watchdogStart is -1 when
     * there is no earlier sample.
     */
    public static boolean watchdogEnabled = true;
    public static int watchdogTimeout = 15000;
    public static long watchdogStart = -1L;
    public static boolean ignoreBlankMidi;
    /**
     * Mode chosen on the main menu: 5 goes through character and guitar selection to the song
     * list; 6 goes straight to the song list.
     */
    public static int gameMode;
    /**
     * Character screen (26 or 27) that led to guitar selection; the guitar screens use it as their
     * back target.
     */
    public static int lastMenuId;
    /**
     * Guitar screen id (28 to 31) last shown. Command 32 maps it to saveData.currentLevel, and the
     * story song list uses it as its back target.
     */
    public static int selectedGuitar;
    /**
     * drawPicks uses frames 0 to 6 for unlocked picks, frame 7 for locked ones and frame 8 as the
     * marker drawn over the selected pick.
     */
    public AnimatedSprite picksSprite;
    /**
     * Index 0 to 14 of the entry on the unlock screen, or -1, which hides the pick strip.
     * showScreen sets it to -1 for every screen id below 1000.
     */
    public int selectedRow;
    public boolean unlocked;
    /**
     * Pixel offset that drawPicks moves one step toward 0 each frame. This slides the strip by one
     * 17-pixel pick, and the sign gives the direction.
     */
    public int scrollOffset;

    public GameCanvas(GHero midlet)
    {
        super(midlet);
        hintSprite = null;
        exiting = false;
        nextTick = 0L;
        saveDate = null;
        saveData = null;
        scoreStore = null;
        song = null;
        menu = null;
        state = 0;
        pendingBack = false;
        needsReload = false;
        repaintRequested = false;
        menuPending = false;
        starImage = null;
        codeStep = 0;
        lastScreenId = 0;
        selectedIndex = 0;
        picksSprite = null;
        selectedRow = 0;
        unlocked = false;
        scrollOffset = 0;

        // A width or height of 0 or less from the descriptor falls back to the canvas's own size.
        int w = GameConfig.getIntProperty("HO-WIDTH");
        int h = GameConfig.getIntProperty("HO-HEIGHT");
        if(w <= 0)
            w = getWidth();
        if(h <= 0)
            h = getHeight();

        // Must run before anything below that reads GameCanvas2 screen fields, such as the
        // soft-key positions and the hint sprite position.
        GameCanvas2.setLayout(w, h);

        if(GameConfig.hasProperty("Note-Speed"))
            GameCanvas2.setNoteSpeed(GameConfig.getIntProperty("Note-Speed"));

        GameCanvas2.singleNotes = GameConfig.getFlag("Use-Single-Notes");

        GameConfig.getIntProperty("Cleanup-Threshold");
        GameScene.midiCheckTime = GameConfig.getIntProperty("MIDI-Check-Time");

        ignoreBlankMidi = GameConfig.getFlag("Ignore-Blank-MIDI-Time");
        GameConfig.useMainMenuInfo = GameConfig.getFlag("Use-MainMenu-Info");
        if(GameConfig.hasProperty("Master-Mute"))
            GameConfig.getFlag("Master-Mute");

        // Soft-key codes from the descriptor replace the defaults and are narrowed to byte.
        if(GameConfig.hasProperty("HO-LSK"))
            GameScreen.softKeyLeft = (byte)GameConfig.getIntProperty("HO-LSK");

        if(GameConfig.hasProperty("HO-RSK"))
            GameScreen.softKeyRight = (byte)GameConfig.getIntProperty("HO-RSK");

        // Sets the right key with a fixed label; applyConfig sets it again with a localized label
        // once the language strings are loaded.
        CommandBar.setRightKey("btn_ok", GameCanvas2.screenWidth - 20, GameCanvas2.screenHeight - 20, "OK");
        applyConfig();

        saveDate = DateStamp.today();
        MathUtil.logLine((new StringBuffer()).append("Meh. The date is: ").append(saveDate.year).append("-").append(saveDate.month).append("-").append(saveDate.day).toString());
        starImage = MathUtil.loadImage("star");
        MathUtil.loadImage("logo_gh");
        initMidi();
        CommandBar.setVisible(false);
        // The sheet is split into two equal halves, both added to sequence "LFT-RGT"; the sprite
        // is placed at the horizontal centre, one image height above the bottom.
        SpriteSheet sprites = new SpriteSheet("left_right.png");
        int seq = sprites.getOrAddFrame("LFT-RGT");
        sprites.addRegion(seq, 0, 0, sprites.getImageWidth() / 2, sprites.getImageHeight());
        sprites.addRegion(seq, sprites.getImageWidth() / 2, 0, sprites.getImageWidth() / 2, sprites.getImageHeight());
        hintSprite = new AnimatedSprite(sprites, GameCanvas2.centerX, GameCanvas2.screenHeight - sprites.getImageHeight());
        sprites = new SpriteSheet();
        // The arrows sheet is optional. If it does not load, arrowSprite is not set here, and
        // drawPicks skips the arrows whenever arrowSprite is null.
        if(sprites.loadImage("arrows.png"))
        {
            seq = sprites.getOrAddFrame("A");
            sprites.addRegion(seq, 0, 0, sprites.getImageWidth() / 2, sprites.getImageHeight());
            sprites.addRegion(seq, sprites.getImageWidth() / 2, 0, sprites.getImageWidth() / 2, sprites.getImageHeight());
            CommandBar.arrowSprite = new AnimatedSprite(sprites);
        }
        saveData = new SaveData();
        loadFont(GameCanvas2.fontFile, GameCanvas2.assetIndex);
        // Splash image names pair index by index with background colours, so both arrays must keep
        // the same length.
        startSplash(new String[] {
            "handsonlogo", "logo_av", "logo_mw", "bg_generic"
        }, new int[] {
            0, 0xffffff, 0xffffff, 0xc6c3af
        });
        Label.loadMarker("arrow");
        // The menu must exist before showScreen, which does nothing while menu is null.
        createMenu();
        scoreStore = new RecordStoreSave("GHERORECS", this);
        // Stored records, if any, restore the state. Otherwise the bundled /local.txt seeds the
        // save data and is written to the store at once, but only if it loads.
        if(scoreStore.hasRecords())
            scoreStore.readState();
        else
            if(saveData.load("/local.txt"))
                scoreStore.save();
        // Screen 1 asks the opening question; its answers are commands 2 and 3, which switch sound
        // on or off and then open the main menu 4.
        showScreen(1);
        // Runs after showScreen, so selectedRow ends at -1 and the pick strip stays hidden on the
        // first screen.
        initPicks();
        startRunning();
    }

    /**
     * Loads the language resources first, because the key labels and the more-games settings read
     * localized strings and the current langIndex.
     */
    private static void applyConfig()
    {
        GameScreen.locales[0].substring(0, 2);
        GameScreen.loadResources("/language", -1);
        CommandBar.setLeftKey("btn_ok", 0, GameCanvas2.screenHeight - 20, GameScreen.getString(8));
        CommandBar.setRightKey("btn_ok", GameCanvas2.screenWidth - 20, GameCanvas2.screenHeight - 20, GameScreen.getString(15));
        CommandBar.setCenterKey("btn_ok", GameCanvas2.screenWidth - 20, GameCanvas2.screenHeight - 20, GameScreen.getString(15));
        GameConfig.moreGamesLabel = readLabel();
        GameConfig.moreGamesUrl = readUrl();
        // Each buy flag needs both HO-BuySetup and a URL for the current locale; see
        // buySetupAllows.
        GameConfig.buyInMenu = buySetupAllows(true);
        GameConfig.buyOnExit = buySetupAllows(false);
    }

    /**
     * Reads "HO-Label-" plus the current locale code. A missing or empty value falls back to
     * string 128, and any other result is cut to at most 16 characters.
     */
    private static String readLabel()
    {
        String s = (new StringBuffer()).append("HO-Label-").append(GameScreen.locales[GameScreen.langIndex]).toString();
        s = GameConfig.getString(s);
        if(s == null || s.length() == 0)
            return GameScreen.getString(128);
        if(s.indexOf("\\u") >= 0)
        {
            // decode backslash-u hex escapes written in the descriptor
            StringBuffer sb = new StringBuffer(s);
            int start = 0;
            char hex[] = new char[4];
            do
            {
                if(sb.charAt(start++) == '\\' && sb.charAt(start) == 'u')
                {
                    sb.getChars(start + 1, start + 5, hex, 0);
                    sb.setCharAt(start - 1, (char)Integer.parseInt(new String(hex), 16));
                    sb.delete(start, start + 5);
                }
            } while(start < sb.length());
            s = sb.toString();
            int max = s.length();
            // Cuts the label to at most 16 characters; shorter labels are kept whole.
            return s.substring(0, max >= 16 ? 16 : max);
        } else
        {
            int max = s.length();
            return s.substring(0, max >= 16 ? 16 : max);
        }
    }

    /**
     * An empty value is turned into null, so callers only test moreGamesUrl for null.
     */
    private static String readUrl()
    {
        String s = (new StringBuffer()).append("HO-URL-").append(GameScreen.locales[GameScreen.langIndex]).toString();
        s = GameConfig.getString(s);
        if(s == null || s.length() == 0)
            return null;
        else
            return s;
    }

    /**
     * Returns true only when HO-BuySetup and the locale URL are both non-empty and the setup text
     * contains "menu" (mainFlag true) or "exit" (mainFlag false). Example: "menu,exit" makes both
     * buyInMenu and buyOnExit true.
     */
    private static boolean buySetupAllows(boolean mainFlag)
    {
        String s = GameConfig.getString("HO-BuySetup");
        String url = GameConfig.getString((new StringBuffer()).append("HO-URL-").append(GameScreen.locales[GameScreen.langIndex]).toString());
        if(s == null || s.length() == 0)
            return false;
        if(url == null || url.length() == 0)
            return false;
        if(mainFlag)
        {
            if(s.indexOf("menu") > -1)
                return true;
        } else
        if(s.indexOf("exit") > -1)
            return true;
        return false;
    }

    private void createMenu()
    {
        menu = new CommandBar(this, this, GameCanvas2.topPanel);
        menu.setIcon(GameCanvas2.menuFontFile, 8);
        menu.setMargins(GameCanvas2.menuTitleHeight, GameCanvas2.menuTitleY);
        // Menu content is limited to 28 pixels above the bottom edge.
        menu.maxY = GameCanvas2.screenHeight - 28;
    }

    /**
     * Empties the menu and drops it before garbage collection, so its memory can be reclaimed
     * before a song scene is built.
     */
    private void disposeMenu()
    {
        if(menu != null)
        {
            menu.clearItems();
            menu = null;
            System.gc();
        }
    }

    private static void initMidi()
    {
        Sound.configure("/", "audio/midi", ".mid");
        // When sound setup fails, -1 is stored in all three CommandBar sound ids.
        if(!Sound.init())
        {
            CommandBar.soundMove = -1;
            CommandBar.soundConfirm = -1;
            CommandBar.soundAlt = -1;
        }
    }

    /**
     * A positive HO-WATCHDOG value turns the watchdog on with that many milliseconds as the
     * timeout; 0 or less keeps the current values.
     */
    public static void enableWatchdog()
    {
        int i = GameConfig.getIntProperty("HO-WATCHDOG");
        if(i > 0)
        {
            watchdogEnabled = true;
            watchdogTimeout = i;
        }
    }

    /**
     * Called at the start of every paint. Example with a 15000 ms timeout: a paint at 1000
     * followed by one at 17000 gives a 16000 ms gap while playing, so the stall message is shown,
     * pauseGame returns to the pause menu and resumeGame clears idle so the menu keeps drawing.
     */
    private void checkWatchdog()
    {
        if(!watchdogEnabled)
            return;
        long now = System.currentTimeMillis();
        // Gaps are only measured while a song is playing; in menus only the time is recorded.
        if(watchdogStart >= 0L && state > 0)
        {
            if(now - watchdogStart >= (long)watchdogTimeout && state > 0)
            {
                song.showMessage(GameScreen.getString(73));
                pauseGame();
                resumeGame();
            }
            // Set after the pause as well, so the next gap is measured from this frame.
            watchdogStart = now;
        } else
        {
            watchdogStart = now;
        }
    }

    public static void resetWatchdog()
    {
        watchdogStart = -1L;
    }

    /**
     * Order per frame: watchdog check, early exit when stopped or idle, any deferred return to the
     * menu, clip, splash, and then either the song or the menu.
     */
    public final void paint(Graphics graphics)
    {
        checkWatchdog();
        if(!running || idle)
            return;
        // Deferred enterMenu(true) requested from tickSong by the left soft key.
        if(menuPending)
        {
            menuPending = false;
            enterMenu(true);
        }
        this.graphics = graphics;
        this.graphics.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        // While the splash sequence runs, nothing else is drawn.
        if(updateSplash((resourceData != null)))
            return;
        if(state > 0)
        {
            // A requested refresh ends the song and goes to the result screen 99 through
            // resetMenuFrame.
            if(repaintRequested)
            {
                resetWatchdog();
                resetMenuFrame(true);
                repaintRequested = false;
            } else
            if(repaintRequested)
            {
                resetMenuFrame(true);
                repaintRequested = false;
            } else
            {
                tickSong();
                handleCheatKeys();
            }
        } else
        {
            // Load sequence: screen 86 sets pendingBack; the next frame draws its text and sets
            // needsReload; the frame after that calls reloadSong.
            handleCheatKeys();
            drawMenu();
            drawPicks();
            if(needsReload)
            {
                resetWatchdog();
                reloadSong();
                needsReload = false;
            } else
            if(pendingBack)
            {
                resetWatchdog();
                needsReload = true;
                pendingBack = false;
            }
        }
    }

    /**
     * In menus with cheats enabled, taps of 8, 6, 7, 5, 3, 0 and 9, in that order, advance
     * codeStep. Steps 2 and 4 and the final tap call resetProgress with 0, 1 and 2, and the final
     * tap also saves. Only one key is tested per frame, and a key out of order leaves codeStep
     * unchanged.
     */
    private void handleCheatKeys()
    {
        if(state == 0)
        {
            // key sequence entered in the menus that resets progress in steps
            if(GameCanvas2.cheatsEnabled)
                if(consumeKeyTap(8))
                {
                    if(codeStep == 0)
                        codeStep = 1;
                } else if(consumeKeyTap(6))
                {
                    if(codeStep == 1)
                    {
                        codeStep = 2;
                        saveData.resetProgress(0);
                    }
                } else if(consumeKeyTap(7))
                {
                    if(codeStep == 2)
                        codeStep = 3;
                } else if(consumeKeyTap(5))
                {
                    if(codeStep == 3)
                    {
                        codeStep = 4;
                        saveData.resetProgress(1);
                    }
                } else if(consumeKeyTap(3))
                {
                    if(codeStep == 4)
                        codeStep = 5;
                } else if(consumeKeyTap(0))
                {
                    if(codeStep == 5)
                        codeStep = 6;
                } else if(consumeKeyTap(9))
                    if(codeStep == 6)
                    {
                        saveData.resetProgress(2);
                        codeStep = 0;
                        scoreStore.save();
                    }
        } else
        if(GameCanvas2.debugKeysEnabled && consumeKeyTap(11))
        {
            // three taps end the running song
            codeStep++;
            // codeStep returns to 0 after ending the song.
            if(codeStep > 2)
            {
                song.endGame();
                codeStep = 0;
            }
        }
    }

    /**
     * Both key handlers call CommandBar.resetRedraw before handing the key to the base class.
     */
    public final void keyPressed(int keyCode)
    {
        CommandBar.resetRedraw();
        super.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode)
    {
        CommandBar.resetRedraw();
        super.keyReleased(keyCode);
    }

    /**
     * One frame of play: update, then render. The left soft key asks for the pause menu through
     * enterMenu(false), which draws the banner now and defers the teardown to the next paint.
     */
    private void tickSong()
    {
        if(song == null)
            return;
        song.update(this);
        song.render(this);
        if(consumeSoftLeft())
            enterMenu(false);
    }

    /**
     * Loads the chosen song without a saved stream.
     */
    private void reloadSong()
    {
        loadSong((DataInputStream)null);
    }

    /**
     * Only modes 5 and 6 load anything; any other gameMode leaves the state unchanged. The menu is
     * disposed before the scene is built. A non-zero result from load starts play; zero rebuilds
     * the menu and shows error screen 100.
     */
    private void loadSong(DataInputStream stream)
    {
        switch(gameMode)
        {
        case 5:
        case 6:
            disposeMenu();
            song = new GameScene();
            needsReload = false;
            if(song.load(saveData, stream) != 0)
                state = gameMode;
            else
            {
                resetMenuFrame(false);
                showScreen(100);
            }
            return;
        }
    }

    public final void requestRefresh()
    {
        repaintRequested = true;
    }

    private void reopenMenu()
    {
        enterMenu(true);
    }

    /**
     * immediate=true stops and drops the song, rebuilds the menu and opens the pause menu 82 with
     * state 0. immediate=false only draws the banner and sets menuPending for the next paint.
     */
    private void enterMenu(boolean immediate)
    {
        if(immediate)
        {
            menuPending = false;
            repaintRequested = false;
            releaseSong(true);
            releaseResources();
            createMenu();
            showScreen(82);
            state = 0;
        } else
        {
            drawBackground();
            menuPending = true;
        }
    }

    /**
     * Does nothing until resourceData is set. The bar's top edge is half a font height above
     * centerY and it is two font heights tall: font height 12 with centerY 80 gives y 74 and
     * height 24.
     */
    public final void drawBackground()
    {
        if(resourceData != null)
        {
            fillRect(0, 0, GameCanvas2.centerY - (getFontHeight() >> 1), GameCanvas2.screenWidth, getFontHeight() << 1);
            drawText(GameScreen.getString(73), GameCanvas2.centerY);
        }
    }

    /**
     * Stops the song but keeps the scene, so screens 99 and 98 can still read its rating and
     * results; screen 98 drops it after drawing.
     */
    private void resetMenuFrame(boolean showResult)
    {
        releaseSong(true);
        createMenu();
        if(showResult)
            showScreen(99);
    }

    /**
     * The scene object is kept; releaseResources is what clears song.
     */
    public final void releaseSong(boolean playBack)
    {
        if(song != null)
        {
            song.stopSong(playBack);
            song.releaseTrack();
        }
    }

    private void releaseResources()
    {
        song = null;
        System.gc();
    }

    public final void hideNotify()
    {
        // Pauses on hide only when the pauseOnHide setting allows it and the game is not exiting.
        if(GameConfig.pauseOnHide && !exiting)
            pauseGame();
    }

    public final void showNotify()
    {
        if(idle)
            resumeGame();
    }

    /**
     * idle makes paint return at once, and clearing the keys discards presses made while paused.
     * When a song is playing, the pause menu 82 opens now, so resuming shows the menu instead of
     * the song.
     */
    public final void pauseGame()
    {
        resetWatchdog();
        idle = true;
        clearKeys();
        if(state > 0)
        {
            reopenMenu();
            return;
        } else
        {
            return;
        }
    }

    public final void resumeGame()
    {
        CommandBar.resetRedraw();
        idle = false;
    }

    /**
     * Row 13 sets sound and row 14 sets vibration. Each change is saved at once, and switching
     * vibration on triggers one vibration.
     */
    public final void handleToggle(Label toggle)
    {
        if(menu == null || toggle == null)
            return;
        switch(toggle.row)
        {
        case 13:
            GameCanvas2.soundEnabled = toggle.highlighted;
            scoreStore.save();
            CommandBar.setVisible(GameCanvas2.soundEnabled);
            break;

        case 14:
            GameCanvas2.vibrationEnabled = toggle.highlighted;
            scoreStore.save();
            if(GameCanvas2.vibrationEnabled)
                Sound.vibrate();
            break;
        }
    }

    /**
     * Row 0 marks a song item. addSongItem stored the tier in groupIndex and the track in
     * itemIndex; a groupIndex of -1 returns to the main menu. Every other row is treated as a
     * command id.
     */
    public final void handleMenuAction(Label item)
    {
        if(menu == null || item == null)
            return;
        switch(item.row)
        {
        case 0:
            int track = item.groupIndex;
            if(track == -1)
            {
                showScreen(4);
                return;
            }
            saveData.currentTrack = track;
            saveData.currentGroup = item.itemIndex;
            selectedIndex = item.column;
            playSelectedItem();
            return;
        }
        handleCommand(item.row);
    }

    public final void handleCommand(int nextScreen)
    {
        if(menu == null)
            return;
        // Most commands are screen ids passed straight to showScreen; the cases below change
        // settings first or remap the target.
        int screenToShow = nextScreen;
        switch(screenToShow)
        {
        case -1: 
            return;

        // Commands 2 and 3 answer the opening question on screen 1.
        case 2:
            GameCanvas2.soundEnabled = true;
            screenToShow = 4;
            CommandBar.setVisible(GameCanvas2.soundEnabled);
            break;

        case 3:
            GameCanvas2.soundEnabled = false;
            screenToShow = 4;
            CommandBar.setVisible(GameCanvas2.soundEnabled);
            break;

        // Stores the mode; showScreen(5 or 6) then shows the difficulty menu.
        case 5:
        case 6:
            gameMode = screenToShow;
            break;

        // Commands 9, 10 and 11 set difficulty 0, 1 and 2. Mode 5 then goes to character screen 26
        // and mode 6 to the song list 32; for example, 10 in mode 6 sets difficulty 1 and shows
        // screen 32.
        case 9:
        case 10:
        case 11:
            if(screenToShow == 11)
                saveData.difficulty = 2;
            else
            if(screenToShow == 10)
                saveData.difficulty = 1;
            else
                saveData.difficulty = 0;
            switch(gameMode)
            {
            case 5:
                screenToShow = 26;
                break;

            case 6:
                screenToShow = 32;
                break;
            }
            break;

        // Stops the loop without a platform request.
        case 21:
            GHero.pendingPlatformRequest = false;
            running = false;
            return;

        // Pause-menu item that starts the chosen song again through the loading screen.
        case 23:
            playSelectedItem();
            try
            {
                Thread.sleep(200L);
            }
            catch(Exception e) { }
            return;

        // Syncs the store but keeps the sound setting that was current before the sync, then
        // returns to options 12.
        case 24:
            boolean savedSound = GameCanvas2.soundEnabled;
            scoreStore.sync();
            GameCanvas2.soundEnabled = savedSound;
            CommandBar.setVisible(GameCanvas2.soundEnabled);
            screenToShow = 12;
            break;

        // Maps the guitar screen to a level: 28 gives 0, 29 gives 1, 30 gives 2 and 31 gives 3.
        case 32:
            if(selectedGuitar == 31)
                saveData.currentLevel = 3;
            else
            if(selectedGuitar == 30)
                saveData.currentLevel = 2;
            else
            if(selectedGuitar == 29)
                saveData.currentLevel = 1;
            else
                saveData.currentLevel = 0;
            break;

        // Stops the loop and asks for the platform request only when a more-games URL exists.
        case 81:
            if(GameConfig.moreGamesUrl != null)
                GHero.pendingPlatformRequest = true;
            running = false;
            return;

        default:
            break;
        }
        showScreen(screenToShow);
    }

    /**
     * Only tiers below 3 open the loading screen 86, which starts the pendingBack and needsReload
     * sequence.
     */
    private void playSelectedItem()
    {
        MathUtil.logLine((new StringBuffer()).append("ITEM SELECTED (PLAY): ").append(saveData.currentTrack).append(", ").append(saveData.currentGroup).toString());
        if(saveData.currentTrack < 3)
            showScreen(86);
        CommandBar.resetRedraw();
        drawMenu();
    }

    /**
     * Rebuilds the menu for a screen id. Ids of 1000 and above open the unlock gallery; other ids
     * reset selectedRow to hide the pick strip. Cases that end with break fall through to
     * selectFirst; cases that return keep their own selection.
     */
    private void showScreen(int screenId)
    {
        CommandBar.resetRedraw();
        if(menu == null)
            return;
        CommandBar.setAnimating(false);
        CommandBar.setActive(true);
        if(screenId >= 1000)
        {
            CommandBar.setVisible(false);
            showUnlock(screenId, 4);
            return;
        }
        selectedRow = -1;
        menu.selectPanel(GameCanvas2.middlePanel, true);
        switch(screenId)
        {
        case 1:
            CommandBar.setVisible(false);
            menu.selectPanel(GameCanvas2.topPanel);
            menu.startScreen(screenId, null, "bg_generic");
            menu.addText(GameScreen.getString(27));
            menu.addItem(GameScreen.getString(6), 2);
            menu.addItem(GameScreen.getString(7), 3);
            break;

        case 4:
            menu.selectPanel(GameCanvas2.topPanel, GameConfig.useMainMenuInfo);
            menu.startScreen(screenId, null, "bg_generic");
            menu.addItem(GameScreen.getString(17), 5);
            menu.addItem(GameScreen.getString(18), 6);
            menu.addItem(GameScreen.getString(40), 1000);
            menu.addItem(GameScreen.getString(21), 12);
            if(GameConfig.useMainMenuInfo)
            {
                menu.addItem(GameScreen.getString(22), 16);
                menu.addItem(GameScreen.getString(26), 17);
            }
            if(GameConfig.buyInMenu)
                menu.addItem(GameConfig.moreGamesLabel, 80);
            menu.addItem(GameScreen.getString(16), 19);
            break;

        case 100:
            menu.startScreen(screenId, GameScreen.getString(87), "bg_generic");
            CommandBar.setActive(false);
            CommandBar.setScreenId(4);
            break;

        case 5:
        case 6:
            menu.startScreen(screenId, GameScreen.getString(127), "bg_generic");
            menu.addItem(GameScreen.getString(46), 9);
            menu.addItem(GameScreen.getString(47), 10);
            menu.addItem(GameScreen.getString(48), 11);
            menu.selectFirst();
            CommandBar.setScreenId(4);
            break;

        case 12:
            menu.startScreen(screenId, GameScreen.getString(21), "bg_generic");
            menu.addToggle(GameScreen.getString(30), 13, GameCanvas2.soundEnabled);
            menu.addToggle(GameScreen.getString(31), 14, GameCanvas2.vibrationEnabled);
            menu.addItem(GameScreen.getString(28), 15);
            if(!GameConfig.useMainMenuInfo)
            {
                menu.addItem(GameScreen.getString(22), 16);
                menu.addItem(GameScreen.getString(26), 17);
            }
            CommandBar.setScreenId(4);
            break;

        case 15:
            menu.selectPanel(GameCanvas2.bottomPanel);
            menu.startScreen(screenId, GameScreen.getString(28));
            menu.addText(GameScreen.getString(32));
            menu.addItem(GameScreen.getString(6), 24);
            menu.addItem(GameScreen.getString(7), 12);
            menu.show();
            CommandBar.setScreenId(12);
            return;

        // Help menu opened from the main or options menu (16) or from the pause menu (83). Its
        // back target is 4 or 12 depending on useMainMenuInfo, or 82 when opened from the pause
        // menu.
        case 16:
        case 83:
            lastScreenId = screenId;
            int cmd;
            if(GameConfig.useMainMenuInfo)
                cmd = 4;
            else
                cmd = 12;
            if(screenId == 83)
                cmd = 82;
            menu.startScreen(screenId, GameScreen.getString(22), "bg_generic");
            menu.addItem(GameScreen.getString(23), 52);
            menu.addItem(GameScreen.getString(24), 53);
            menu.addItem(GameScreen.getString(25), 54);
            if(GameConfig.buyInMenu || GameConfig.buyOnExit)
                menu.addItem(GameConfig.moreGamesLabel, 55);
            CommandBar.setScreenId(cmd);
            break;

        case 17:
            int closeCmd;
            if(GameConfig.useMainMenuInfo)
                closeCmd = 4;
            else
                closeCmd = 12;
            menu.selectPanel(GameCanvas2.bottomPanel, true);
            // The about text joins the MIDlet-Name and MIDlet-Version descriptor values with
            // strings 0 and 1.
            menu.startScreen(screenId, GameScreen.getString(26), (new StringBuffer()).append(GameConfig.getString("MIDlet-Name")).append("\n").append(GameConfig.getString("MIDlet-Version")).append("\n\n").append(GameScreen.getString(0)).append(GameScreen.getString(1)).toString(), "bg_generic", closeCmd);
            CommandBar.setScreenId(closeCmd);
            CommandBar.setActive(false);
            break;

        case 19:
            menu.selectPanel(GameCanvas2.topPanel);
            menu.startScreen(screenId, null, "bg_generic");
            menu.addText(GameScreen.getString(34));
            menu.addItem(GameScreen.getString(6), 79);
            menu.addItem(GameScreen.getString(7), 4);
            menu.show();
            return;

        // Character screens 26 and 27 link to each other as previous and next, lead on to guitar
        // screen 28 and record 0 or 1 in saveData.lastIndex.
        case 26:
            menu.startCharacter(screenId, "Judy", MathUtil.loadImage("char1_bg"), hintSprite, 27, 27, gameMode, 28);
            lastMenuId = screenId;
            saveData.lastIndex = 0;
            CommandBar.setAnimating(false);
            CommandBar.setActive(true);
            CommandBar.setScreenId(gameMode);
            break;

        case 27:
            menu.startCharacter(screenId, "Axel", MathUtil.loadImage("char2_bg"), hintSprite, 26, 26, gameMode, 28);
            lastMenuId = screenId;
            saveData.lastIndex = 1;
            CommandBar.setAnimating(false);
            CommandBar.setActive(true);
            CommandBar.setScreenId(gameMode);
            break;

        case 28:
        case 29:
        case 30:
        case 31:
            showGuitarSelect(screenId);
            break;

        // Song list. In mode 5 it shows the total points and passes the difficulty as lockLevel;
        // in mode 6 lockLevel stays -1.
        case 32:
            CommandBar.setActive(true);
            int lockLevel = -1;
            menu.selectPanel(GameCanvas2.bottomPanel, true);
            menu.startScreen(32, GameScreen.getString(37), "bg_generic");
            if(gameMode == 5)
            {
                int starCount = saveData.getTotalPoints();
                menu.addInfo((new StringBuffer()).append(GameScreen.getString(38)).append(": ").append(starCount).toString(), 0);
                lockLevel = saveData.difficulty;
            }
            buildSongList(lockLevel);
            return;

        case 52:
            showMessage(screenId, GameScreen.getString(23), GameScreen.getString(135));
            break;

        case 53:
            showMessage(screenId, GameScreen.getString(24), GameScreen.getString(136));
            break;

        case 54:
            String tutorial =
                (new StringBuffer()).append(GameScreen.getString(138)).append("\n\n").toString() +
                (new StringBuffer()).append(GameScreen.getString(139)).append("\n\n").toString() +
                (new StringBuffer()).append(GameScreen.getString(140)).append("\n\n").toString() +
                (new StringBuffer()).append(GameScreen.getString(141)).append("\n\n").toString() +
                (new StringBuffer()).append(GameScreen.getString(142)).append("\n\n").toString();
            showMessage(screenId, GameScreen.getString(25), tutorial);
            break;

        case 55:
            showMessage(screenId, GameConfig.moreGamesLabel, GameScreen.getString(137));
            break;

        // Exit screen. Setting ready makes drawMenu clear the screen, draw the exit text and stop
        // the loop once nextTick has passed.
        case 79:
            CommandBar.setVisible(false);
            menu.selectPanel(new Rect(0, 5, GameCanvas2.screenWidth, GameCanvas2.screenHeight - 5));
            menu.startScreen(screenId, null, "handsonlogo");
            menu.addLine(GameScreen.getString(4), 1, -1);
            menu.show();
            CommandBar.setActive(false);
            super.ready = true;
            nextTick = GameCanvas2.now + GameCanvas2.exitDelay;
            break;

        case 80:
            menu.selectPanel(GameCanvas2.topPanel);
            menu.startScreen(screenId, null, "bg_generic");
            menu.addText((new StringBuffer()).append(GameScreen.getString(45)).append(" ").append(GameScreen.getString(44)).toString());
            menu.addItem(GameScreen.getString(6), 81);
            menu.addItem(GameScreen.getString(7), 4);
            menu.show();
            return;

        case 82:
            menu.selectPanel(GameCanvas2.topPanel);
            menu.startScreen(screenId, GameScreen.getString(74), "bg_generic");
            menu.addItem(GameScreen.getString(79), 23);
            menu.addText((new StringBuffer()).append("(").append(GameScreen.getString(123)).append(")").toString());
            menu.addToggle(GameScreen.getString(30), 13, GameCanvas2.soundEnabled);
            menu.addToggle(GameScreen.getString(31), 14, GameCanvas2.vibrationEnabled);
            menu.addItem(GameScreen.getString(22), 83);
            menu.addItem(GameScreen.getString(12), 84);
            break;

        case 84:
            menu.selectPanel(GameCanvas2.topPanel);
            menu.startScreen(screenId, null, "bg_generic");
            menu.addText(GameScreen.getString(33));
            menu.addItem(GameScreen.getString(6), 32);
            menu.addItem(GameScreen.getString(7), 82);
            menu.show();
            return;

        // Keeps the id of the current screen and sets pendingBack to start the deferred load.
        case 86:
            menu.selectPanel(GameCanvas2.topPanel);
            menu.startScreen(menu.getSelectedId(), null, "bg_generic");
            menu.addText(GameScreen.getString(73));
            CommandBar.setActive(false);
            menu.show();
            pendingBack = true;
            return;

        // Draws the results with screen 32 as the next target, then drops the scene.
        case 98:
            menu.selectPanel(GameCanvas2.bottomPanel, true);
            song.drawResult(menu, "bg_generic", starImage, screenId, 32);
            releaseResources();
            return;

        // A rating of 0 goes straight to the results. Mode 5 otherwise records the score and
        // rating, gathers unlock text and saves; if there is unlock text, it is shown first and
        // closes to 98. state is 0 on every path.
        case 99:
            boolean failed = false;
            if(song.getRating() == 0)
                failed = true;
            if(failed)
            {
                showScreen(98);
            } else
            if(gameMode == 5)
            {
                saveData.updateProgress(GameScene.score, song.getRating());
                String unlockText = saveData.collectNewUnlocks(GameScene.score, GameScene.bestStreak, GameScene.getAccuracy());
                scoreStore.save();
                if(unlockText == null)
                    showScreen(98);
                else
                {
                    menu.selectPanel(GameCanvas2.bottomPanel, true);
                    menu.startScreen(screenId, GameScreen.getString(40), (new StringBuffer()).append(unlockText).append("\n").toString(), "bg_generic", 98);
                }
            } else
            {
                showScreen(98);
            }
            state = 0;
            return;

        default:
            break;
        }
        menu.selectFirst();
    }

    /**
     * Text page that closes back to the help screen recorded in lastScreenId.
     */
    private void showMessage(int screenId, String title, String text)
    {
        menu.selectPanel(GameCanvas2.bottomPanel, true);
        menu.startScreen(screenId, title, text, "bg_generic", -1);
        CommandBar.setScreenId(lastScreenId);
        CommandBar.setActive(false);
    }

    /**
     * Tiers 0 to 2 are listed up to the count from countCompleted, using countUnlocked tracks
     * each; tiers 3 and above are always listed with all entries. Example: countCompleted returns
     * 1, so tiers 0 and 1 appear and tier 2 does not.
     */
    private void buildSongList(int lockLevel)
    {
        int flags = 0;
        int tiersToCheck = saveData.countCompleted(lockLevel);
        for(int tier = 0; tier < saveData.stringCount; tier++)
        {
            boolean categoryAllowed = false;
            if(tier < 3)
            {
                if(tier <= tiersToCheck)
                    categoryAllowed = true;
            } else
            {
                categoryAllowed = true;
            }
            if(!categoryAllowed)
                continue;
            int trackLimit = 0;
            if(tier < 3)
                trackLimit = saveData.countUnlocked(tier, lockLevel);
            else
                trackLimit = saveData.countEntries(tier);
            for(int track = 0; track < trackLimit; track++)
                addSongItem(saveData.getProgress(tier, track, lockLevel), tier, track, flags);

        }

        // Mode 6 selects the first song. Mode 5 reselects the last column and goes back to the
        // guitar screen.
        if(gameMode == 6)
        {
            CommandBar.setScreenId(6);
            menu.selectFirst();
        } else
        {
            CommandBar.setScreenId(selectedGuitar);
            menu.selectItem(selectedIndex);
        }
    }

    /**
     * The text argument is the item command; buildSongList passes 0, so every song item has row 0
     * for handleMenuAction. In mode 5 a positive progress value gives a tiled item with the star
     * and the value as text; otherwise a plain item is added. An index of -1 means no item was
     * added.
     */
    private void addSongItem(int progressValue, int tier, int track, int text)
    {
        int index = 0;
        boolean useDefault = false;
        if(gameMode == 5)
        {
            if(progressValue > 0)
                index = menu.addTiled(saveData.describe(tier, track), starImage, saveData.getTarget(tier, track, saveData.difficulty), text, true, true, Integer.toString(progressValue));
            else
                useDefault = true;
        } else
        {
            useDefault = true;
        }
        if(useDefault)
            index = menu.addItem(saveData.describe(tier, track), text, 0, 0, true, true);
        if(index != -1)
        {
            menu.items[index].groupIndex = tier;
            menu.items[index].itemIndex = track;
        }
    }

    private void showGuitarSelect(int screenId)
    {
        String leftLabel = null;
        String rightLabel = null;
        Image preview = null;
        String assetName = "guitar1_bg";
        int rowToSelect = -1;
        int prevScreen = 31;
        int nextScreen = 29;
        int screenOnReturn = 32;
        // The four guitar screens form a cycle: 28, 29, 30, 31 and back to 28. Screen 28 needs no
        // unlock; screens 29 to 31 check areAllUnlocked for rows 0 to 2.
        switch(screenId)
        {
        case 29:
            assetName = "guitar2_bg";
            prevScreen = 28;
            nextScreen = 30;
            rowToSelect = 0;
            break;

        case 30:
            assetName = "guitar3_bg";
            prevScreen = 29;
            nextScreen = 31;
            rowToSelect = 1;
            break;

        case 31:
            assetName = "guitar4_bg";
            prevScreen = 30;
            nextScreen = 28;
            rowToSelect = 2;
            break;
        }
        if(rowToSelect != -1 && !saveData.areAllUnlocked(rowToSelect))
        {
            leftLabel = "locked";
            // A locked guitar confirms back to its own screen instead of the song list 32.
            screenOnReturn = screenId;
        }
        switch(screenId)
        {
        case 28:
            rightLabel = "Les Paul";
            break;

        case 29:
            rightLabel = "Flying V";
            break;

        case 30:
            rightLabel = "SG";
            break;

        case 31:
            rightLabel = "Double Neck";
            break;
        }
        if(leftLabel != null)
        {
            // locked guitar: draw the picture on a wider backdrop with a caption
            Image background = MathUtil.loadImage(assetName);
            // The preview is twice as wide as the picture, which is drawn in its middle half: a
            // 60-pixel picture gives a 120-pixel preview with the picture from x 30 to 90. String
            // 132 is drawn at the centre.
            preview = Image.createImage(background.getWidth() << 1, background.getHeight());
            Graphics g = preview.getGraphics();
            g.setColor(0xc6c3af);
            g.setClip(0, 0, preview.getWidth(), preview.getHeight());
            g.fillRect(0, 0, preview.getWidth(), preview.getHeight());
            g.drawImage(background, background.getWidth() >> 1, 0, 0);
            if(super.font != null)
                TextFont.fontData.drawCentered(g, GameScreen.getString(132), preview.getWidth() >> 1, preview.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
        } else
        {
            preview = MathUtil.loadImage(assetName);
        }
        selectedGuitar = screenId;
        if(screenOnReturn == 32)
            CommandBar.setVisible(true);
        else
            CommandBar.setVisible(false);
        menu.startCharacter(screenId, rightLabel, preview, hintSprite, prevScreen, nextScreen, lastMenuId, screenOnReturn);
        CommandBar.setAnimating(false);
        CommandBar.setActive(true);
        // The back target is the character screen that led here.
        CommandBar.setScreenId(lastMenuId);
    }

    /**
     * Updates the menu every frame. In exit mode (ready) it also clears the screen, draws the exit
     * text, handles both soft keys when buyOnExit is set and stops the loop once nextTick has
     * passed.
     */
    private void drawMenu()
    {
        if(menu == null)
            return;
        if(super.ready)
        {
            fillRect(0, 0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
            CommandBar.resetRedraw();
        }
        menu.update();
        if(super.ready)
        {
            drawTextBlock(GameScreen.getString(80), GameCanvas2.centerX, GameCanvas2.screenHeight - MathUtil.fixedMul(getFontHeight(), 163840), 1);
            if(GameConfig.buyOnExit)
            {
                drawTextBlock(GameConfig.moreGamesLabel, 0, GameCanvas2.screenHeight - getFontHeight(), 0);
                drawTextBlock(GameScreen.getString(16), GameCanvas2.screenWidth, GameCanvas2.screenHeight - getFontHeight(), 2);
                if(consumeSoftLeft())
                {
                    if(GameConfig.moreGamesUrl != null)
                        GHero.pendingPlatformRequest = true;
                    running = false;
                } else
                if(consumeSoftRight())
                {
                    GHero.pendingPlatformRequest = false;
                    running = false;
                }
            }
            if(GameCanvas2.now > nextTick)
            {
                GHero.pendingPlatformRequest = false;
                running = false;
            }
        }
    }

    /**
     * Layout: short year, byte month, byte day, boolean sound, boolean vibration, then the save
     * data; loadState reads the same order. flag true turns both settings off in GameCanvas2
     * itself before writing them. An IOException ends the write silently.
     */
    public final void saveState(DataOutputStream outputstream, boolean flag)
    {
        if(outputstream == null)
            return;
        try
        {
            outputstream.writeShort(saveDate.year);
            outputstream.writeByte(saveDate.month);
            outputstream.writeByte(saveDate.day);
            if(flag)
            {
                GameCanvas2.soundEnabled = false;
                GameCanvas2.vibrationEnabled = false;
            }
            outputstream.writeBoolean(GameCanvas2.soundEnabled);
            outputstream.writeBoolean(GameCanvas2.vibrationEnabled);
            saveData.save(outputstream, flag);
        }
        catch(IOException e)
        {
            return;
        }
    }

    /**
     * Reads in the order saveState writes. On an IOException, the fields read before the failure
     * keep their new values.
     */
    public final void loadState(DataInputStream inputstream)
    {
        if(inputstream == null)
            return;
        try
        {
            saveDate.year = inputstream.readShort();
            saveDate.month = inputstream.readByte();
            saveDate.day = inputstream.readByte();
            GameCanvas2.soundEnabled = inputstream.readBoolean();
            GameCanvas2.vibrationEnabled = inputstream.readBoolean();
            saveData.restore(inputstream);
            CommandBar.setVisible(GameCanvas2.soundEnabled);
        }
        catch(IOException e)
        {
            return;
        }
    }

    private void initPicks()
    {
        picksSprite = new AnimatedSprite(SpriteSheet.createSheet("picks", "GPICKS", 9, 1, 0, 0, 17, 17));
        selectedRow = -1;
    }

    /**
     * Ids 1000 to 1014 map to rows 0 to 14. Previous and next ids come from MathUtil.wrap over
     * that range. A locked entry gets string 75 as a prefix, with a space added on screens
     * narrower than 128; locked row 13 uses strings 82 and 81 instead.
     */
    private void showUnlock(int screenId, int closeCmd)
    {
        menu.selectPanel(GameCanvas2.footerPanel, true);
        int prevRow = selectedRow;
        selectedRow = screenId - 1000;
        int prevMode = MathUtil.wrap(screenId - 1, 1000, 1014);
        int nextMode = MathUtil.wrap(screenId + 1, 1000, 1014);
        menu.startCharacter(1000, GameScreen.getString(40), MathUtil.loadImage("bg_generic"), null, prevMode, nextMode, -1, -1);
        String title = SaveData.titleFor(selectedRow, true);
        String description = SaveData.titleFor(selectedRow, false);
        unlocked = saveData.isUnlocked(selectedRow);
        if(!unlocked)
        {
            if(selectedRow == 13)
            {
                if(GameCanvas2.screenWidth < 128)
                    description = (new StringBuffer()).append(GameScreen.getString(75)).append(" ").append(GameScreen.getString(81)).toString();
                else
                    description = (new StringBuffer()).append(GameScreen.getString(75)).append(GameScreen.getString(81)).toString();
                title = GameScreen.getString(82);
            } else
            {
                if(GameCanvas2.screenWidth < 128)
                    description = (new StringBuffer()).append(GameScreen.getString(75)).append(" ").append(description).toString();
                else
                    description = (new StringBuffer()).append(GameScreen.getString(75)).append(description).toString();
            }
        }
        if(title != null)
            menu.addDetail(title, 4);
        if(description != null)
            menu.addDetail(description, 4);
        // direction in which the pick strip slides
        if(selectedRow >= prevRow && selectedRow <= prevRow + 2 || selectedRow == 0 && prevRow != 1)
            scrollOffset = 17;
        else
            scrollOffset = -17;
        CommandBar.setScreenId(closeCmd);
        CommandBar.setActive(false);
    }

    /**
     * Places each pick at centerX + (index - selectedRow) * 17, so the selected pick sits at the
     * centre. With selectedRow 3 and centerX 64, pick 0 is at x 13 and pick 3 at x 64. Each frame
     * moves scrollOffset one pixel toward 0, so a slide takes 17 frames.
     */
    private void drawPicks()
    {
        if(selectedRow < 0)
            return;
        // The strip's y sits 8 plus the bar height plus 3 pixels above the bottom.
        int row = GameCanvas2.screenHeight - (8 + CommandBar.getBarHeight() + 3);
        int startX = GameCanvas2.centerX - selectedRow * 17;
        if(scrollOffset < 0)
        {
            scrollOffset++;
            CommandBar.resetRedraw();
        } else
        if(scrollOffset > 0)
        {
            CommandBar.resetRedraw();
            scrollOffset--;
        }
        for(int a = 0; a < 15; a++)
        {
            int frame = 7;
            if(saveData.isUnlocked(a))
                frame = a % 7;
            picksSprite.paintFrame(this, frame, startX + scrollOffset, row);
            if(a == selectedRow)
                picksSprite.paintFrame(this, 8, startX + scrollOffset, row);
            startX += 17;
        }

        resetClip();
        if(CommandBar.arrowSprite != null && hintSprite != null)
        {
            // The arrows sit either side of the width of string 8, each pushed out by half the
            // arrow frame width. The side the strip is sliding toward shows the hint sprite; the
            // other side shows the plain arrow.
            int offset = getTextWidth(GameScreen.getString(8)) >> 1;
            int leftX = (GameCanvas2.centerX - offset) - (CommandBar.arrowSprite.sheet.getRegionWidth(0, 0) >> 1);
            int rightX = (GameCanvas2.centerX + offset) + (CommandBar.arrowSprite.sheet.getRegionWidth(0, 0) >> 1);
            int arrowY = GameCanvas2.screenHeight - (CommandBar.getBarHeight() >> 1);
            if(scrollOffset < 0)
                hintSprite.paintFrame(this, 0, leftX, arrowY);
            else
                CommandBar.arrowSprite.paintFrame(this, 0, leftX, arrowY);
            if(scrollOffset > 0)
                hintSprite.paintFrame(this, 1, rightX, arrowY);
            else
                CommandBar.arrowSprite.paintFrame(this, 1, rightX, arrowY);
        }
    }
}
