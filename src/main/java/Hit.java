/** One lane, from its top (x1, y1) down to the hit line (x2, y2). */
public final class Hit
{
    public int x1 = 0;
    public int y1 = 0;
    public int x2 = 0;
    public int y2 = 0;
    public int startX = 0;
    public int deltaX = 0;
    // where the lane meets the hit line
    public int x = 0;

    public Hit(int x1, int y1, int x2, int y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        startX = x1;
        deltaX = x2 - x1;
        x = x2;
    }
}
