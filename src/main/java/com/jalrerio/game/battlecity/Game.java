package com.jalrerio.game.battlecity;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the game on the title screen, holds the screens and loads images and sounds.
 *
 */
public final class Game extends MIDlet {
	/** Running MIDlet instance */
	private static Game game=null;
	/** Plays sounds when true; set by the title screen's entries */
	public static boolean soundEnabled=false;
	/** Stage being played, picked on the curtain screen */
	public static int stage=1;
	/** Battle screen */
	public static BattleCanvas battle=null;
	/** Main menu */
	public static MenuCanvas menu=null;
	/** Splash screen shown after a lost game */
	public static IntroCanvas intro=null;
	/** Results shown at the end of each battle */
	public static ScoreScreen scoreScreen=null;
	/** Stage-select screen */
	public static CurtainScreen curtain=null;
	/** Start screen, built on the first start */
	private TitleScreen title=null;

	/**
	 * Creates the MIDlet and makes it the running game.
	 */
	public Game() {
		game=this;
	}

	/**
	 * @return running MIDlet
	 */
	public static Game getGame() {
		return game;
	}

	/**
	 * Loads image resource number n.
	 * @param n image number
	 * @return image, or null when it can't be read
	 */
	public static Image loadImage(int n) {
		try {
			return Image.createImage("/"+n+".png");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Loads the strip of 6x6-pixel map tiles, tiles 1 to 6 from left to right.
	 * @return tile image, or null when it can't be read
	 */
	public static Image loadTiles() {
		try {
			return Image.createImage("/tiles.png");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Plays sound resource n. Stays silent where the phone can't play it.
	 * @param n sound number
	 */
	public static void playSound(int n) {
		try {
			Player player=Manager.createPlayer(Game.class.getResourceAsStream("/"+n+".wav"),"audio/x-wav");
			player.start();
		} catch (Exception e) {
			//no audio device, play nothing
		}
	}

	/**
	 * Makes a screen current on this MIDlet's display.
	 * @param screen screen to show
	 */
	public static void showScreen(Displayable screen) {
		Display.getDisplay(game).setCurrent(screen);
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	protected void startApp() {
		//the title screen's constructor builds every other screen
		if(title==null)
			title=new TitleScreen();
		showScreen(title);
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	protected void pauseApp() {
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	protected void destroyApp(boolean unconditional) {
	}
}
