package com.jalrerio.game.battlecity;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Pooled bullet sprite: visible means in use, hidden means free.
 */
public final class Bullet
        extends Sprite implements Animated
{
    /* Bullet objects are stored to avoid
     * the overhead of frequent creation and deletion of objects.
     */
    private static Bullet[] pool = new Bullet[ 10 ];

    private long spawnTime = 0L;
    private static long lifetime = 1000L;
    private static LayerManager layers;

    // Initialize the bullet object pool
    static
    {
        for ( int k = 0; k < 10; k++ )
        {
            pool[ k ] = new Bullet();
            pool[ k ].setVisible( false );
        }
    }

    /* Private constructor: make sure that the user
     * can only obtain Bullet objects from the pool
     * through the obtain() method
     */
    private Bullet()
    {
        // The image holds five frames side by side. obtain uses the direction as the frame index,
        // so it must be 0 to 4.
        super( Game.loadImage( 19 ),
                Game.loadImage( 19 ).getWidth() / 5,
                Game.loadImage( 19 ).getHeight() );
    }

    /**
     * Method update.
     *
     */
    public final void update()
    {
        if ( isVisible() )
        {

            // After lifetime (1000 ms) the bullet is hidden, which returns it to the pool.
            long now = System.currentTimeMillis();

            // Check if the bullet has expired
            if ( spawnTime > 0L && ( now - spawnTime ) > lifetime )
            {
                setVisible( false );
                spawnTime = 0L;
            }
        }
    }

    /**
     * Obtain an instance from the bullet pool.  Returns null when no
     * more instances are available.
     * @param x int
     * @param y int
     * @param direction int
     * @return Bullet
     */
    public static Bullet obtain( int x, int y, int direction )
    {
        // Returns null when all ten bullets are in flight, so callers must check. No reference
        // pixel is defined, so x and y place the top-left corner.
        for ( int k = 0; k < 10; k++ )
        {
            Bullet bullet = pool[ k ];
            if ( !bullet.isVisible() )
            {
                // Remember when the bullet was fired
                bullet.spawnTime = System.currentTimeMillis();

                // Set the cannonball's initial screen coordinates
                bullet.setRefPixelPosition( x, y );

                // Set the cannonball's rotation angle
                bullet.setFrame( direction );

                bullet.setVisible( true );

                return bullet;
            }
        }
        return null;
    }

    /**
     * Method setLayers.
     * @param layerManager LayerManager
     */
    public static void setLayers( LayerManager layerManager )
    {
        layers = layerManager;
        if ( layers != null )
        {
            // All ten bullets are appended whether free or not, so a bullet shows as soon as it is
            // made visible.
            for ( int i = 0; i < 10; i++ )
            {
                layers.append( pool[ i ] );
            }
        }
    }
}
