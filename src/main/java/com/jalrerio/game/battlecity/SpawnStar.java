package com.jalrerio.game.battlecity;

import java.util.Random;

/**
 * Base of the enemy tanks. Takes free tanks of a kind from the tank table onto the spawn points,
 * steers them with a simple AI, fires their shells and counts their destruction.
 *
 */
public abstract class SpawnStar extends Tank {
	/** First slot of each kind in the tank table, and the end of the last kind */
	private static final int[] kindSlots={1,8,12,16,21};
	/** Random numbers for the AI */
	protected static Random random=new Random();
	/** Set by the AI when the tank should fire */
	protected boolean fire=false;
	/** Enemy kind 0 to 3 */
	private int kind=0;
	/** Shells taken since it appeared */
	private int hits=0;
	/** A bonus tank brings a bonus item when destroyed */
	private boolean bonus=false;
	/** Shell of this tank, may be in flight */
	private AiBehavior shell=null;

	/**
	 * Creates a hidden enemy tank.
	 * @param bonus true for a bonus tank
	 */
	protected SpawnStar(boolean bonus) {
		super(Game.loadImage(5),0,0);
		this.bonus=bonus;
		setVisible(false);
	}

	/**
	 * Places a free tank of a kind at the next spawn point and shows it.
	 * @param kind enemy kind 0 to 3
	 * @return enemy, or null when none is free or the spawn point is taken
	 */
	public static SpawnStar createEnemy(int kind) {
		for(int i=kindSlots[kind];i<kindSlots[kind+1];i++) {
			SpawnStar enemy=(SpawnStar)tanks[i];
			if(!enemy.isVisible()) {
				BattleField.placeAtSpawn(enemy);
				//sprites collide only while visible
				enemy.setVisible(true);
				if(collidesWithTank(enemy)) {
					enemy.setVisible(false);
					return null;
				}
				enemy.kind=kind;
				enemy.hits=0;
				enemy.bonus=false;
				enemy.fire=false;
				enemy.setDirection(2);
				enemy.setFrame(2);
				return enemy;
			}
		}
		return null;
	}

	/**
	 * @return number of enemies on the field
	 */
	public static int countRemaining() {
		int count=0;
		for(int i=1;i<tanks.length;i++)
			if(tanks[i].isVisible())
				count++;
		return count;
	}

	/**
	 * Hides every enemy.
	 */
	public static void clearAll() {
		for(int i=1;i<tanks.length;i++)
			tanks[i].setVisible(false);
	}

	/**
	 * Destroys every enemy on the field.
	 */
	static void destroyAll() {
		for(int i=1;i<tanks.length;i++)
			if(tanks[i].isVisible())
				((SpawnStar)tanks[i]).destroy();
	}

	/**
	 * @param bonus true for a bonus tank
	 */
	public final void setBonus(boolean bonus) {
		this.bonus=bonus;
	}

	/**
	 * Takes one of the player's shells; the last one its health allows destroys it.
	 */
	final void hit() {
		hits++;
		if(hits>=health)
			destroy();
	}

	/**
	 * Explodes the tank, counts it for its kind and shows its points.
	 */
	private void destroy() {
		explode();
		BattleCanvas.enemyKindCounts[kind]++;
		BattleCanvas.enemyTotal--;
		Bullet.obtain(getX(),getY(),kind);
		if(bonus)
			BattleCanvas.spawnRequested=true;
	}

	/* (non-Javadoc)
	 * @see com.jalrerio.game.battlecity.Tank#think()
	 */
	public final void think() {
		updateAi();
	}

	/**
	 * Base AI step: turns at random where blocked ahead and now and then, and now and then fires.
	 */
	public void updateAi() {
		if(direction>=0) {
			int dx=(direction==1?speed:0)-(direction==3?speed:0);
			int dy=(direction==2?speed:0)-(direction==0?speed:0);
			int x=getX()+dx,y=getY()+dy;
			boolean blocked=x<0||y<0||x>map.getWidth()-getWidth()||y>map.getHeight()-getHeight()
					||map.hitsTerrain(x,y,getWidth(),getHeight());
			if(!blocked) {
				//test the step against the other tanks, then undo it
				move(dx,dy);
				blocked=collidesWithTank(this);
				move(-dx,-dy);
			}
			if(blocked||Math.abs(random.nextInt())%40==0)
				setDirection(Math.abs(random.nextInt())%4);
			setFrame(direction);
		}
		if(Math.abs(random.nextInt())%20==0)
			fire=true;
	}

	/* (non-Javadoc)
	 * @see com.jalrerio.game.battlecity.Tank#getBehavior()
	 */
	public final AiBehavior getBehavior() {
		if(fire) {
			shell=AiBehavior.fire(this,shell);
			fire=false;
		}
		return shell;
	}
}
