package com.jalrerio.game.battlecity;

/**
 * A layer that BattleCanvas.run() moves on by one frame each game loop.
 *
 */
public interface Animated {
	/**
	 * Advances the layer by one frame.
	 */
	void update();
}
