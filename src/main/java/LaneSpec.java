/**
 * Holds a lane's start and end x coordinates, filled by the static factory.
 */
public final class LaneSpec
{
    public int startX = 0;
    public int endX = 0;

    /**
     * Stores both values as given, so endX may be below startX.
     */
    public static LaneSpec create(int startX, int endX)
    {
        LaneSpec spec = new LaneSpec();
        spec.startX = startX;
        spec.endX = endX;
        return spec;
    }
}
