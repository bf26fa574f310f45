public final class SpriteGroup
{
    public AnimatedSprite[] sprites = null;
    public int spriteCount = 0;
    public AnimatedSprite[] markers = null;
    public int markerCount = 0;
    public int markerOffset = 0;
    public AnimatedSprite[] sensors = null;
    public int sensorCount = 0;
    public int sensorOffset = 0;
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

        spriteCount = sa.length;

        sprites = new AnimatedSprite[spriteCount];

        for ( int i = 0; i < spriteCount; i++ )
        {
            sprites[i] = new AnimatedSprite( SpriteSheet.createSheet( sa[i], "HIT" + i, frame, tileW, 0, 0, tileH, spacing ), h[i].x, y );

            sprites[i].frame = 1;
        }
    }

    public final void initMarkers( SpriteSheet sSheet, int count )
    {
        if ( !MathUtil.isNotNull( sSheet ) )
        {
            return;
        }

        markerCount = count;

        markers = new AnimatedSprite[markerCount];

        for ( int i = 0; i < markerCount; i++ )
        {
            markers[i] = new AnimatedSprite( sSheet, -100, -100 );
        }

        markerOffset = sSheet.getImageHeight() / 2;
    }

    public final void initSensors( SpriteSheet sSheet, int sensorNum )
    {
        if ( !MathUtil.isNotNull( sSheet ) )
        {
            return;
        }

        sensorCount = sensorNum;

        sensors = new AnimatedSprite[sensorCount];

        for ( int i = 0; i < sensorCount; i++ )
        {
            sensors[i] = new AnimatedSprite( sSheet, -100, -100 );

            sensors[i].visible = false;
        }

        sensorOffset = sSheet.getImageHeight() / 2;
    }

    public final void initTicks( SpriteSheet sSheet, int frame )
    {
        if ( !MathUtil.isNotNull( sSheet ) )
        {
            return;
        }

        tickCount = frame;

        ticks = new AnimatedSprite[tickCount];

        for ( int i = 0; i < tickCount; i++ )
        {
            ticks[i] = new AnimatedSprite( sSheet, -100, -100 );
        }

        tickOffset = sSheet.getImageHeight() / 2;
    }

    public final void updateMarkers( Sprite s )
    {
        if ( markers == null || s == null || sprites == null )
        {
            return;
        }

        for ( int j = 0; j < markerCount; j++ )
        {
            if ( s.slots[j] > 0 )
            {
                markers[j].setPosition( sprites[j].posX, sprites[j].posY - markerOffset );
                if (GameCanvas2.singleNotes)
                    break;
            }
        }
    }

    public final void updateSensors( Sprite s )
    {
        if ( sensors == null || s == null || sprites == null )
        {
            return;
        }

        for ( int j = 0; j < sensorCount; j++ )
        {
            if ( s.slots[j] > 0 )
            {
                sensors[j].moveTo( sprites[j].posX, sprites[j].posY - sensorOffset );

                sensors[j].visible = true;
                if (GameCanvas2.singleNotes)
                    break;
            }
        }
    }

    public final void clearSensors( Sprite s )
    {
        if ( sensors == null || s == null || sprites == null )
        {
            return;
        }

        for ( int j = 0; j < sensorCount; j++ )
        {
            if ( s.slots[j] > 0 )
            {
                sensors[j].visible = false;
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
        if ( noMarkers ) return;
        for ( i = 0; i < markerCount; i++ )
        {
            markers[i].paintCurrent( ct );
        }
        for ( i = 0; i < sensorCount; i++ )
        {
            sensors[i].animatePaint( ct );
        }
        for ( i = 0; i < tickCount; i++ )
        {
            ticks[i].paintCurrent( ct );
        }
    }

    public final void reset()
    {
        spriteCount = 0;
        markerCount = 0;
        tickCount = 0;
        sensorCount = 0;

        sprites = null;
        markers = null;
        ticks = null;
        sensors = null;

    }
}
