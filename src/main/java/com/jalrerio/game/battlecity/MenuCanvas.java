package com.jalrerio.game.battlecity;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/** 
 * Main menu screen: scrolls the title into view and handles option selection.
 *
 */
public final class MenuCanvas extends GameCanvas implements Runnable {
	/** Main title text */
	private Image titleImage=null;
	/** Menu options */
	private Image footerImage=null;
	/** Arrow indicator for current menu selection */
	private Image cursorImage=null;
	/** Sprite representation of menu selection indicator */
	private Sprite cursor=null;
	/** Starting X position to begin drawing rendered images */
	private int originX=0;
	/** Starting Y position to begin drawing rendered images */
	private int originY=0;
	/** Position x and y pairs for each option */
	private int[][] optionPositions=new int[3][2];
	/** Menu option selection index */
	private int selected=0;
	/** Time the scroll started */
	private long startTime=0;
	/** Maximum time the title scroll may run */
	private static long autoStartDelay=5000;
	/** Screen scroll offset from starting point */
	private int scrollOffset=0;
	/** Boolean to stop scrolling and process keys */
	private boolean started=false;
	/** Thread to handle scrolling */
	private Thread scrollThread=null;
	
	/**
	 * Creates new main menu with graphics and cursor positions.
	 */
	public MenuCanvas() {
		super(false);
		//force to use full screen display mode
		setFullScreenMode(true);
		titleImage=Game.loadImage(10);
		footerImage=Game.loadImage(28);
		originX=(getWidth()-titleImage.getWidth())/2;
		originY=(getHeight()-titleImage.getHeight())/2;
		//use the 24x12 strip starting at row 12 of the arrow image
		cursorImage=Image.createImage(Game.loadImage(3),0,12,24,12,Sprite.TRANS_NONE);
		cursor=new Sprite(cursorImage,12,12);
		// The three options sit 50 pixels left of the title centre, at 32, 22 and 12 pixels above
		// the footer's top edge, 10 pixels apart.
		optionPositions[0][0]=originX+titleImage.getWidth()/2-50;
		optionPositions[0][1]=originY+titleImage.getHeight()-footerImage.getHeight()-32;
		optionPositions[1][0]=originX+titleImage.getWidth()/2-50;
		optionPositions[1][1]=originY+titleImage.getHeight()-footerImage.getHeight()-22;
		optionPositions[2][0]=originX+titleImage.getWidth()/2-50;
		optionPositions[2][1]=originY+titleImage.getHeight()-footerImage.getHeight()-12;
		cursor.setPosition(optionPositions[selected][0],optionPositions[selected][1]);
	}
		
	/**
	 * Begins checking for scroll status
	 */
	public final void startScroll() {
		//begin new scroll activity
		startTime=System.currentTimeMillis();
		// Starts the title with its top at the bottom of the screen. With height 208 and originY
		// 40 the offset is 168, which takes 21 steps of 8 pixels at 60 ms, about 1.3 s.
		scrollOffset=getHeight()-originY;
		//disable controls until scrolling is complete
		cursor.setVisible(false);
		started=false;
		//start scroll thread
		scrollThread=new Thread(this);
		scrollThread.start();
	}
	
	/**
	 * Scroll entire screen up to expose menu.
	 */
	public final void run() {
		long currentTime;
		Thread myThread=Thread.currentThread();
		//instead of waiting just constantly update the screen and
		//keep redrawing it until x seconds have passed OR
		//the key has been pressed
		if(myThread==scrollThread) {
			currentTime=System.currentTimeMillis();
			while(!started&&(currentTime-startTime<autoStartDelay)&&scrollOffset>0) {	
				//only allow input after screen is positioned
				scrollOffset-=8;					
				repaint();
				
				try {
					Thread.sleep(60);
				} catch(Exception e) {
					//we don't do anything here since we can't stop waiting
					//for user input.  Just run again!
				}
			}
			//show cursor, menu and enable for user input
			cursor.setVisible(true);
			// The menu becomes usable only here, or when a key press sets started during the
			// scroll.
			started=true;
			scrollOffset=0;
			repaint();
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.game.GameCanvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0,0,getWidth(),getHeight());
		g.drawImage(titleImage,originX,originY+scrollOffset,Graphics.TOP|Graphics.LEFT);
		g.drawImage(footerImage,originX,originY+titleImage.getHeight()-footerImage.getHeight()+scrollOffset,Graphics.TOP|Graphics.LEFT);
		cursor.paint(g);
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected final void keyPressed(int keyCode) {
		if(!started){
			//waiting for screen to be displayed... do nothing
			started=true;
			return;
		}
		int action=0;
		//convert key codes to actions for more flexible control
		switch (keyCode) {
			case Canvas.KEY_NUM2:
				action=Canvas.UP;
				break;
			case Canvas.KEY_NUM8:
				action=Canvas.DOWN;
				break;
			case Canvas.KEY_NUM5:
				action=Canvas.FIRE;
				break;
			default:	
				action=getGameAction(keyCode);
		}
		//check for selection
		switch (action) {
			case Canvas.UP:
				// The selection wraps around the three options.
				selected--;if(selected<0) selected=2;
				break;
			case Canvas.DOWN:
				selected++;if(selected>2) selected=0;				
				break;
			case Canvas.FIRE:
				//begin game
				Game.battle.resetGame();
				Game.showScreen(Game.battle);
				break;
		}
		cursor.setPosition(optionPositions[selected][0],optionPositions[selected][1]);
		
		//redraw area only where changes occurred, the menu is small
		repaint(optionPositions[0][0],optionPositions[0][1],40,40);
	}
}
