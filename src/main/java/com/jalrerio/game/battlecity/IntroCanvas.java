package com.jalrerio.game.battlecity;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Displays intro screen (splash) and does any initial loading
 *
 */
public final class IntroCanvas extends GameCanvas {
	/** Rendered splash image reference */
	private Image splashImage=null;
	/** X position to center splash image */
	private int imageX=0;
	/** Y position to center splash image */	
	private int imageY=0;
	/** Amount of time to display splash screen before switching to next screen in milliseconds */
	private static long delayMillis=3000;
	/** Timer task that defines when to move to the next screen. Default delay is 3000 ms. */
	private ScreenSwitchTask task=null;
	/** Timing interface that controls any tasks. */
	private Timer timer=null;
	
	/**
	 * Creates new intro screen, loads splash image and creates the timer.
	 */	
	public IntroCanvas() {
		super(false);
		//force to use full screen display mode
		setFullScreenMode(true);
		splashImage=Game.loadImage(17);
		// Centres the splash image. On a 176-pixel-wide screen a 120-pixel image starts at x=28;
		// an image larger than the screen gets a negative offset and is clipped equally on both
		// sides.
		imageX=(getWidth()-splashImage.getWidth())/2;
		imageY=(getHeight()-splashImage.getHeight())/2;
		task=new ScreenSwitchTask();
		timer=new Timer();
	}
	
	/**
	 * Passes task (switch to next screen) time interval to Timer Task to automatically schedule switch.
	 */
	public final void restartTask()	{
		if(Game.soundEnabled) {
			Game.playSound(0);
		}
		if(task!=null)
			task=null;
		task=new ScreenSwitchTask();
		// This is a one-shot schedule: the task runs once, delayMillis (3000 ms) after this call.
		timer.schedule(task,delayMillis);
	}
	
	/*
	 * @see javax.microedition.lcdui.game.GameCanvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0,0,getWidth(),getHeight());
		g.drawImage(splashImage,imageX,imageY,Graphics.TOP|Graphics.LEFT);
	}
}
