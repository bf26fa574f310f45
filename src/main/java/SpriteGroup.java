/**
 * Holds the lane sprites for hit targets plus three effect pools, flames, sparks and ticks, where
 * each effect follows the sprite at the same index. The init methods build the pools off screen.
 * showFlames, showSparks, hideSparks and updateTick move or toggle effects above the lanes marked
 * in a Sprite's slots; drawGroup paints everything, and reset empties the group. The effect
 * methods index sprites with the effect's own index, so no pool may be larger than spriteCount.
 */
public final class SpriteGroup
{
    public AnimatedSprite[] sprites = null;
    public int spriteCount = 0;
    public AnimatedSprite[] flames = null;
    public int flameCount = 0;
    public int flameOffset = 0;
    public AnimatedSprite[] sparks = null;
    public int sparkCount = 0;
    public int sparkOffset = 0;
    public AnimatedSprite[] ticks = null;
    public int tickCount = 0;
    public int tickOffset = 0;

    public SpriteGroup()
    {
    }

    public final void initSprites( String[] sa, Hit[] h, int y, int frame, int tileW, int tileH, int spacing )
    {
        if ( !MathUtil.hasItems( sa ) || !MathUtil.hasItems( h ) )
        {
            return;
        }

        // h must have at least as many entries as sa, since each sprite takes its x from h[i]; all
        // sprites share y.
        spriteCount = sa.length;

        sprites = new AnimatedSprite[spriteCount];

        for ( int i = 0; i < spriteCount; i++ )
        {
            // Each sprite gets its own sheet with one sequence named HIT plus its index; frame,
            // tileW, tileH and spacing fill createSheet's columns, rows, tile width and tile
            // height slots in that order, with a zero origin.
            sprites[i] = new AnimatedSprite( SpriteSheet.createSheet( sa[i], "HIT" + i, frame, tileW, 0, 0, tileH, spacing ), h[i].x, y );

            // Replaces the random start region chosen by the constructor; regions 1 and 0 are the
            // two states that setSpriteVisibility switches between.
            sprites[i].frame = 1;
        }
    }

    public final void initFlames( SpriteSheet sSheet, int count )
    {
        if ( !MathUtil.isNotNull( sSheet ) )
        {
            return;
        }

        flameCount = count;

        flames = new AnimatedSprite[flameCount];

        for ( int i = 0; i < flameCount; i++ )
        {
            // Parked at (-100, -100) until showFlames moves a flame next to a lane.
            flames[i] = new AnimatedSprite( sSheet, -100, -100 );
        }

        // Half the whole image height, used to lift each effect above its lane sprite.
        flameOffset = sSheet.getImageHeight() / 2;
    }

    public final void initSparks( SpriteSheet sSheet, int count )
    {
        if ( !MathUtil.isNotNull( sSheet ) )
        {
            return;
        }

        sparkCount = count;

        sparks = new AnimatedSprite[sparkCount];

        for ( int i = 0; i < sparkCount; i++ )
        {
            sparks[i] = new AnimatedSprite( sSheet, -100, -100 );

            // Sparks start hidden and appear only after showSparks.
            sparks[i].visible = false;
        }

        sparkOffset = sSheet.getImageHeight() / 2;
    }

    public final void initTicks( SpriteSheet sSheet, int frame )
    {
        if ( !MathUtil.isNotNull( sSheet ) )
        {
            return;
        }

        // Here the frame argument is the number of tick sprites to create.
        tickCount = frame;

        ticks = new AnimatedSprite[tickCount];

        for ( int i = 0; i < tickCount; i++ )
        {
            ticks[i] = new AnimatedSprite( sSheet, -100, -100 );
        }

        tickOffset = sSheet.getImageHeight() / 2;
    }

    public final void showFlames( Sprite s )
    {
        if ( flames == null || s == null || sprites == null )
        {
            return;
        }

        for ( int j = 0; j < flameCount; j++ )
        {
            // A positive slot value marks lane j. setPosition also resets the flame to region
            // zero, so paintCurrent replays its one-shot. With singleNotes set, only the first
            // marked lane gets a flame.
            if ( s.slots[j] > 0 )
            {
                flames[j].setPosition( sprites[j].posX, sprites[j].posY - flameOffset );
                if (GameCanvas2.singleNotes)
                    break;
            }
        }
    }

    public final void showSparks( Sprite s )
    {
        if ( sparks == null || s == null || sprites == null )
        {
            return;
        }

        for ( int j = 0; j < sparkCount; j++ )
        {
            if ( s.slots[j] > 0 )
            {
                sparks[j].moveTo( sprites[j].posX, sprites[j].posY - sparkOffset );

                // Sparks loop through animatePaint, so visibility controls them rather than a
                // restart; hideSparks clears the same lanes.
                sparks[j].visible = true;
                if (GameCanvas2.singleNotes)
                    break;
            }
        }
    }

    public final void hideSparks( Sprite s )
    {
        if ( sparks == null || s == null || sprites == null )
        {
            return;
        }

        for ( int j = 0; j < sparkCount; j++ )
        {
            if ( s.slots[j] > 0 )
            {
                sparks[j].visible = false;
                if (GameCanvas2.singleNotes)
                    break;
            }
        }
    }

    public final void updateTick( int index )
    {
        if ( ticks == null || sprites == null )
        {
            return;
        }

        // Indexes beyond either array are ignored rather than failing.
        if ( index < tickCount && index < spriteCount )
        {
            ticks[index].setPosition( sprites[index].posX, sprites[index].posY - tickOffset );
        }
    }

    public final void setSpriteVisibility( boolean[] b )
    {
        if ( sprites == null )
        {
            return;
        }

        for ( int i = 0; i < spriteCount; i++ )
        {
            // b must hold at least spriteCount entries; true selects region 1 and false selects
            // region 0, which paintAtPosition draws without animating.
            if ( b[i] )
            {
                sprites[i].frame = 1;
            }
            else
            {
                sprites[i].frame = 0;
            }
        }
    }

    public final void resetSpriteVisibility()
    {
        if ( sprites == null )
        {
            return;
        }

        for ( int i = 0; i < spriteCount; i++ )
        {
           sprites[i].frame = 0;
        }
    }

    public final void drawGroup( GameScreen ct, boolean noMarkers )
    {
        int i;

        for ( i = 0; i < spriteCount; i++ )
        {
            sprites[i].paintAtPosition( ct );
        }
        // With noMarkers only the lane sprites are drawn.
        if ( noMarkers ) return;
        for ( i = 0; i < flameCount; i++ )
        {
            flames[i].paintCurrent( ct );
        }
        for ( i = 0; i < sparkCount; i++ )
        {
            sparks[i].animatePaint( ct );
        }
        for ( i = 0; i < tickCount; i++ )
        {
            ticks[i].paintCurrent( ct );
        }
    }

    public final void reset()
    {
        // Counts are cleared together with the arrays, so the loops in drawGroup, which run up to
        // these counts, touch no null array afterwards.
        spriteCount = 0;
        flameCount = 0;
        tickCount = 0;
        sparkCount = 0;

        sprites = null;
        flames = null;
        ticks = null;
        sparks = null;

    }
}
