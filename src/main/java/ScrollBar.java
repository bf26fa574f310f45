/**
 * A disabled Label whose text, once layoutBar finds it taller than its area, scrolls inside a
 * fixed height with a Bar drawn along the right screen edge.
 */
final class ScrollBar extends Label
{
    public Bar bar = null;

    public ScrollBar( CommandBar host, String comStr, int cx, int cy, int cw, boolean hl, boolean shadow )
    {
        super( host, comStr, cx, cy, 2, cw, hl, shadow );

        enabled = false;
    }

    public final void drawText( GameScreen ct, int y )
    {
        if ( ct == null ) return;

        if ( bar == null )
            ct.drawTextFormatted( text, textX, y, align, 1 );
        else
        {
            // Draws only the Bar's visible height of text, offset by the bar's position, then
            // draws the bar over it.
            ct.drawTextArea( text, textX, y, GameCanvas2.screenWidth, bar.getVisibleHeight(), align, 1, bar.getPosition() );
            bar.draw( ct );
        }
    }

    public final int getTextHeight()
    {
        return bar == null ? textHeight : bar.getVisibleHeight();
    }

    public final void layoutBar( GameScreen ct, Rect r )
    {
        int y = r.y;
        int h = r.height;
        // The area is raised to one line height first, so even a tiny rectangle shows a line.
        if ( h < ct.getLineHeight() ) h = ct.getLineHeight();
        if ( textHeight > h )
        {
            // max counts the lines that do not fit, plus one when above 15: 20 lines with 6
            // fitting gives 14, and 30 lines with 6 fitting gives 25.
            int max = lineCount - ct.fitLines( h );
            if ( max > 15 )
            {
                max = max + 1;
            }
            bar = new Bar( GameCanvas2.screenWidth - 4, y, 3, h, max );
        }
    }

    /**
     * Only the sign of v matters; a zero value or a missing bar leaves the position unchanged.
     */
    public final void scrollBar( int v )
    {
        if ( bar != null )
        {
            if ( v > 0 )
                bar.scrollDown();
            else if ( v < 0 ) bar.scrollUp();
        }
    }
}
