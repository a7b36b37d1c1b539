package com.jalrerio.game.battlecity;

/**
 * Fast enemy tank, kind 1: double speed, destroyed by one hit.
 *
 */
public final class FastEnemy extends SpawnStar {

	/**
	 * Creates fast enemy tank.
	 * @param isPower unused
	 */
	protected FastEnemy(boolean isPower) {
		super(false);
		//down
		direction=2;
		speed=6;
		health=1;
	}
}
