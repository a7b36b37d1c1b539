package com.jalrerio.game.battlecity;

/**
 * Armoured enemy tank, kind 3: normal speed, takes four hits.
 *
 */
public final class ArmorEnemy extends SpawnStar {

	/**
	 * Creates armoured enemy tank.
	 * @param isPower unused
	 */
	protected ArmorEnemy(boolean isPower) {
		super(false);
		//down
		direction=2;
		health=4;
	}
}
