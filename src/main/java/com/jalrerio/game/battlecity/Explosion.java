package com.jalrerio.game.battlecity;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Visual effect representing an object being destroyed. Consists of up to 6
 * frames depending on the size of the explosion. Handles animating and positioning of effect.
 * 
 */
public final class Explosion extends Sprite implements Animated {

	/** Layer Manager instance */
	private static LayerManager layers;
    /** Playback of each explosion set frames */
    private static final int[][] frameSequences={
        new int[]{0,1,1,2,2},
        new int[]{0,1,1,2,2,3,3,4,4,5,5}
    };
    /** Controls animating explosions for various objects */
    private static Explosion[] pool=new Explosion[10];

    static {
        // A fixed pool of ten. spawn() returns null when all ten are visible, so callers must
        // handle null.
        for(int i=0;i<10;i++)
            pool[i]=new Explosion(0);
    }

    /**
     * Drawing effects for displaying explosion sprites.
     * @param idx type of explosion
     */
    private Explosion(int idx) {
        super(Game.loadImage(1),24,24); 
        // Frames are 24x24 with the reference pixel at the centre, so spawn() positions the blast
        // centred on the given point.
        defineReferencePixel(12,12);
        setVisible(false);
        setAnimation(0);
    }
    
    /**
     * Sets animation sequence (frames) for current explosion
     * 
     * @param idx sequence index
     */
    private void setAnimation(int idx) {
        setFrameSequence(frameSequences[idx]);
    }
    
    /**
     * Returns new explosion object if one is available
     * @param x X position to draw
     * @param y Y position to draw
     * @param type explosion sequence index
     * @return explosion object
     */
    public static Explosion spawn(int x, int y, int type) {
        for(int i=0;i<10;i++) {
            final Explosion ret=pool[i];
            if(!ret.isVisible()) {
                ret.setRefPixelPosition(x,y);
                ret.setFrame(0);
                ret.setAnimation(type);
                ret.setVisible(true);
                if(Game.soundEnabled) {
                	Game.playSound(4);
                }
                return ret;
            }
        }
        return null;
    }
    
    /* (non-Javadoc)
	 * @see com.jalrerio.game.battlecity.Animated#update()
	 */
    public void update() {
    	//check visibility for each effect once, hide when complete
        if(!isVisible())
            return;
        nextFrame();
        // nextFrame() wraps to 0 after the last entry, and that hides the sprite. An explosion
        // therefore plays once: it is hidden on the 5th update for type 0 and on the 11th for type
        // 1.
        if(getFrame()==0)
        	setVisible(false);
    }    
  
    /**
     * Hides all active explosions. Used with level changes and game over conditions.
     */
    public static void hideAll() {
        for(int i=0;i<10;i++)
            pool[i].setVisible(false);
    }

    /**
     * Registers layers for explosions
     * @param layer layer manager
     */
    public static void setLayers(LayerManager layer) {    	
    	layers=layer;
    	if(layers!=null) {    		
    		for(int i=0;i<10;i++)
    			layers.append(pool[i]);    		
    	}
        
    }
}
