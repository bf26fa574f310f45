/**
 * Draws one sequence of a SpriteSheet at a position and steps its region index on a timer driven
 * by GameCanvas2.now and GameCanvas2.speedScale. Here sequence picks one of the sheet's named
 * frames, and frame picks a region inside that sequence. animatePaint and drawAt loop through the
 * regions. paintCurrent plays them once and then stops drawing until setPosition restarts from
 * region zero. paintAtPosition and paintFrame draw without advancing, and every paint method does
 * nothing while sheet is null or visible is false.
 */
public final class AnimatedSprite
{
    public int posX = 0;
    public int posY = 0;
    public SpriteSheet sheet = null;
    public int frame = 0;
    public int sequence = 0;
    /**
     * Absolute time in milliseconds, on the GameCanvas2.now clock, after which the next region
     * step is allowed; zero lets the first paint step at once.
     */
    public long nextFrameTime = 0;
    /**
     * Delay factor: each step waits MathUtil.fixedMul(speed * 16, speedScale), so a speed of 4
     * passes 64 as the first operand.
     */
    public int speed = 0;
    public boolean visible = true;

    public AnimatedSprite()
    {
    }

    public AnimatedSprite( SpriteSheet s )
    {
        init( s, 0, 0 );
    }

    public AnimatedSprite( SpriteSheet s, int x, int y )
    {
        init( s, x, y );
    }

    public AnimatedSprite( SpriteSheet s, int x, int y, int rate )
    {
        init( s, x, y );
        speed = rate;
    }

    private void init( SpriteSheet s, int x, int y )
    {
        sheet = s;
        posX = x;
        posY = y;
        // The four-argument constructor overwrites this after init returns, so a given rate wins
        // over this default.
        speed = 4 + MathUtil.randomUpTo( 2 );
        sequence = 0;
        nextFrameTime = 0;
        // The starting region comes from MathUtil.randomUpTo, bounded by the last region index, so
        // sprites sharing a sheet need not start in step; s must not be null here.
        frame = MathUtil.randomUpTo( s.getLastFrame( sequence ) );
        visible = true;
    }

    private boolean advanceCurrent( boolean isLoop )
    {
        return advanceSequence( sequence, isLoop );
    }

    /**
     * Returns true when the region index sits on the sequence's last region after the optional
     * step; looping uses MathUtil.wrap, while one-shot uses MathUtil.clamp so the index stays on
     * the last region.
     */
    private boolean advanceSequence( int seq, boolean isLoop )
    {
        if ( sheet != null )
        {
            if ( sequence != seq )
            {
                sequence = seq;
                frame = 0;
            }

            final int fc = sheet.getLastFrame( sequence );

            // Allows at most one step per call however long the gap, so a slow frame rate slows
            // the animation instead of skipping regions.
            if ( GameCanvas2.now > nextFrameTime )
            {
                nextFrameTime = GameCanvas2.now + MathUtil.fixedMul( speed * 16, GameCanvas2.speedScale );
                if ( isLoop )
                {
                    frame = MathUtil.wrap( frame + 1, 0, fc );
                }
                else
                {
                    frame = MathUtil.clamp( frame + 1, 0, fc );
                }
            }

            if ( frame == fc )
            {
                return true;
            }
        }
        return false;
    }

    public final void setPosition( int x, int y )
    {
        posX = x;
        posY = y;
        // Going back to region zero restarts a one-shot sequence that paintCurrent had stopped
        // drawing.
        frame = 0;
    }

    public final void paintCurrent( GameScreen ct )
    {
        paintSheet( ct, sheet );
    }

    private void paintSheet( GameScreen ct, SpriteSheet s )
    {
        if ( s != null && visible )
        {
            final int fc = s.getLastFrame( sequence );

            // A finished one-shot is not drawn at all, so flames and ticks vanish after one pass
            // until they are repositioned.
            if ( frame == fc )
            {
                return;
            }

            if ( GameCanvas2.now > nextFrameTime )
            {
                nextFrameTime = GameCanvas2.now + MathUtil.fixedMul( speed * 16, GameCanvas2.speedScale );
                frame = MathUtil.clamp( frame + 1, 0, fc );
            }

            s.drawFrame( ct, posX, posY, sequence, frame );
        }
    }

    public final void paintAtPosition( GameScreen ct )
    {
        if ( sheet != null && visible )
        {
            sheet.drawFrame( ct, posX, posY, sequence, frame );
        }
    }

    public final void paintFrame( GameScreen ct, int forceFrame, int x, int y )
    {
        if ( sheet != null && visible )
        {
            sheet.drawFrame( ct, x, y, sequence, forceFrame );
        }
    }

    public final void animatePaint( GameScreen ct )
    {
        if ( sheet != null && visible )
        {
            advanceCurrent( true );
            sheet.drawFrame( ct, posX, posY, sequence, frame );
        }
    }

    public final void drawAt( GameScreen ct, int x, int y )
    {
        if ( sheet != null && visible )
        {
            posX = x;
            posY = y;

            advanceCurrent( true );
            sheet.drawFrame( ct, x, y, sequence, frame );
        }
    }

    public final void moveTo( int x, int y )
    {
        posX = x;
        posY = y;
    }
}
