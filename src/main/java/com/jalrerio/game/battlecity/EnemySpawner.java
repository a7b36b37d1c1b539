package com.jalrerio.game.battlecity;

import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * The base and the bonus items. Kind 2 is the base, 3 the ruined base, 4 to 9 the bonus items
 * that the player takes by driving onto them. Frame kind - 2 of the image shows each kind.
 *
 */
public final class EnemySpawner extends Sprite implements Animated {
	/** Items in the pool; slot 0 is the base */
	private static final int POOL_SIZE=4;
	/** Points for taking a bonus item */
	private static final int ITEM_POINTS=500;
	/** The base and the bonus items */
	private static EnemySpawner[] pool=new EnemySpawner[POOL_SIZE];
	/** Field map */
	private static BattleField map;
	/** Layer Manager instance */
	private static LayerManager layers;
	/** Player tank that takes the items */
	private static PlayerTank player;
	/** Kind of this item */
	private int kind=0;

	static {
		for(int i=0;i<POOL_SIZE;i++)
			pool[i]=new EnemySpawner();
	}

	/**
	 * Private constructor: items are only shown by setWave().
	 */
	private EnemySpawner() {
		super(Game.loadImage(8),12,12);
		setVisible(false);
	}

	/**
	 * @param bf BattleField
	 */
	public static void setMap(BattleField bf) {
		map=bf;
	}

	/**
	 * Registers the items with the layer manager.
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
	 * @param tank player tank that takes the items
	 */
	public static void setPlayer(PlayerTank tank) {
		player=tank;
	}

	/**
	 * Hides the base and every item.
	 */
	public static void reset() {
		for(int i=0;i<POOL_SIZE;i++)
			pool[i].setVisible(false);
	}

	/**
	 * Shows an item of a kind: the base and the ruined base in slot 0, bonus items in a free slot.
	 * @param kind item kind 2 to 9
	 */
	public static void setWave(int kind) {
		for(int i=(kind>3?1:0);i<POOL_SIZE;i++) {
			EnemySpawner item=pool[i];
			if(i==0||!item.isVisible()) {
				item.kind=kind;
				item.setFrame(kind-2);
				BattleField.placeEnemy(item);
				item.setVisible(true);
				return;
			}
		}
	}

	/**
	 * @return true once the base is ruined
	 */
	public static boolean isDone() {
		return pool[0].isVisible()&&pool[0].kind==3;
	}

	/**
	 * Ruins the base when a shell hits it.
	 * @param shell shell in flight
	 * @return true when the shell hit the base
	 */
	static boolean hitBase(Sprite shell) {
		if(!pool[0].isVisible()||!shell.collidesWith(pool[0],false))
			return false;
		setWave(3);
		return true;
	}

	/**
	 * @return item kind
	 */
	public final int getKind() {
		return kind;
	}

	/* (non-Javadoc)
	 * @see com.jalrerio.game.battlecity.Animated#update()
	 */
	public final void update() {
		if(kind<4||player==null||!player.isVisible()||!collidesWith(player,false))
			return;
		//the player drove onto a bonus item
		player.addScore(ITEM_POINTS);
		Bullet.obtain(getX(),getY(),4);
		setVisible(false);
		switch (kind) {
			case 4:
				SpawnStar.destroyAll();
				break;
			case 5:
				map.fortifyBase();
				break;
			case 6:
				player.setLives(player.getLives()+1);
				break;
			case 7:
				player.setState(player.state+1);
				break;
		}
	}
}
