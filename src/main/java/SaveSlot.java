/*
 * Stores one saved entry: a numeric id and slot type, three strings, a score, and three best-score
 * and rank pairs. save writes the fields to a DataOutputStream and load reads them back in the
 * same order and widths, so the two methods must change together. matches finds the entry for an
 * id and type pair.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveSlot {

    public int id = 0;
    public byte type = 0;
    public String artist = null;
    public String title = null;
    public String chart = null;
    public int score = 0;
    public int[] bestScores = null;
    public byte[] ranks = null;

    public SaveSlot(int venue, int slot, String artist, String title, String chart, int points) {
        id = venue;
        type = (byte) slot;
        this.artist = artist;
        this.title = title;
        this.chart = chart;
        score = points;
        // The constructor starts with zeroed score and rank arrays, like the no-argument form.
        clearArrays();
    }

    public SaveSlot() {
        clearArrays();
    }

    /**
     * Allocates new arrays instead of zeroing the old ones, so any other holder of the previous
     * arrays keeps its values.
     */
    private void clearArrays() {
        if (bestScores != null) {
            bestScores = null;
        }
        if (ranks != null) {
            ranks = null;
        }
        bestScores = new int[3];
        ranks = new byte[3];
        for (int i = 0; i < bestScores.length; i++) {
            bestScores[i] = 0;
            ranks[i] = 0;
        }
    }

    public final int totalScore() {
        return bestScores[0] + bestScores[1] + bestScores[2];
    }

    /**
     * An index outside 0 to 2 returns 0, which cannot be told apart from an empty score.
     */
    public final int getScore(int val) {
        if (val < 0 || val > 2) {
            return 0;
        }
        return bestScores[val];
    }

    public final int getRank(int val) {
        if (val < 0 || val > 2) {
            return 0;
        }
        return ranks[val];
    }

    /**
     * type holds the slot cast to a byte, so the check is only equal for slot values from -128 to
     * 127.
     */
    public final boolean matches(int venue, int type) {
        if (id == venue && this.type == type) {
            return true;
        }
        return false;
    }

    /**
     * Ranks 0, 1 and 2 give string ids 46 to 48; any other value, including the 5 set by
     * resetEntry, gives 49.
     */
    public static String getRankName(int rank) {
        if (rank == 0) {
            return GameScreen.getString(46);

        }
        if (rank == 1) {
            return GameScreen.getString(47);

        }
        if (rank == 2) {
            return GameScreen.getString(48);

        }
        return GameScreen.getString(49);

    }

    /**
     * Layout is short id, byte type, three UTF strings, short score, then three int-and-byte
     * pairs. The id and score keep only their low 16 bits, and load reads them back signed. The
     * strings must be non-null, because writeUTF then throws NullPointerException, which this
     * catch does not stop. With clear set, the pairs are zeroed in this object before writing.
     */
    public final void save(DataOutputStream out, boolean clear) {
        if (out == null) {
            return;
        }
        int i = 0;
        try {
            if (clear) {
                clearArrays();
            }
            out.writeShort(this.id);
            out.writeByte(type);
            out.writeUTF(artist);
            out.writeUTF(title);
            out.writeUTF(chart);
            out.writeShort(score);
            for (i = 0; i < 3; i++) {
                out.writeInt(bestScores[i]);
                out.writeByte(ranks[i]);
            }
        } catch (IOException iox) {
        }
    }

    public final void load(DataInputStream in) {
        if (in == null) {
            return;
        }
        int i = 0;
        try {
            // Clearing first means a read that fails partway leaves zeros in the pairs it did not
            // reach, while the fields already read keep their new values.
            clearArrays();
            this.id = in.readShort();
            type = in.readByte();
            artist = in.readUTF();
            title = in.readUTF();
            chart = in.readUTF();
            score = in.readShort();
            for (i = 0; i < 3; i++) {
                bestScores[i] = in.readInt();
                ranks[i] = in.readByte();
            }
        } catch (IOException iox) {
        }
    }

    /**
     * Recreates the arrays if needed, then marks the entry with score 9999 and rank 5; an index
     * outside 0 to 2 changes nothing.
     */
    public final void resetEntry(int entry) {
        if (bestScores == null) {
            clearArrays();
        }
        if (entry >= 0 && entry < 3) {
            bestScores[entry] = 9999;
            ranks[entry] = (byte) 5;
        }
    }
}
