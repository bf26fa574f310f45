/**
 * A position and a size held in public fields that anyone may assign.
 */
public final class Rect
{
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public Rect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
