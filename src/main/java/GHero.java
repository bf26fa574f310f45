/*
 * Acts as the MIDlet entry point and controls the game's lifecycle. The constructor records the
 * instance and its Display. The first startApp call reads application properties, builds the
 * GameCanvas, shows it and sets the GameConfig and GameCanvas2 flags. Later startApp calls resume
 * the game instead. Every startApp queues the canvas on the display thread. pauseApp and
 * destroyApp stop the canvas, and the property helpers turn lookup failures into null or false.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GHero extends MIDlet {
  // Reference to this app instance
  public static GHero instance = null;
  public static Display display = null;
  public static GameCanvas canvas = null;

  public GHero() {
    instance = this;
    display = Display.getDisplay(this);
  }

  public final void destroyApp(boolean unconditional) {
    // Stop the game
    try {
      // Each teardown step has its own try block, so a failure while releasing the song still lets
      // the platform request and notifyDestroyed run.
      if (canvas != null) canvas.releaseSong(true);
      canvas = null;
    } catch (Exception e) {}
    try {
      // The URL is requested only when the flag is set and a URL is configured, and this happens
      // before notifyDestroyed.
      if (GHero.pendingPlatformRequest && GameConfig.moreGamesUrl != null) {
        this.platformRequest(GameConfig.moreGamesUrl);
      }
    } catch (Exception e) {} 
    notifyDestroyed();
  }

  public final void exit() {
    destroyApp(true);
  }

  public final void pauseApp() {
    if (canvas != null) {
      // The game is paused here only when canvas notifications are disabled.
      if (!GameConfig.canvasNotifyEnabled)
        canvas.pauseGame();
    }
  }

  public boolean started = false;
  public static boolean pendingPlatformRequest = false;

  public static int vOffset = 0;

  public final void startApp() {
    // The started flag separates the first launch from a resume after pauseApp.
    if (!started) {
      vOffset = GameConfig.getIntProperty("HO-VOFFSET");
      // Setup initial graphical environment
      canvas = new GameCanvas(this);
      // Switch to canvas
      display.setCurrent(canvas);
      // Flag Canvas Notifications
      GameConfig.canvasNotifyEnabled = !hasTrueProperty("Disable-Canvas-Notify");
      GameConfig.useMainMenuInfo = hasTrueProperty("Use-MainMenu-Info");
      // A chained assignment sets both cheats and debug keys from the single HO-CHEAT property.
      GameCanvas2.cheatsEnabled = 
      GameCanvas2.debugKeysEnabled = 
        hasTrueProperty("HO-CHEAT");

      GameCanvas.enableWatchdog();
      started = true;
    } else {
      // Resume the game
      if (canvas != null) {
        if (!GameConfig.canvasNotifyEnabled) canvas.resumeGame();
      }
    }
    if (canvas != null) {
      // The canvas is queued after both the first start and a resume, so GameCanvas must implement
      // Runnable.
      Display.getDisplay(this).callSerially(canvas);
    }
  }

  public final String getProperty(String prop) {
    String sb = null;
    try {
      sb = this.getAppProperty(prop);
    } catch (Exception e) {}
    return sb;
  }

  /**
   * Only the exact value "true" counts, so a missing property or "TRUE" gives false.
   */
  public final boolean hasTrueProperty(String prop) {
    String sb = null;
    try {
      sb = this.getAppProperty(prop);
      if ("true".equals(sb)) {
        return true;
      }
    } catch (Exception e) {}
    return false;
  }

  /**
   * Any non-null value counts as present, including an empty string.
   */
  public final boolean hasProperty(String prop) {
    String sb = null;
    try {
      sb = this.getAppProperty(prop);
      if (sb != null)
        return true;
    } catch (Exception e) {}
    return false;
  }
}
