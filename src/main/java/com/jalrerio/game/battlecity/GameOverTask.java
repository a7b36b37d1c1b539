package com.jalrerio.game.battlecity;

import java.util.TimerTask;

/**
 * TimerTask that leaves the score screen: to the intro after a lost game, else to the curtain
 * where the next stage is picked.
 *
 */
final class GameOverTask extends TimerTask {
	/** True when the game was lost */
	private boolean lost=false;

	/**
	 * Keeps the flag the score screen was started with.
	 * @param lost true when the game was lost
	 */
	public final void start(boolean lost) {
		this.lost=lost;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		if(lost) {
			//a new game starts over at stage 1
			Game.stage=1;
			Game.intro.restartTask();
			Game.showScreen(Game.intro);
		} else {
			Game.curtain.start();
			Game.showScreen(Game.curtain);
		}
	}
}
