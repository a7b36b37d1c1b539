package com.jalrerio.game.battlecity;

/**
 * Enemy tank with AI that steers toward the player and fires
 * when it has a clear line of fire.
 *
 */
public final class EnemyTank extends SpawnStar {

	/**
	 * Creates enemy tank.
	 * @param isPower unused
	 */
	protected EnemyTank(boolean isPower) {
		super(false);
		//down
		direction=2;
		speed=6;
		health=2;	
	}
	
	/* (non-Javadoc)
	 * @see com.jalrerio.game.battlecity.SpawnStar#updateAi()
	 */
	public final void updateAi() {
		//steer toward the player tank; directions: 0 up, 1 right, 2 down, 3 left
		PlayerTank player=(PlayerTank)tanks[0];
		int tmpDir=2,tmpD=Integer.MAX_VALUE,tmpP=0;
		// Terrain is probed one speed-step away on all four sides before any choice is made.
		boolean right=map.hitsTerrain(getX()+speed,getY(),getWidth(),getHeight());
		boolean down=map.hitsTerrain(getX(),getY()+speed,getWidth(),getHeight());
		boolean left=map.hitsTerrain(getX()-speed,getY(),getWidth(),getHeight());
		boolean up=map.hitsTerrain(getX(),getY()-speed,getWidth(),getHeight());
		
		// From each heading only forward and the two sides are tried, never reversing. The open
		// move with the smallest squared distance to the player wins, and on a tie the earlier
		// candidate wins because of the strict comparison. Example: tank at (50,50), player at
		// (50,100), facing down: left and right give 2536, down gives 1936, staying gives 2500, so
		// it moves down.
		if(direction==0) {
			int t=(getX()-speed-player.getX())*(getX()-speed-player.getX())+(getY()-player.getY())*(getY()-player.getY());
			//try moving left
			if(!left&&t<tmpD) {
				tmpDir=3;
				tmpD=t;				
			}
			//try moving right
			t=(getX()+speed-player.getX())*(getX()+speed-player.getX())+(getY()-player.getY())*(getY()-player.getY());
			if(!right&&t<tmpD) {
				tmpDir=1;
				tmpD=t;
			}
			//try moving forward
			t=(getX()-player.getX())*(getX()-player.getX())+(getY()-speed-player.getY())*(getY()-speed-player.getY());
			if(!up&&t<tmpD) {
				tmpDir=0;
				tmpD=t;
			}
			//staying put is closer than any possible move
			t=(getX()-player.getX())*(getX()-player.getX())+(getY()-player.getY())*(getY()-player.getY());
			// If every tried move is blocked, tmpD is still MAX_VALUE and the tank stays (-1).
			if(t<tmpD) {
				tmpDir=-1;
				tmpD=t;
			}
		} else if(direction==3) {
			//try moving left
			int t=(getX()-speed-player.getX())*(getX()-speed-player.getX())+(getY()-player.getY())*(getY()-player.getY());
			if(!left&&t<tmpD) {
				tmpDir=3;
				tmpD=t;
			}
			//try moving down
			t=(getX()-player.getX())*(getX()-player.getX())+(getY()+speed-player.getY())*(getY()+speed-player.getY());
			if(!down&&t<tmpD) {
				tmpDir=2;
				tmpD=t;
			}
			//try moving up
			t=(getX()-player.getX())*(getX()-player.getX())+(getY()-speed-player.getY())*(getY()-speed-player.getY());
			if(!up&&t<tmpD) {
				tmpDir=0;
				tmpD=t;
			}
			//staying put is closer than any possible move
			t=(getX()-player.getX())*(getX()-player.getX())+(getY()-player.getY())*(getY()-player.getY());
			if(t<tmpD) {
				tmpDir=-1;
				tmpD=t;
			}
		} else if(direction==2) {
			//try moving left
			int t=(getX()-speed-player.getX())*(getX()-speed-player.getX())+(getY()-player.getY())*(getY()-player.getY());
			if(!left&&t<tmpD) {
				tmpDir=3;
				tmpD=t;
			}
			//try moving down
			t=(getX()-player.getX())*(getX()-player.getX())+(getY()+speed-player.getY())*(getY()+speed-player.getY());
			if(!down&&t<tmpD) {
				tmpDir=2;
				tmpD=t;
			}
			//try moving right
			t=(getX()+speed-player.getX())*(getX()+speed-player.getX())+(getY()-player.getY())*(getY()-player.getY());
			if(!right&&t<tmpD) {
				tmpDir=1;
				tmpD=t;
			}
			//staying put is closer than any possible move
			t=(getX()-player.getX())*(getX()-player.getX())+(getY()-player.getY())*(getY()-player.getY());
			if(t<tmpD) {
				tmpDir=-1;
				tmpD=t;
			}
		} else if(direction==1) {
			//try moving up
			int t=(getX()-player.getX())*(getX()-player.getX())+(getY()-speed-player.getY())*(getY()-speed-player.getY());
			if(!up&&t<tmpD) {
				tmpDir=0;
				tmpD=t;
			}
			//try moving down
			t=(getX()-player.getX())*(getX()-player.getX())+(getY()+speed-player.getY())*(getY()+speed-player.getY());
			if(!down&&t<tmpD) {
				tmpDir=2;
				tmpD=t;
			}
			//try moving right
			t=(getX()+speed-player.getX())*(getX()+speed-player.getX())+(getY()-player.getY())*(getY()-player.getY());
			if(!right&&t<tmpD) {
				tmpDir=1;
				tmpD=t;
			}
			//staying put is closer than any possible move
			t=(getX()-player.getX())*(getX()-player.getX())+(getY()-player.getY())*(getY()-player.getY());
			if(t<tmpD) {
				tmpDir=-1;
				tmpD=t;
			}
		} else {
			//didn't inherit direction, just go random!
			if(Math.abs(random.nextInt())%10>5)			
				tmpDir=Math.abs(random.nextInt())%4;				
		}
		setDirection(tmpDir);

		fire=false;
		tmpP=Math.abs(random.nextInt())%100;
		// About half the time the tank fires only with a line to the player; the rest of the time
		// it always fires.
		if(tmpP<50) {
			//check to see if we have a clear line of fire to the player
			int x=player.getRefPixelX(),y=player.getRefPixelY();
			int x_step=0,y_step=0,x2=getRefPixelX(),y2=getRefPixelY();
			boolean canHit=false;
			boolean validDir=true;
            //determine direction and calculate step
			if (direction==0)
				y_step=-speed;
			else if (direction==2)
				y_step=speed;
			else if (direction==1)
				x_step=speed;
			else if (direction==3)
				x_step=-speed;
			else {
				canHit=false;
				validDir=false;
			}
			//calculate change for x and y axis centers
			int maxX=map.getWidth();
			int maxY=map.getHeight();
			// Marches from the tank's reference pixel in steps of speed until leaving the map, and
			// counts a hit within speed pixels of the player's reference pixel on both axes.
			// Terrain is not tested. Example: player at (100,40), tank at (100,130) facing up:
			// 130-6*15=40 is a hit.
			while (validDir&&x2>0&&x2<maxX&&y2>0&&y2<maxY) {
                if (x2>x-speed&&x2<x+speed&&y2>y-speed&&y2<y+speed) {
                	canHit=true;
                	break;
                }
                x2+=x_step;
                y2+=y_step;
			}
            if (canHit){
            	//we have a clear line of fire
            	fire=true;
            }
		} else {
			//fire by default
			fire=true;
		}
		// The base step runs last, so it sees this frame's direction and fire flag.
		super.updateAi();
	}
}
