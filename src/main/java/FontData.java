import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The font TextFont draws with: no font file ships, so it is the system font in one colour. */
public final class FontData
{
    private Font font = null;
    private int color = 0;

    /**
     * The path is never read, so every instance gets the same small proportional system font.
     */
    public FontData(String path)
    {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public final void setColor(int c)
    {
        color = c;
    }

    public final int getHeight()
    {
        return font.getHeight();
    }

    public final int charWidth(char c)
    {
        return font.charWidth(c);
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor)
    {
        if (g == null || text == null)
            return;
        // An anchor of 0 is taken to mean top-left.
        if (anchor == 0)
            anchor = Graphics.TOP | Graphics.LEFT;
        g.setColor(color);
        g.setFont(font);
        g.drawString(text, x, y, anchor);
    }

    public final void drawCentered(Graphics g, String text, int x, int y, int anchor)
    {
        // HCENTER is replaced by LEFT, and x is moved back by half the text width: width 40 at x
        // 64 draws from 44.
        drawString(g, text, x - (font.stringWidth(text) >> 1), y, (anchor & ~Graphics.HCENTER) | Graphics.LEFT);
    }
}
