/*
 * Wraps one image and a growing list of named SheetFrame sequences cut from it. In this class a
 * frame is a whole sequence and a region is one tile inside it, matching the sequence and frame
 * fields of AnimatedSprite. createSheet loads the image and cuts a grid of equal tiles into one
 * named sequence. drawFrame then draws a chosen tile centred on a point, or the whole image when
 * the sequence index is invalid.
 */
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
    private SheetFrame[] frames = null;
    private Image image = null;
    private int frameCount = 0;

    public static SpriteSheet createSheet( String path, String name, int columns, int rows, int originX, int originY, int tileWidth, int tileHeight )
    {
        return buildSheet( path, name, columns, rows, originX, originY, tileWidth, tileHeight, 1 );
    }

    private static SpriteSheet buildSheet( String path, String name, int columns, int rows, int originX, int originY, int tileWidth, int tileHeight, int repeat )
    {
        SpriteSheet s = new SpriteSheet( path );

        s.addFrameTiles( name, columns, rows, originX, originY, tileWidth, tileHeight, repeat );

        return s;
    }

    public SpriteSheet()
    {
    }

    public SpriteSheet( String path )
    {
        loadImage( path );
    }

    /* Public Methods */
    public final boolean loadImage( String path )
    {
        if ( !MathUtil.isNotNull( path ) ) return false;

        image = MathUtil.loadImage( path );

        return true;
    }

    /**
     * Linear search by name; name must be non-null because equals is called on it. A new name is
     * appended as a sequence with no regions.
     */
    public final int getOrAddFrame( String name )
    {
        // check for frame by this name, if does not exist, create one..
        for ( int i = 0; i < frameCount; i++ )
        {
            if ( name.equals( frames[i].name ) )
            {
                return i;
            }
        }

        // Grows the array by one slot per new name, keeping frames.length equal to frameCount.
        int index = frameCount++;
        SheetFrame[] old = null;

        if ( frames != null )
        {
            old = new SheetFrame[frames.length];
            System.arraycopy( frames, 0, old, 0, frames.length );
        }

        frames = new SheetFrame[frameCount];

        if ( old != null ) System.arraycopy( old, 0, frames, 0, old.length );

        frames[index] = new SheetFrame( name );

        return index;
    }

    public final int addFrames( String name, int setX, int setY, int atX, int atY, int tileWidth, int tileHeight )
    {
        return addFrameTiles( name, setX, setY, atX, atY, tileWidth, tileHeight, 1 );
    }

    public final int addFrameTiles( String name, int setX, int setY, int atX, int atY, int tileWidth, int tileHeight, int tileRepeat )
    {
        // A column count below one adds nothing and returns -1 instead of an index.
        if ( setX < 1 ) return -1;

        // check to see if existing frame sequence exists, return if found
        for ( int i = 0; i < frameCount; i++ )
        {
            // An existing name returns at once, so calling twice with the same name does not
            // duplicate its tiles.
            if ( name.equals( frames[i].name ) )
            {
                return i;
            }
        }

        int frame = getOrAddFrame( name );

        // Adds tiles row by row, left to right, and repeats the whole grid tileRepeat times. For 3
        // columns and 2 rows of 24 by 21 tiles at origin (0, 0), region 4 is at (24, 21) and
        // getLastFrame gives 5.
        for ( int j = 0; j < tileRepeat; j++ )
        {
            for ( int k = 0; k < setY; k++ )
            {
                for ( int l = 0; l < setX; l++ )
                {
                    addRegion( frame, atX + l * tileWidth, atY + k * tileHeight, tileWidth, tileHeight );
                }
            }
        }
        return frame;
    }

    public final int addRegion( int frame, int x, int y, int w, int h )
    {
        if ( frame >= 0 && frame < frameCount )
        {
            return frames[frame].addRegion( x, y, w, h );
        }
        return -1;
    }

    public final int getLastFrame( int frame )
    {
        // Gives the highest region index: 5 for six regions, -1 for a sequence with none, and 0
        // for an unknown sequence index.
        return frame < 0 || frame >= frameCount ? 0 : frames[frame].regionCount - 1;
    }

    public final void drawFrame( GameScreen ct, int dx, int dy, int frame, int region )
    {
        if ( frame >= 0 && frame < frameCount )
        {
            frames[frame].draw( ct, image, dx, dy, region );
        }
        else
        {
            // An unknown sequence index falls back to the whole image, centred like a region.
            ct.drawImage( image, dx - getImageWidth() / 2, dy - getImageHeight() / 2 );
        }
    }

    public final int getRegionWidth( int frame, int region )
    {
        if ( frame >= 0 && frame < frameCount )
        {
            return frames[frame].getRegionWidth( region );
        }
        else
        {
            // Falls back to the whole image size for an unknown sequence, while an unknown region
            // inside a known sequence gives zero.
            return getImageWidth();
        }
    }

    public final int getRegionHeight( int frame, int region )
    {
        if ( frame >= 0 && frame < frameCount )
        {
            return frames[frame].getRegionHeight( region );
        }
        else
        {
            return getImageHeight();
        }
    }

    public final int getImageWidth()
    {
        // Zero when no image is loaded, which also makes the effect offsets in SpriteGroup zero.
        return image != null ? image.getWidth() : 0;
    }

    public final int getImageHeight()
    {
        return image != null ? image.getHeight() : 0;
    }
}
