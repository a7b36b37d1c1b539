package com.jalrerio.game.battlecity;

/**
 * Plain enemy tank, kind 0: normal speed, destroyed by one hit.
 *
 */
public final class Arena extends SpawnStar {

	/**
	 * Creates plain enemy tank.
	 * @param isPower unused
	 */
	protected Arena(boolean isPower) {
		super(false);
		//down
		direction=2;
		health=1;
	}
}
