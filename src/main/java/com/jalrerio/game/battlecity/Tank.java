package com.jalrerio.game.battlecity;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Base for all tanks: 12x12 frames with the reference pixel at the centre. Direction is 0 up, 1
 * right, 2 down, 3 left, and -1 means the tank stands still.
 */
public abstract class Tank extends Sprite implements Animated {
    /**
     * Field map
     */
    protected static BattleField map;

    private static LayerManager layers;
    protected int speed = 3;
    protected int direction = -1;

    /**
     * Fixed table of every tank. Slot 0 is the player, 1-7 Arena, 8-11 FastEnemy, 12-15 EnemyTank
     * and 16-20 ArmorEnemy. Every slot is filled, which collidesWithTank relies on.
     */
    protected static Tank[] tanks = new Tank[21];

    static {
        // Initialize all tanks so that we can handle collisions even when
        // the tanks are not visible.
        tanks[0] = new PlayerTank();
        for (int k = 1; k < 8; k++)
            tanks[k] = new Arena(false);
        for (int k = 8; k < 12; k++)
            tanks[k] = new FastEnemy(false);
        for (int k = 12; k < 16; k++)
            tanks[k] = new EnemyTank(false);
        for (int k = 16; k < 21; k++)
            tanks[k] = new ArmorEnemy(false);
    }

    private long lastMoveTime = 0L;

    // Whether the vehicle has been destroyed
    protected boolean destroyed = false;

    /**
     * Field health.
     */
    protected int health = 0;

    /**
     * x and y are not used; tanks are positioned later.
     */
    protected Tank(Image image, int x, int y) {
        super(image, 12, 12);
        defineReferencePixel(6, 6);
    }

    /**
     * Method getPlayer.
     *
     * @return PlayerTank
     */
    public static PlayerTank getPlayer() {
        // Slot 0 is always the PlayerTank created in the static block.
        return (PlayerTank) tanks[0];
    }

    /**
     * Method setLayers.
     *
     * @param layerManager LayerManager
     */
    public static void setLayers(LayerManager layerManager) {
        layers = layerManager;
        if (layers != null) {
            // Initialize the tank list so that we can handle the tanks'
            // collision when the tank is not visible.
            for (int i = 0; i < 21; i++) {
                layers.append(tanks[i]);
            }
        }
    }

    /**
     * Method setMap.
     *
     * @param bf BattleField
     */
    public static void setMap(BattleField bf) {
        map = bf;
    }

    /**
     * Method update.
     *
     * @see com.jalrerio.game.battlecity.Animated#update()
     */
    public void update() {
        if (isVisible()) {
            think();
            int step = speed;
            int moveInterval = 40;
            long now = System.currentTimeMillis();
            // Move at most once every 40 milliseconds
            boolean canMove = (now - lastMoveTime > moveInterval);

            // On ice (tile 1) the tank moves an extra step
            if (map.isIceAt(getX(), getY()))
                step += speed;
            // Each case first checks a strip as deep as the step in front of the tank against the
            // terrain. tryMove then undoes the step if it lands on another tank.
            if (canMove)
                switch (direction) {
                    case 0: // up
                        if (getY() > 0 &&
                                !map.hitsTerrain(getX(), getY() - step, getWidth(), step))
                            tryMove(0, -step);

                        break;
                    case 1: // right
                        if (getX() < map.getWidth() - getWidth())
                            if (!map.hitsTerrain(getX() + getWidth(), getY(), step, getHeight()))
                                tryMove(step, 0);

                        break;
                    case 2: // down
                        if (getY() < map.getHeight() - getHeight())
                            if (!map.hitsTerrain(getX(), getY() + getHeight(), getWidth(), step))
                                tryMove(0, step);

                        break;
                    case 3: // left
                        if (getX() > 0 &&
                                !map.hitsTerrain(getX() - step, getY(), step, getHeight()))
                            tryMove(-step, 0);

                        break;
                }
            // The timer restarts even when the move was blocked, so a blocked tank still waits out
            // the interval.
            if (canMove) {
                lastMoveTime = now;
            }
            getBehavior();
        }
    }

    /**
     * Method think.
     */
    public abstract void think();

    /**
     * Method getBehavior.
     * @return AiBehavior
     */
    public abstract AiBehavior getBehavior();

    private void tryMove(int dx, int dy) {
        move(dx, dy);
        // Overlap with any visible tank reverts the move, so a tank never ends a step overlapping
        // another.
        if (collidesWithTank(this)) // oops... revert back to previous position
            move(-dx, -dy);
    }

    /**
     * Method explode.
     */
    protected void explode() {
        // Hiding the tank takes it out of update and out of tank collisions, while its slot in the
        // table stays.
        Explosion.spawn(getRefPixelX(), getRefPixelY(),
                1);
        setVisible(false);
    }

    /**
     * Method getTank.
     * @param selector int
     * @return Tank
     */
    protected static Tank getTank(int selector){
        // Valid selectors are 0 to 20; anything above gives null.
        if(selector>20)
        return null;
      if (tanks[selector] != null)
        return tanks[selector];
      return null;
    }

    /**
     * Method collidesWithTank.
     * @param sprite Sprite
     * @return boolean
     */
    protected static boolean collidesWithTank(Sprite sprite) {
        // Bounding-box test (pixelLevel false) against every other visible tank.
        for (int k = 0; k < tanks.length; k++)
            if (sprite != tanks[k] && tanks[k].isVisible() &&
                    sprite.collidesWith(tanks[k], false))
                return true;

        return false;
    }

    /**
     * Method direction.
     * @param direction int
     */
    protected final void setDirection(int direction) {
        this.direction = direction;
    }
}
