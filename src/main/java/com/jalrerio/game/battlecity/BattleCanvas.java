package com.jalrerio.game.battlecity;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Renders map, explosions, tanks, and manages stacking of game layers.
 *
 */
public final class BattleCanvas extends GameCanvas implements Runnable{

	/** Game instance reference */
	private static Game game=Game.getGame();
	/** Manages rendering of all tiles, tanks, and map images */
	private LayerManager layers=new LayerManager();
	/** Playing field. Controls rendering of tiles or bricks for this level */
	private BattleField map=null;
	/** Thread controlling game logic looping and updates */
	private volatile Thread gameThread=null;
	/** Measures time for each frame to run in milliseconds */
	private long frameTime=0;
	/** Entire screen width */
	private static int screenWidth,screenHeight;
	/** Space reserved for info banner at top */
	private static int infoHeight=32; 
	/** X position where battle field is located */
	private int offsetX,offsetY;
	/** Number of layers being managed */
	private int layerCount=0;
	/** Player tank reference */
	private PlayerTank player;

	/** Tracks enemy kinds that have spawned already (for stats) */
    public static int[] enemyKindCounts=new int[4];
    /** Number of enemies that need to be defeated per level */
    public static int enemyTotal=20;
    /** Controls custom spawning by allowing the player to trigger a spawn during the game */
	public static boolean spawnRequested=false;
	/** Controls state of gameplay. Determines if game is over. */
	private boolean baseDestroyed=false;
	/** Image representing game over message */
	private static Image gameOverImage=Game.loadImage(18);	
	/** Sprite number set image for 0-9 digit rendering */
	private static Image digitImage=Game.loadImage(21);	
	/** Image representing remaining enemies image */
	private static Image enemyIcon=Game.loadImage(14);
	/** Image representing remaining player label */
	private static Image playerIcon=Game.loadImage(12);
	/** Image representing stage label */	
	private static Image stageIcon=Game.loadImage(13);
	/** X position to start writing header info */
	private int infoX=0;
	/** Y position to start writing header info */
	private int infoY=0;
	/** Random number generator for spawning selection, etc. */
	private static Random random=new Random();
	/** Timestamp of last enemy spawn */
	private long lastEnemySpawn=0;
	/** Timestamp of last wave creation */
	private long lastWaveTime=0;
	/** Game over sprite to display when player is eliminated */
	private static Sprite gameOverSprite=null;
	/** Timestamp of last game over. Used to show game over for limited number of seconds */
	private long gameOverStart=0;

	/**
	 * Creates new game canvas view and shows game over sprite, starts game.
	 */
	public BattleCanvas() {
		super(false);				
		//force to use full screen display mode
		setFullScreenMode(true);
		screenWidth=getWidth();
		screenHeight=getHeight();
		try {
			// The field is 12 by 12 tiles, sized to fit the width and the height left under the
			// 32-pixel banner. On a 176x208 screen both give 14, the even width drops to 13, so
			// spriteSize is 13 and the field is 156 pixels square.
			int spriteWidth=screenWidth/12;
			int spriteHeight=(screenHeight-infoHeight)/12;	
			
			//this value must be an odd size so it is centered
			//if this is an even number it will NOT be vertically centered properly
			if(spriteWidth%2==0) spriteWidth--;
			//find smallest value for height or width
			int spriteSize=Math.min(spriteWidth,spriteHeight);
			//center field in screen, allow for top info area
			offsetX=(screenWidth-spriteSize*12)/2;
			// The bottom margin equals the side margin, so all leftover height goes above the
			// field. With the numbers above, offsetX=(176-156)/2=10 and offsetY=208-10-156=42.
			offsetY=screenHeight-offsetX-(spriteSize*12);
			map=new BattleField(spriteSize,spriteSize);
			map.generateMap(getClass().getResourceAsStream("/1.txt"));
			//The Tank class handles all the tank operations. The spawner controls
			//when enemies and other bonuses will be introduced.
			EnemySpawner.setMap(map);					
			EnemySpawner.setLayers(layers);
			Tank.setMap(map);
		    Tank.setLayers(layers);
		    AiBehavior.setMap(map);
			AiBehavior.setLayers(layers);
			// LayerManager draws index 0 on top, so layers appended earlier paint over later ones.
			// The explosion pool goes in before the map for that reason.
			Explosion.setLayers(layers);			
			Bullet.setLayers(layers);
			player=Tank.getPlayer();
			
			//keeps map at the bottom of layer stack, so tanks paint over it
			layers.append(map);
			// Ten enemy icons per row, 16 pixels of gaps, the player and stage icons, and one
			// digit. Digit cells are square, so the image height is also a digit's width.
			int infoWidth=enemyIcon.getWidth()*10+16+playerIcon.getWidth()+stageIcon.getWidth()+digitImage.getHeight();
			infoX=(screenWidth-infoWidth)/2;
			infoY=(screenHeight-map.getHeight())/2;
			// Captured once, after every layer is appended. run() only updates indices below this
			// count, and it casts each of those layers to Animated.
			layerCount=layers.getSize();			
			gameOverSprite=new Sprite(gameOverImage);
			gameOverSprite.setPosition((screenWidth-gameOverSprite.getWidth())/2,(screenHeight-gameOverSprite.getHeight())/2);			
			gameOverSprite.setVisible(false);
			// Needs player and gameOverSprite assigned first; it also starts the game thread.
			resetGame();
			
		} catch (IOException e) {}
    }
	
	/**
	 * Prepares master game state for new game. Clears variables, plays start sound, resets player
	 */
	public final void resetGame(){	
		if(Game.soundEnabled) {
			Game.playSound(2);
		}
		player.respawn();
		player.setLives(9);
		SpawnStar.clearAll();
		AiBehavior.clear();
		Explosion.hideAll();
		EnemySpawner.reset();					
		EnemySpawner.setWave(2);
		enemyTotal=20;
		frameTime=0;
		spawnRequested=false;
		lastEnemySpawn=0;
		lastWaveTime=System.currentTimeMillis();
		gameOverStart=0;
		gameOverSprite.setVisible(false);
		//restore player state after a lost game
		if(baseDestroyed)
			player.setState(0);
		baseDestroyed=false;
		// A fresh generator per game, so enemy kinds, bonuses and waves are not carried over from
		// the previous game.
		random=new Random();
		for(int i=0;i<4;i++)
			enemyKindCounts[i]=0;		
		//reset map
		String filename="/level"+Game.stage;
		try {
			// A stage with no map file gets a null stream, and so a random field.
			map.generateMap(getClass().getResourceAsStream(filename));
		} catch (Exception e) {
			//no map data for this stage, errors are ignored
		}	
		//make sure thread is done	
		stopThread();
		startThread();
	}
	
	/**
	 * Performs manual rendering of digits to avoid drawing using custom fonts 
	 * where only text is normally supported. Converts each character to an index of the number image.
	 * 
	 * @param g graphics device
	 * @param number number to draw
	 * @param x x coordinate to start drawing
	 * @param y y coordinate to start drawing
	 */
	private static final void drawNumber(Graphics g,int number,int x,int y) {
		String numeral=String.valueOf(number);
		int height=digitImage.getHeight();
		//one square column per digit = 0 - 9
		for(int i=0;i<numeral.length();i++) {
			//convert digit to offset number
			int frame=numeral.charAt(i)-'0';
			//draw the digit's region of the number image
			Image n=Image.createImage(digitImage,(frame%10)*height,0,height,height,Sprite.TRANS_NONE);
			g.drawImage(n,x+i*height,y,Graphics.TOP|Graphics.LEFT);
		}
	}	
	
	/**
	 * Displays more prominent game over message and ends game.
	 */
	private void showGameOver() {
		baseDestroyed=true;
		gameOverSprite.setImage(gameOverImage,gameOverImage.getWidth(),gameOverImage.getHeight());
		gameOverSprite.setVisible(true);
		// Starts the sprite at the bottom edge, off screen. run() then moves it up one pixel per
		// frame until it is centred.
		gameOverSprite.setPosition(gameOverSprite.getX(),screenHeight);		
		player.explode();		
		// Starts the 4-second game-over display timed in run().
		gameOverStart=System.currentTimeMillis();
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.game.GameCanvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g) {
		//draw background to hide artifacts
		g.setColor(0x808080);
		g.fillRect(0,0,screenWidth,screenHeight);
		
		//draw battle field block, could be just a bit bigger...
		g.setColor(0x000000);
		// The field is square, so its width is used for both sides.
		g.fillRect(offsetX,offsetY,map.getWidth(),map.getWidth());
		layers.paint(g,offsetX,offsetY);
		//draw number of enemies left
		for(int i=0;i<enemyTotal-SpawnStar.countRemaining();i++) {
			int row=0;
			if(i>9) row=1;
			g.drawImage(enemyIcon,infoX+(i%10)*enemyIcon.getWidth(),infoY+(row*enemyIcon.getWidth()),Graphics.TOP|Graphics.LEFT);
		}
		//draw number of player lives
		int boxOffset=8;
		//draw player icon
		drawNumber(g,player.getLives(),infoX+enemyIcon.getWidth()*10	+boxOffset+playerIcon.getWidth()-digitImage.getHeight(),infoY+playerIcon.getHeight()-digitImage.getHeight());	
		g.drawImage(playerIcon,infoX+enemyIcon.getWidth()*10+boxOffset,infoY,Graphics.TOP|Graphics.LEFT);
		
		//draw flag icon
		// The stage icon follows the player icon after a second 8-pixel gap, and the stage number
		// follows it.
		g.drawImage(stageIcon,infoX+enemyIcon.getWidth()*10+boxOffset+(boxOffset+playerIcon.getWidth()),infoY,Graphics.TOP|Graphics.LEFT);
		drawNumber(g,Game.stage,infoX+enemyIcon.getWidth()*10+boxOffset+(boxOffset+playerIcon.getWidth())+stageIcon.getWidth(),infoY+playerIcon.getHeight()-digitImage.getHeight());
		if(gameOverSprite.isVisible())		
			gameOverSprite.paint(g);
	}		
	
	/**
	 * Creates new thread of execution for main game
	 */
	private synchronized void startThread() {
		gameThread=new Thread(this);
		gameThread.start();
	}
	
	/**
	 * Terminates execution thread. Sets reference to null which should cause thread to stop.
	 */
	private synchronized void stopThread() {
		gameThread=null;
	}

	/**
	 * Main game processing loop. Runs when interface is active.
	 */
	public final void run() {
		long t1,t2;
		Thread myThread=Thread.currentThread();

		try {
			// The loop ends when stopThread() or startThread() replaces gameThread.
			while(myThread==gameThread) {
				t1=System.currentTimeMillis();
				//calc new positions
                if(isShown()) {	
                    // Every visible layer in these slots must implement Animated. Only
                    // InterruptedException is caught, so a failed cast ends the thread.
                    for(int i=0; i<layerCount; i++)
                    {
                        Layer layer=layers.getLayerAt(i);
                        if(layer.isVisible())
                            ((Animated)layer).update();

                    }
                	final long time=System.currentTimeMillis();	                	
                	if(!baseDestroyed){                
                		
	                	//keep the spawner's player reference current
	    				EnemySpawner.setPlayer(player);
	    				//see if there are enemies left and available slots
	    				//only spawn (create) enemy if there aren't enough on screen already			
	    				boolean generateEnemy=false;
	    				// Enemies are created only while enemyTotal exceeds countRemaining(), only
	    				// while countRemaining() is below 10, and no sooner than 2000 ms after the
	    				// previous spawn.
	    				if(enemyTotal-SpawnStar.countRemaining()>0) {
	    					if(SpawnStar.countRemaining()<10) {
	
	    						//have to add delay to last spawn to control timing (2 seconds)					
	    						if(lastEnemySpawn>0) {
	    							if(time-lastEnemySpawn>2000)
	    								generateEnemy=true;
	    						}
	    						else
	    							generateEnemy=true;
	    					}
	    						
	    				} else if (SpawnStar.countRemaining()==0) {
	    					//level cleared, increase level counter
	    					Game.stage++;
	    					endGame();
	    				}
	    				if(generateEnemy) {	    			
	    					//based on frequency create specific type
	    					SpawnStar enemy=null;
	    					// Math.abs(Integer.MIN_VALUE) stays negative, so in that single case
	    					// frequency is negative and falls through to kind 0.
	    					int frequency=Math.abs(random.nextInt())%100;
	    					// The thresholds drop by one per stage. At stage 1 the 0..99 range
	    					// splits as kind 3: 10, kind 2: 15, kind 1: 20, kind 0: 55. Each later
	    					// stage moves one value from kind 0 to kind 3.
	    					if(frequency>90-Game.stage) {
	    						enemy=SpawnStar.createEnemy(3);
	    					} else if (frequency>75-Game.stage) {
	    						enemy=SpawnStar.createEnemy(2);
	    					} else if (frequency>55-Game.stage) {				
	    						enemy=SpawnStar.createEnemy(1);
	    					} else {
	    						enemy=SpawnStar.createEnemy(0);				
	    					}
	    					// lastEnemySpawn moves only on a successful create, so a null result
	    					// is retried on the next frame.
	    					if(enemy!=null) {
	    						// There is a 10% bonus chance at stage 1 (values 90..99 give
	    						// 91..100), and each stage adds one percentage point.
	    						int probability=Math.abs(random.nextInt())%100+Game.stage;
	    						if(probability>90)
	    							enemy.setBonus(true);
	    						lastEnemySpawn=time;			
	    					}
	    				}
	    				if(!player.isVisible()){
	    					//reset for next life
	    					if(player.getLives()>0) {
	    						player.respawn();
	    						player.setVisible(true);									
	    					} else
	    						showGameOver();				
	    				}
						//end the game once the spawner reports it is done
						if(EnemySpawner.isDone()) {
							showGameOver();
						}
	    				//spawn new wave after 2 minutes or if forced								
	    				if(time-lastWaveTime>120000||spawnRequested) {
	    					// Roughly: wave 4 at 4%, 7 at 15%, 6, 5 and 9 at 10% each, and 8 at
	    					// 51%.
	    					int frequency=Math.abs(random.nextInt())%100;
	    					int wave=0;
	    					if(frequency>95)
	    						wave=4;
	    					else if (frequency>80)
	    						wave=7;
	    					else if (frequency>70)
	    						wave=6;
	    					else if (frequency>60)
	    						wave=5;
	    					else if (frequency>50)
	    						wave=9;	    					
	    					else
	    						wave=8;	    					
	    					EnemySpawner.setWave(wave);
	    					lastWaveTime=System.currentTimeMillis();
	    					spawnRequested=false;
	    				}
    				} else {
    					//show game over screen for up to 4 seconds
    					if((time-gameOverStart>=4000)||gameOverStart<=0) {
    						endGame();
    						gameOverStart=0;
    					} else {
    						//graphic slide up onto screen
    						int y=(screenHeight-gameOverSprite.getHeight())/2;				
    						if(gameOverSprite.getY()>y)
    							gameOverSprite.setPosition(gameOverSprite.getX(),gameOverSprite.getY()-1);
    					}
    				}
					repaint();
                }//if isshown
				t2=System.currentTimeMillis();
				frameTime=t2-t1;	//track elapsed time
				// The loop waits out the rest of a 30 ms frame; a frame that took longer
				// yields and runs the next frame straight away.
				if(30>frameTime) 
					synchronized(this) {
						if(30>frameTime) {
							wait(30-frameTime);
							t2=System.currentTimeMillis();
							frameTime=t2-t1;
						}
					}
					else
						Thread.yield();
			} //while threadrunning
		} catch(InterruptedException ie) {} 
	}
	
	/**
	 * Stops the game thread and shows screen with results of current game. Displays score screen.
	 */
	private void endGame(){
		stopThread();
		Game.scoreScreen.start(baseDestroyed);		
        Game.showScreen(Game.scoreScreen);        			
	}	
		
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected final void keyPressed(int keyCode) {
		int action=0;
		// All input is dropped while the game-over sequence plays.
		if(baseDestroyed)
			return;

		//convert key codes to actions for more flexible control
		switch (keyCode) {
			// Keypad 2, 8, 4, 6 and 5 are mapped directly. Other keys go through getGameAction().
			case Canvas.KEY_NUM2:
				action=Canvas.UP;
				break;
			case Canvas.KEY_NUM8:
				action=Canvas.DOWN;
				break;
			case Canvas.KEY_NUM4:
				action=Canvas.LEFT;
				break;
			case Canvas.KEY_NUM6:
				action=Canvas.RIGHT;
				break;
			case Canvas.KEY_NUM5:
				action=Canvas.FIRE;
				break;
			default:	
				action=getGameAction(keyCode);
		}

        if(!baseDestroyed)	
        	player.onKeyDown(action);
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyReleased(int)
	 */
	protected final void keyReleased(int keyCode) {
		int action=0;
		// Key releases use the same mapping as presses.
		switch (keyCode) {
			case Canvas.KEY_NUM2:
				action=Canvas.UP;
				break;
			case Canvas.KEY_NUM8:
				action=Canvas.DOWN;
				break;
			case Canvas.KEY_NUM4:
				action=Canvas.LEFT;
				break;
			case Canvas.KEY_NUM6:
				action=Canvas.RIGHT;
				break;
			case Canvas.KEY_NUM5:
				action=Canvas.FIRE;
				break;
			default:	
				action=getGameAction(keyCode);
		}
        if(!baseDestroyed)
			player.onKeyUp(action);
	}
}
