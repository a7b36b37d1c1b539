package com.jalrerio.game.battlecity;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * The <code>ScoreScreen</code>
 * class represents the Screen which showing scorings at the end of the current level.
 * <p>
 * In this canvas, current stage number and player's scores will be displayed.
 * Kinds and scores of eliminated enemies will be displayed too.
 *
 */
public final class ScoreScreen extends
        GameCanvas implements Runnable
{
    /**
     * These are static and set again by every constructor, because the static drawNumber reads
     * them.
     */
    private static Image bgImage = null;
    private static Image digitFont = null;
    private static Image highlightDigitFont = null;
    private static PlayerTank player = null;
    private int originX = 0;
    private int originY = 0;
    private int hiScoreX = 0, hiScoreY = 0;
    private int scoreX = 0, scoreY = 0;
    private int totalX = 0, totalY = 0;
    private int rowPositions[][] = new int[4][2];
    private boolean cleared = false;
    private int shownRows = 0, shownCount = 0;
    private int totalEnemies = 0, remaining = 0;
    private Thread thread = null;

    private Timer timer = null;
    private GameOverTask nextScreen = null;

    /**
     * ScoreScreen constructor.
     */
    public ScoreScreen()
    {
        super( false );
        setFullScreenMode( true );

        bgImage = Game.loadImage( 11 );   // get hiscore background picture data
        originX = ( getWidth() - bgImage.getWidth() ) / 2;  // set background picture position
        originY = ( getHeight() - bgImage.getHeight() ) / 2;
        // This is slot 0 of the tank table, the same PlayerTank for the whole run.
        player = Tank.getPlayer();  // get the player

        digitFont = Game.loadImage( 15 ); // get 0-9 zero to 9
        highlightDigitFont = Game.loadImage( 16 );  // get the highlight digit pic about 0 to 9

        hiScoreX = getWidth() / 2 + 16;
        hiScoreY = originY;
        scoreX = getWidth() / 4;  // score digit X position, y position is originY + 35
        scoreY = originY + 35;

        // rows of killed enemies, 16 pixels apart
        for ( int i = 0 ; i < 4 ; i++ )
        {
            rowPositions[ i ][ 0 ] = scoreX;
            // Row i sits at originY + 49 + 16i, giving rows 49, 65, 81 and 97 below the top.
            rowPositions[ i ][ 1 ] = originY + 50 + ( i << 4 ) - 1;
        }

        totalX = scoreX + 40;
        totalY = originY + 113;

        timer = new Timer();
        nextScreen = new GameOverTask();
    }

    /**
     * Draws a number on the given graphics context.
     *
     * @param g        current game graphics
     * @param v        number to draw
     * @param x        draw number to this X coordinate.
     * @param y        draw number to this Y coordinate.
     * @param h        true: highlighted font drawn from x; false: normal font aligned to the right.
     */

    private static void drawNumber( Graphics g, int v, int x, int y, boolean h )
    {
        // Digit glyphs are squares as tall as the font image, laid out 0-9 along it.
        Image imgFont = null;
        if ( h )
            imgFont = highlightDigitFont;
        else
            imgFont = digitFont;
        String str = String.valueOf( v);
        int c = imgFont.getHeight();
        for ( int i = 0;i < str.length();i++)
        {
            char p = str.charAt( i );
            int t = p - '0';
            int s = t % 10 * c;
            Image glyph = Image.createImage( imgFont,s,0,c,c,Sprite.TRANS_NONE);

            // Normal numbers end in the cell starting at x + c, so a three-digit value starts at x
            // - c.
            if ( h )
                g.drawImage( glyph,x+i*c,y,0);
            else
                g.drawImage( glyph,x+(i-str.length()+2)*c,y,0);
        }

    }

    /**
     * Call this method to play the screen. The <code>cleared</code> flag is
     * passed on to the task that shows the next screen.
     * @param cleared boolean
     */
    public final void start( boolean cleared )
    {
        if ( Game.soundEnabled )
            Game.playSound( 1 );
        // Each call adds this level's kill points to the player's score. A kill of kind i is worth
        // (i + 1) * 100, so three of kind 2 add 900.
        this.cleared = cleared;
        shownRows = 0;
        shownCount = 0;
        totalEnemies = 0; // number of killed enemy

        for ( int i = 0;i < 4;i++)
        {
            int points = BattleCanvas.enemyKindCounts[ i ] *
                    ( i + 1 ) * 100; // killed enemies of kind i, each worth (i+1)*100
            player.addScore( points );
            totalEnemies += BattleCanvas.enemyKindCounts[ i ]; // total killed enemies
        }
        remaining = totalEnemies;
        thread = new Thread( this );
        thread.start();
    }

    /**
     * Method paint.
     *
     * @param g Graphics
     *
     * See Also:
     * GameCanvas.paint(Graphics)
     */
    public final void paint( Graphics g )
    {
        g.setColor( 0x000000 );//black
        g.fillRect( 0, 0, getWidth(), getHeight() ); //clear
        g.drawImage( bgImage, originX, originY, 0 );
        drawNumber( g, Game.stage, hiScoreX, hiScoreY, true );    // draw stage number
        drawNumber( g, player.getScore(), scoreX, scoreY, true ); // draw player's score

        // rowPositions has four rows; clamping keeps the in-progress row index at 3 or below.
        if ( shownRows > 3 )
            shownRows = 3;

        for ( int i = 0;i < shownRows;i++)
        {
            drawNumber( g, BattleCanvas.enemyKindCounts[ i ] * ( i + 1 ) * 100,
                    rowPositions[ i ][ 0 ],
                    rowPositions[ i ][ 1 ],
                    false );
            drawNumber( g, BattleCanvas.enemyKindCounts[ i ],
                    rowPositions[ i ][ 0 ] + 35,
                    rowPositions[ i ][ 1 ],
                    false );
        }

        // The row in progress counts up with shownCount.
        drawNumber( g, shownCount * ( shownRows + 1 ) * 100,
                rowPositions[ shownRows ][ 0 ],
                rowPositions[ shownRows ][ 1 ],
                false );
        drawNumber( g, shownCount,
                rowPositions[ shownRows ][ 0 ] + 35,
                rowPositions[ shownRows ][ 1 ],
                false );

        drawNumber( g, totalEnemies, totalX, totalY, false );
    }

    /**
     * Method run.
     *
     * See Also:
     * Thread.run()
     */
    public final void run()
    {
        Thread t = Thread.currentThread();
        if ( t == thread )
        {
            // One kill is counted every 200 ms, and counting moves to the next row once a row's
            // total is reached. A row switch counts no kill, so counting ends on row 3 and
            // enemyKindCounts is read at indices 0 to 3 only.
            while ( remaining > 0 || shownRows < 3 )
            {
                repaint();
                if ( shownCount >= BattleCanvas.enemyKindCounts[ shownRows ] )
                {
                    shownCount = 0;
                    shownRows++;
                    continue;
                }
                try
                {
                    Thread.sleep( 200L );
                }
                catch ( Exception ex )
                {
                }
                shownCount++;
                if ( shownRows > 3 )
                {
                    shownRows = 3;
                    break;
                }
                remaining--;
            }

            if ( nextScreen != null )
                nextScreen = null;

            // A TimerTask can be scheduled only once, so each run schedules a new GameOverTask 2 s
            // after counting ends.
            nextScreen = new GameOverTask();
            nextScreen.start( cleared );
            timer.schedule( nextScreen, 2000L );
        }
    }
}
