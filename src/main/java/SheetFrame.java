/*
 * A named animation sequence: an ordered list of source rectangles in one image, each drawn
 * centred on a point. addRegion appends rectangles, and later calls look them up by index.
 */
import javax.microedition.lcdui.Image;

public final class SheetFrame {

  public int regionCount = 0;
  public Rect[] regions = null;
  public String name = null;

  /* Public Methods */
  public SheetFrame(String n)
  {
    name = n;
  }

  public final int addRegion(int x, int y, int w, int h)
  {
    // The array grows by exactly one slot per call and copies the old entries, so regions.length
    // stays equal to regionCount.
    int index = regionCount++;
    Rect[] old = null;

    if( regions != null ) {
      old = new Rect[regions.length];
      System.arraycopy(regions, 0, old, 0, regions.length);
    }

    regions = new Rect[regionCount];

    if ( old != null )
      System.arraycopy( old, 0, regions, 0, old.length );

    regions[index] = new Rect( x, y, w, h );

    return index;
  }

  public final void draw(GameScreen ct, Image img, int dx, int dy, int region)
  {
    // Out-of-range indexes are clamped to the first or last region instead of failing.
    if (region < 0)
      region = 0;
    else if (region > regionCount-1)
      region = regionCount-1;

    final int w = regions[region].width;
    final int h = regions[region].height;

    // Centring: a 24 by 21 region drawn at (64, 100) has its top-left corner at (52, 90).
    ct.drawImageClipped(img, dx - w / 2, dy - h / 2, w, h, regions[region].x, regions[region].y);
  }

  public final int getRegionWidth( int region )
  {
    // Out-of-range regions report a size of zero, whereas draw clamps them.
    return region < 0 || region >= regionCount ? 0 : regions[region].width;
  }

  public final int getRegionHeight( int region )
  {
    return region < 0 || region >= regionCount ? 0 : regions[region].height;
  }
}
