package com.jalrerio.game.battlecity;

import javax.microedition.lcdui.Canvas;

/**
 * The player's tank, slot 0 of the tank table. Steered by game actions, it fires one shell at a
 * time in the direction it faces.
 *
 */
public final class PlayerTank extends Tank {
	/** Lives left */
	private int lives=0;
	/** Player's score */
	private int score=0;
	/** Power state, raised by bonus items; above 0 shells break steel */
	protected int state=0;
	/** Set by FIRE, taken by getBehavior() */
	private boolean fire=false;
	/** Shell of this tank, may be in flight */
	private AiBehavior shell=null;

	/**
	 * Creates the player tank.
	 */
	public PlayerTank() {
		super(Game.loadImage(4),0,0);
	}

	/**
	 * Places the tank at its start point, standing still and facing up.
	 */
	public final void respawn() {
		map.placePlayer(this);
		setDirection(-1);
		setFrame(0);
		fire=false;
	}

	/**
	 * @return lives left
	 */
	public final int getLives() {
		return lives;
	}

	/**
	 * @param lives lives left
	 */
	public final void setLives(int lives) {
		this.lives=lives;
	}

	/**
	 * @param state power state
	 */
	public final void setState(int state) {
		this.state=state;
	}

	/**
	 * @param points points to add to the score
	 */
	public final void addScore(int points) {
		score+=points;
	}

	/**
	 * @return player's score
	 */
	public final int getScore() {
		return score;
	}

	/**
	 * Converts a game action to a direction.
	 * @param action Canvas game action
	 * @return 0 up, 1 right, 2 down, 3 left, or -1 for other actions
	 */
	private static int toDirection(int action) {
		switch (action) {
			case Canvas.UP:
				return 0;
			case Canvas.RIGHT:
				return 1;
			case Canvas.DOWN:
				return 2;
			case Canvas.LEFT:
				return 3;
			default:
				return -1;
		}
	}

	/**
	 * Starts moving in the key's direction, or fires.
	 * @param action Canvas game action
	 */
	public final void onKeyDown(int action) {
		if(action==Canvas.FIRE) {
			fire=true;
			return;
		}
		int dir=toDirection(action);
		if(dir>=0) {
			setDirection(dir);
			setFrame(dir);
		}
	}

	/**
	 * Stops when the key of the current direction is released.
	 * @param action Canvas game action
	 */
	public final void onKeyUp(int action) {
		if(toDirection(action)==direction)
			setDirection(-1);
	}

	/**
	 * Loses a life to an enemy shell.
	 */
	final void hit() {
		lives--;
		explode();
	}

	/* (non-Javadoc)
	 * @see com.jalrerio.game.battlecity.Tank#think()
	 */
	public final void think() {
		//the player's keys steer this tank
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
