/**
 * The scroll indicator of a list or a long text: a track with a thumb at the current position.
 * getVisibleHeight() is the visible height in pixels and getPosition() the number of positions (lines)
 * scrolled past.
 */
public final class Bar
{
    /**
     * Position runs from 0 to count: moveTo and the scroll keys clamp to that range, while
     * prevPage and nextPage wrap within 0 to count - 1.
     */
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public int count = 0;
    public int position = 0;

    public Bar(int x, int y, int w, int h, int count)
    {
        setBounds(x, y, w, h, count);
    }

    public final void setBounds(int x, int y, int w, int h, int count)
    {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        this.count = count;
        // Setting new bounds always puts the thumb back at the top.
        position = 0;
    }

    public final void setCount(int count)
    {
        this.count = count;
        // When the count shrinks, the position is pulled back into the new range.
        position = MathUtil.clamp(position, 0, count);
    }

    public final void moveTo(int pos)
    {
        position = MathUtil.clamp(pos, 0, count);
    }

    public final int getPage()
    {
        return position;
    }

    public final int getPageCount()
    {
        return count;
    }

    public final void prevPage()
    {
        // Stepping back from 0 wraps to count - 1, unlike scrollUp, which stops at 0.
        position = MathUtil.wrap(position - 1, 0, count - 1);
    }

    public final void nextPage()
    {
        position = MathUtil.wrap(position + 1, 0, count - 1);
    }

    public final void scrollUp()
    {
        moveTo(position - 1);
    }

    public final void scrollDown()
    {
        moveTo(position + 1);
    }

    public final int getVisibleHeight()
    {
        return height;
    }

    public final int getPosition()
    {
        return position;
    }

    public final void draw(GameScreen screen)
    {
        // A count of 0 or less draws nothing, which also keeps the divisions below from dividing
        // by zero.
        if (count <= 0)
            return;
        // Height 100 with count 9 gives 100 / 10 = 10 pixels; a count of 99 gives 1, which is then
        // raised to 4.
        int thumb = MathUtil.clamp(height / (count + 1), 4, height);
        screen.fillRect(GameConfig.darkColor, x, y, width, height);
        // Height 100, thumb 10, count 9: position 0 draws at y and position 9 draws at y + 90,
        // flush with the bottom.
        screen.fillRect(0xFFFFFF, x, y + (height - thumb) * position / count, width, thumb);
    }
}
