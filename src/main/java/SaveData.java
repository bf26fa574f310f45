import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData {
  public String[] strings = null;
  public int stringCount = 0;
  public int entryCount = 0;
  public SaveSlot[] entries = null;
  public int currentTrack = 0;

  /**
   * Constructs a new SaveData with empty unlock flags
   */
  public SaveData() {
    unlockFlags = new byte[15];
    pendingFlags = new byte[15];
  }

  /**
   * Load the entries from a resource
   * 
   * @param resName the resource path to use
   */
  public final boolean load(String resName) {
    boolean r = false;
    try {
      r = load(new DataInputStream(this.getClass().getResourceAsStream(resName)), null);
    } catch (Exception e) {}
    return r;
  }

  /**
   * Load the entries
   * 
   * @param dis Stream to load data from
   * @return True if new entries were added
   */
  private boolean load(DataInputStream dis, DateStamp curdate) {
    if (dis == null) return false;
    int ti = -1;
    int eoi = entryCount;
    int i;
    byte[] b = new byte[1];
    String data = "";
    char buff;
    try {
      while (-1 != dis.read(b)) {
        buff = (char) b[0];
        if (buff != '\u0000') data += buff;
      }
      if (data.length() == 0) return false;
      // Split on returns
      String[] ld;
      if ((ld = GameConfig.split(data, '\r')) == null) {
        ld = GameConfig.split(data, '\n');
      }
      String[] tokens;
      if (ld != null) {
        for (i = 0; i < ld.length; i++) {
          if ((tokens = GameConfig.split(ld[i], '|')) != null) {
            // Format user date
            if (tokens.length == 2) {
              if (curdate != null) {
                ti = -1;
                if (curdate.isNotBefore(tokens[0])) {
                  ti = internString(tokens[1]);
                }
              } else {
                ti = internString(tokens[1]);
              }
            }
          } else if ((tokens = GameConfig.split(ld[i], ',')) != null) {
            // Format game marker (comma delimited)
            if (ti != -1 && tokens.length == 4) {
              addEntry(ti, tokens[0], tokens[1], tokens[2],
                  Integer.parseInt(tokens[3]));
            }
          }
        }
      }
    } catch (Exception e) {
      // Unable to read this data
    } finally {
      try {
        dis.close();
      } catch (Exception e) {}
    }
    // Return success if new entries were found
    if (entryCount > eoi) {
      return true;
    }
    return false;
  }

  private int internString(String data) {
    // Get index of text (if it already exists)
    int index = indexOfString(data);
    if (index != -1) return index;
    // String not found, so add a new one to the list
    index = stringCount;
    stringCount++;
    String[] temp = null;
    // Keep the existing strings
    if (strings != null) {
      temp = new String[strings.length];
      System.arraycopy(strings, 0, temp, 0, strings.length);
    }
    strings = new String[stringCount];
    // copy the old back into our new bigger array
    if (temp != null)
      System.arraycopy(temp, 0, strings, 0, temp.length);
    // Add the new string
    strings[index] = data;
    return index;
  }

  private int addEntry(int id, String artist, String title, String chart,
      int points) {
    int index;
    // If the user data index is bad, return
    if (id < 0 || id > stringCount - 1) return -1;
    // Does this user already have this entry?
    if (hasEntry(id, artist, title)) return -1;
    // What slot will this be for this user ID
    int slot = countInGroup(id);
    // Create entry
    index = entryCount;
    entryCount++;
    SaveSlot[] temp = null;
    // Keep the existing entries
    if (entries != null) {
      temp = new SaveSlot[entries.length];
      System.arraycopy(entries, 0, temp, 0, entries.length);
    }
    entries = new SaveSlot[entryCount];
    // copy the old back into our new bigger array
    if (temp != null)
      System.arraycopy(temp, 0, entries, 0, temp.length);
    // Add new entry to array
    entries[index] = new SaveSlot(id, slot, artist, title, chart, points);
    return index;
  }

  private int countInGroup(int id) {
    int count = 0;
    int i;
    for (i = 0; i < entryCount; i++) {
      if (entries[i].id == id) count++;
    }
    return count;
  }

  private boolean hasEntry(int id, String artist, String title) {
    for (int i = 0; i < entryCount; i++) {
      if (entries[i].id == id &&
          entries[i].artist.equals(artist) &&
          entries[i].title.equals(title))
        return true;
    }
    return false;
  }

  private int indexOfString(String data) {
    for (int i = 0; i < stringCount; i++) {
      if (strings[i].equals(data))
        return i;
    }
    return -1;
  }

  /**
   * Counts the groups whose entries all have a rank of at least 3.
   * 
   * @param i rank column to check, or -1 to count groups complete in any column
   * @return number of complete groups
   */
  public final int countCompleted(int i) {
    if (i == -1)
      return countGroupsComplete();
    int j = 0;
    for (int k = 0; k < 1; k++) {
      if (isGroupDone(k, i))
        j++;
    }
    return j;
  }

  private int countGroupsComplete() {
    int i = 0;
    label0: for (int j = 0; j < 1; j++) {
      for (int k = 0; k < 3; k++) {
        if (isGroupDone(j, k)) { i++;
            continue label0;
        }
      }
    }
    return i;
  }

  private boolean isGroupDone(int i, int j) {
    for (int k = 0; k < entryCount; k++) {
      if (entries[k].id == i && entries[k].ranks[j] < 3)
        return false;
    }
    return true;
  }

  public final int countUnlocked(int i, int j) {
    int m = 0;
    int k = 0;
    for (int l = 0; l < entryCount; l++)
      if (entries[l].id == i) {
        if (j == -1) {
          for (int k1 = 0; k1 < 3; k1++) {
            if (entries[l].bestScores[k1] > 0) { k++;
              break;
            }
          }
        } else if (entries[l].bestScores[j] > 0) {
          k++;
        }
        m++;
      }
    if (k < m - 1) m--;
    return m;
  }

  public final int countEntries(int i) {
    int j = 0;
    for (int l = 0; l < entryCount; l++)
      if (entries[l].id == i)
        j++;
    return j;
  }

  private SaveSlot findEntry(int i, int j) {
    for (int k = 0; k < entryCount; k++)
      if (entries[k].matches(i, j))
        return entries[k];

    return new SaveSlot();
  }

  public final String getTitle(int i, int j) {
    return findEntry(i, j).title;
  }

  private String getArtist(int i, int j) {
    return findEntry(i, j).artist;
  }

  private String getPointsText(int i, int j) {
    return Integer.toString(findEntry(i, j).score);
  }

  public final String describe(int i, int j) {
    return (new StringBuffer())
      .append(getTitle(i, j))        
      .append(" (")
      .append(getPointsText(i, j))
      .append(")")
      .toString();
  }

  public final String getChartPath(int i, int j) {
    String s = null;
    if ((s = findEntry(i, j).chart) == null) return null;
    s = s + ".dat";
    if (i > 2) {
      String s1;
      if ((s1 = GameConfig.getString("Update-URL")) == null) return null;
      s = s1 + s + ".gz";
    }
    return s;
  }

  public final int getProgress(int i, int j, int k) {
    if (k == -1) {
      int l = 0;
      SaveSlot saveslot = findEntry(i, j);
      for (int i1 = 0; i1 < 3; i1++)
        if ((l = saveslot.getScore(i1)) > 0)
          break;

      return l;
    } else {
      SaveSlot saveslot1 = findEntry(i, j);
      return saveslot1.getScore(k);
    }
  }

  public final int getTarget(int i, int j, int k) {
    SaveSlot saveslot = findEntry(i, j);
    return saveslot.getRank(k);
  }

  public final int getTotalPoints() {
    int i = 0;
    for (int j = 0; j < entryCount; j++) {
      if (entries[j].id < 3)
        i += entries[j].totalScore();
    }
    return i;
  }

  /**
   * Sets all unlock flags and resets every entry
   * 
   * @param mask passed on to each entry's reset
   */
  public final void resetProgress(int mask) {
    for (int j = 0; j < 15; j++) {
      unlockFlags[j] = 1;
    }
    if (entryCount > 0) {
      for (int k = 0; k < entryCount; k++)
        entries[k].resetEntry(mask);

    }
  }

  public final void save(DataOutputStream datastore, boolean forceUnlockAll) {
    if (datastore == null) return;
    try {
      if (forceUnlockAll) {
        for (int i = 0; i < 15; i++) {
          unlockFlags[i] = 0;
        }
      }
      for (int i = 0; i < 15; i++) {
        datastore.writeByte(unlockFlags[i]);
      }
      datastore.writeInt(stringCount);
      if (stringCount > 0)
        for (int i = 0; i < stringCount; i++) {
          datastore.writeUTF(strings[i]);
      
        }
      datastore.writeInt(entryCount);
      if (entryCount > 0)
        for (int i = 0; i < entryCount; i++)
          entries[i].save(datastore, forceUnlockAll);

    } catch (IOException ioexception) {
    }
    return;
  }

  public final void restore(DataInputStream datainputstream) {
    if (datainputstream == null) return;
    try {
      if (unlockFlags != null) unlockFlags = null;
      unlockFlags = new byte[15];
      for (int i = 0; i < 15; i++) {
        unlockFlags[i] = datainputstream.readByte();
      }
      stringCount = datainputstream.readInt();
      if (stringCount > 0) {
        if (strings != null) strings = null;
        strings = new String[stringCount];
        for (int i = 0; i < stringCount; i++) {
          strings[i] = datainputstream.readUTF();
        }
      }
      entryCount = datainputstream.readInt();
      if (entryCount > 0) {
        if (entries != null) entries = null;
        entries = new SaveSlot[entryCount];
        for (int i = 0; i < entryCount; i++) {
          entries[i] = new SaveSlot();
          entries[i].load(datainputstream);
        }
      }
    } catch (IOException ioexception) {
    }
    return;
  }

  public final boolean areAllUnlocked(int i) {
    for (int j = 0; j < entryCount; j++)
      if (entries[j].id < 1 && entries[j].getScore(i) == 0)
        return false;

    return true;
  }

  /**
   * Updates the Rank and Score if it is better than what is already saved
   * 
   * @param points Score total in points
   * @param rank Banding rank
   * @return True if the current track was updated
   */
  public final boolean updateProgress(int points, int rank) {
    for (int i = 0; i < entryCount; i++) {
      if (entries[i].id == currentTrack && entries[i].type == currentGroup) {
        if (points > entries[i].bestScores[difficulty]) {
          entries[i].bestScores[difficulty] = points;
          entries[i].ranks[difficulty] = (byte) rank;
          return true;
        }
        break;
      }
    }
    return false;
  }

  public final String getVenueName(int i) {
    if (strings == null)
      return "No Title";
    if (i >= 0 && i < stringCount)
      return strings[i];
    else
      return "No Title";
  }

  public final String getStatusText() {
    StringBuffer tmp = new StringBuffer();
    tmp.append(GHero.canvas.saveData.getTitle(currentTrack, currentGroup));
    tmp.append("\n");
    tmp.append(GameScreen.getString(131));
    tmp.append("\n");
    tmp.append(GHero.canvas.saveData.getArtist(currentTrack, currentGroup));
    return tmp.toString();
  }

  private boolean allAtLevel(int i) {
    for (int j = 0; j < entryCount; j++) {
      if (entries[j].id < 1 && entries[j].ranks[i] < 5)
        return false;
    }
    return true;
  }

  public byte[] unlockFlags = null;
  public byte[] pendingFlags = null;

  public int difficulty = 0;
  public int lastIndex = 0;
  public int currentGroup = 0;
  public int currentLevel = 0;

  public final boolean isUnlocked(int i) {
    if (i < 0 || i > 14)
      return false;
    if (unlockFlags[i] == 0)
      return false;
    else
      return true;
  }

  public final String collectNewUnlocks(int i, int j, int k) {
    if (currentTrack > 0) return null;
    for (int i1 = 0; i1 < 15; i1++) {
      pendingFlags[i1] = 0;
    }

    if (unlockFlags[0] == 0 && !GameCanvas2.soundEnabled && difficulty == 2)
        pendingFlags[0] = 1;
    int j1 = 0; // num star groups
    if (unlockFlags[2] == 0) {
      if (countCompleted(0) == 1) {
        pendingFlags[2] = 1;
        j1++;
      }
    } else {
      j1++;
    }
    if (unlockFlags[3] == 0) {
      if (countCompleted(1) == 1) {
        pendingFlags[3] = 1;
        j1++;
      }
    } else {
      j1++;
    }
    if (unlockFlags[4] == 0) {
      if (countCompleted(2) == 1) {
        pendingFlags[4] = 1;
        j1++;
      }
    } else {
      j1++;
    }
    if (unlockFlags[1] == 0 && j1 == 3) {
      pendingFlags[1] = 1;
    }
    if (unlockFlags[5] == 0 && j > 49) {
      pendingFlags[5] = 1;
    }
    if (unlockFlags[6] == 0 && j > 99) {
      pendingFlags[6] = 1;
    }
    if (unlockFlags[7] == 0 && j > 199) {
      pendingFlags[7] = 1;
    }
    if (unlockFlags[8] == 0 && i > 99999) {
      pendingFlags[8] = 1;
    }
    if (unlockFlags[9] == 0 && i > 149999) {
      pendingFlags[9] = 1;
    }
    if (unlockFlags[10] == 0 && allAtLevel(0)) {
      pendingFlags[10] = 1;
    }
    if (unlockFlags[11] == 0 && allAtLevel(1)) {
      pendingFlags[11] = 1;
    }
    if (unlockFlags[12] == 0 && allAtLevel(2)) {
      pendingFlags[12] = 1;
    }
    if (unlockFlags[13] == 0 && k == 100) {
      pendingFlags[13] = 1;
    }
    if (unlockFlags[14] == 0 && areAllUnlocked(0) && areAllUnlocked(1) && areAllUnlocked(2)) {
      pendingFlags[14] = 1;
    }
    String s = "";
    for (int k2 = 0; k2 < 15; k2++)
      if (pendingFlags[k2] == 1) {
        s = (new StringBuffer())
          .append(s)
          .append(GameScreen.getString(77))
          .append(" ")
          .append(titleFor(k2, true))
          .append(" ")
          .append(GameScreen.getString(78))
          .append("\n\n")
          .toString();
        unlockFlags[k2] = 1;
      }

    if (s.length() > 0)
      s = (new StringBuffer()).append(s).append(GameScreen.getString(76)).toString();
    else
      s = null;
    return s;
  }

  public static String titleFor(int i, boolean flag) {
    if (i > 14)
      return null;
    String s = null;
    if (flag)
      s = GameScreen.getString(93 + i);
    else
      s = GameScreen.getString(108 + i);
    return s;
  }
}
