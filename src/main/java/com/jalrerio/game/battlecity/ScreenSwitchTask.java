package com.jalrerio.game.battlecity;

import java.util.TimerTask;

/**
 * TimerTask class to help greet the next screen.
 *
 */
final class ScreenSwitchTask extends TimerTask {
    /**
     * @see java.lang.Runnable#run()
     * See Also:
     * Thread.run()
     */
    public final void run() {
        // Runs on the Timer thread: it restarts the menu scroll, then shows the menu.
        Game.menu.startScroll();
        Game.showScreen(Game.menu);
    }

}
