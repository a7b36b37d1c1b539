package com.jalrerio.game.battlecity;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Pooled tank shell: visible means in flight, hidden means free. It flies straight on until it
 * meets the field's edge, a wall, a tank or the base.
 *
 */
public final class AiBehavior extends Sprite implements Animated {
	/** Shells in the pool */
	private static final int POOL_SIZE=20;
	/** Pixels a shell flies per update */
	private static final int STEP=4;
	/** Shell objects, reused to avoid frequent creation */
	private static AiBehavior[] pool=new AiBehavior[POOL_SIZE];
	/** Field map */
	private static BattleField map;
	/** Layer Manager instance */
	private static LayerManager layers;
	/** Tank that fired this shell */
	private Tank owner=null;
	/** Direction of flight: 0 up, 1 right, 2 down, 3 left */
	private int direction=0;

	static {
		for(int i=0;i<POOL_SIZE;i++)
			pool[i]=new AiBehavior();
	}

	/**
	 * Private constructor: shells are only handed out by fire().
	 */
	private AiBehavior() {
		super(Game.loadImage(7));
		defineReferencePixel(getWidth()/2,getHeight()/2);
		setVisible(false);
	}

	/**
	 * @param bf BattleField
	 */
	public static void setMap(BattleField bf) {
		map=bf;
	}

	/**
	 * Registers the shells with the layer manager.
	 * @param layerManager LayerManager
	 */
	public static void setLayers(LayerManager layerManager) {
		layers=layerManager;
		if(layers!=null) {
			for(int i=0;i<POOL_SIZE;i++)
				layers.append(pool[i]);
		}
	}

	/**
	 * Hides every shell.
	 */
	public static void clear() {
		for(int i=0;i<POOL_SIZE;i++)
			pool[i].setVisible(false);
	}

	/**
	 * Fires a shell from the centre of a tank in the direction it faces, unless its last shell is
	 * still in flight.
	 * @param tank tank that fires
	 * @param shell tank's last shell, or null
	 * @return the shell in flight, or null when the pool is empty
	 */
	static AiBehavior fire(Tank tank,AiBehavior shell) {
		if(shell!=null&&shell.owner==tank&&shell.isVisible())
			return shell;
		for(int i=0;i<POOL_SIZE;i++) {
			AiBehavior ret=pool[i];
			if(!ret.isVisible()) {
				ret.owner=tank;
				ret.direction=tank.getFrame();
				ret.setRefPixelPosition(tank.getRefPixelX(),tank.getRefPixelY());
				ret.setVisible(true);
				return ret;
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.jalrerio.game.battlecity.Animated#update()
	 */
	public final void update() {
		if(!isVisible())
			return;
		move((direction==1?STEP:0)-(direction==3?STEP:0),(direction==2?STEP:0)-(direction==0?STEP:0));
		if(getX()<0||getY()<0||getX()>map.getWidth()-getWidth()||getY()>map.getHeight()-getHeight()) {
			stop();
			return;
		}
		PlayerTank player=Tank.getPlayer();
		//walls: brick breaks, steel stops the shell unless a powered-up player fired it
		boolean stopped=false;
		for(int row=getY()/6;row<=(getY()+getHeight()-1)/6;row++)
			for(int col=getX()/6;col<=(getX()+getWidth()-1)/6;col++) {
				int tile=map.getCell(col,row);
				if(tile==2||(tile==6&&owner==player&&player.state>0))
					map.setCell(col,row,0);
				if(tile==2||tile==6)
					stopped=true;
			}
		if(stopped) {
			stop();
			return;
		}
		//tanks: the player's shells hit enemies, the enemies' shells hit the player only
		for(int i=0;i<=20;i++) {
			Tank tank=Tank.getTank(i);
			if(tank==owner||!tank.isVisible()||!collidesWith(tank,false))
				continue;
			if(owner==player) {
				((SpawnStar)tank).hit();
				stop();
				return;
			}
			if(tank==player) {
				player.hit();
				stop();
				return;
			}
		}
		if(EnemySpawner.hitBase(this))
			stop();
	}

	/**
	 * Hides the shell and shows the small explosion where it stopped.
	 */
	private void stop() {
		setVisible(false);
		Explosion.spawn(getRefPixelX(),getRefPixelY(),0);
	}
}
