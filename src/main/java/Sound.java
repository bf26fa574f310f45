/*
 * Plays sound effects through the MIDP media API using static state. configure stores the path,
 * format and extension that make up each resource name as path + name + extension. init builds the
 * name list and an empty player array, so both calls must come before playSound. A player is
 * loaded only when needed, and loadPlayer first stops and discards all players, which keeps at
 * most one realized at a time. release tears everything down and recreates the empty array, so
 * playSound can load again later.
 */
import java.io.InputStream;

import javax.microedition.media.Player;

public final class Sound {
  // Audio player objects, one for each piece of stored audio
  private static Player[] players;
  private static String[] soundfiles;
  
  private static String mediaPath = null;
  private static String sndFormat = null;
  private static String sndExt = null;
  
  public static void configure(String soundpath, String format, String ext)
  {
    mediaPath = soundpath;
    sndFormat = format;
    sndExt = ext;
  }
  
  public static boolean init() {
    // The list has one name, so index 0 is the only player.
    soundfiles = new String[] {"select"};

    // Link sound files list to buffers
    if (null != soundfiles) {
      players = new Player[soundfiles.length];
    }
    return true;
  }

  // Load a sound resource file by index, true on success
  private static boolean loadPlayer(int plIndex) {
    boolean loaded = false;
    // A player in the REALIZED, PREFETCHED or STARTED state is reused without reloading.
    if (players[plIndex] != null && players[plIndex].getState() >= Player.REALIZED) return true;
    // first ensure no other players are loaded
    Sound.stopAll();
    InputStream is = null;
    try {
      // The resource is looked up through Object's class.
      Object obj = new Object();
      Class cls = obj.getClass();
      is = cls.getResourceAsStream(mediaPath+soundfiles[plIndex]+sndExt);
      players[plIndex] =
          javax.microedition.media.Manager.createPlayer(is, sndFormat);
      players[plIndex].realize();
      loaded = true;
    } catch (java.lang.Exception e) {
      loaded = false;
    } finally {
      try {
        // If the resource is missing, is stays null and close throws, which the empty catch
        // absorbs.
        is.close();
      } catch (java.lang.Exception e) {}
    }
    return loaded;
  }

  public static void playSound(final int sndIndex) {
    if (null != players) {
      try {
        if (0 <= players.length &&
            // Only play sound effects when they are turned on
            GameCanvas2.soundEnabled) {
          // Dont play effects if a sound is currently being played
          if (isPlaying())
            return;
          // Whatever sndIndex is, player 0 is the one loaded and started.
          if (!loadPlayer(0)) return;
          players[0].prefetch();
          players[0].start();
        }
      } catch (java.lang.Exception e) {
      }
    }
  }

  private static boolean isPlaying()
  {
    if (null != players) {
      try {
        for (int i = 0; i < players.length; i++) {
            if (null != players[i]) {
            // Only a player in the STARTED state counts, so a finished but realized player does
            // not block a new sound.
            if (players[i].getState() == Player.STARTED) {
              return true;
            }
          }
        }
      } catch (java.lang.Exception ex) {
      }
    }
    return false;
  }

  private static void stopAll() {
    if (null != players) {
      try {
        for (int i = 0; i < players.length; i++) {
          if (null != players[i]) {
              players[i].stop();
              players[i].deallocate();
              players[i].close();
              players[i] = null;
          }
        }
      } catch (java.lang.Exception e) {
      }
    }
  }

  public static void vibrate(){
    // The device vibrates for 300 ms only when vibration is enabled.
    if(GameCanvas2.vibrationEnabled)
      GHero.display.vibrate(300);
  }

  public static void release() {
    Sound.stopAll();
    if (null != players) {
      for (int i = 0; i < players.length; i++) {
        if (null != players[i]) {
          try {
            players[i].stop();
            players[i].deallocate();
            players[i].close();
          } catch (java.lang.Exception e) {
          }
        }
        players[i] = null;
      }
      players = null;
      if (null != soundfiles) {
        // The array is recreated with the same length only if players was non-null, so init is not
        // needed again.
        players = new Player[soundfiles.length];
      }
    }
  }
}
