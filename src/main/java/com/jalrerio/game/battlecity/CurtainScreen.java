/*
 * Plays the stage-select curtain before a battle. start records a start time, flips the curtain
 * between vertical and horizontal, and starts a thread whose run loop widens two grey bands by 8
 * pixels every 50 ms until they pass mid-screen. paint draws the bands, a centred panel image and
 * the current Game.stage number cut glyph by glyph from a digit strip. keyPressed first only ends
 * the animation, then lets up and down change Game.stage within 1 to 50, and fire resets and shows
 * the battle screen. The finished flag and the band sizes are shared between the animation thread
 * and the key-event thread.
 */
package com.jalrerio.game.battlecity;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class CurtainScreen
        extends GameCanvas
        implements Runnable
{
    private Image panelImage = null;
    private Image digitFont = null;
    private int panelX = 0;
    private int panelY = 0;
    private long startTime = 0L;
    private static long duration = 1000 * 5L;
    private int curtainV = 0;
    private int curtainH = 0;
    private boolean finished = false;
    private Thread thread = null;
    private boolean vertical = false;

    /**
     * The CurtainScreen constructor comment.
     */
    public CurtainScreen()
    {
        super( false );
        setFullScreenMode( true );

        panelImage = Game.loadImage( 22 );
        // Take all the numbers
        digitFont = Game.loadImage( 21 );

        panelX = ( getWidth() - panelImage.getWidth() ) / 2;
        panelY = ( getHeight() - panelImage.getHeight() ) / 2;
    }

    /**
     * Method start.
     */
    public final void start()
    {
        startTime = System.currentTimeMillis();
        curtainV = getHeight() - panelY;

        finished = false;
        // Toggled on every start, so consecutive curtains alternate between top/bottom bands and
        // left/right bands.
        vertical = !vertical;
        curtainH = 0;
        curtainV = 0;
        thread = new Thread( this );
        thread.start();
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
        // Only the thread made by the latest start runs the loop; an older thread left from an
        // earlier start exits at once.
        if ( t == thread )
        {
            long time = System.currentTimeMillis();
            while ( !finished && time - startTime < duration )
            {
                if ( vertical )
                {
                    // Stops when each band reaches half the screen plus 8, so the two bands
                    // overlap; with a height of 208 the limit is 112, reached after 14 steps.
                    if ( curtainV >= getHeight() / 2 + 8 )
                        break;
                    curtainV += 8;
                }
                else
                {
                    if ( curtainH >= getWidth() / 2 + 8 )
                        break;
                    curtainH += 8;
                }

                repaint();
                try
                {
                    Thread.sleep( 50L );
                }
                catch ( Exception ex )
                {
                }
            }

            // Whatever ended the loop, the bands are forced to full cover and finished is set, so
            // later key presses change the stage instead of ending the animation.
            finished = true;
            curtainV = getHeight() / 2 + 8;
            curtainH = getWidth() / 2 + 8;

            repaint();
        }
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
        g.setColor( 0x000000 );
        g.fillRect( 0, 0, getWidth(), getHeight() );
        g.setColor( 0x808080 );

        int len = String.valueOf( Game.stage ).length();

        if ( vertical )
        {
            g.fillRect( 0, 0, getWidth(), curtainV );
            g.fillRect( 0, getHeight() - curtainV, getWidth(), curtainV );
        }
        else
        {
            g.fillRect( 0, 0, curtainH, getHeight() );
            g.fillRect( getWidth() - curtainH, 0, curtainH, getHeight() );
        }

        // Glyphs are square, with a side equal to the strip's height; the panel shifts left by one
        // glyph more than the number's digit count, so stage 12 with 8-pixel glyphs puts it 24
        // pixels left of centre.
        g.drawImage( panelImage, panelX - ( len + 1 ) * digitFont.getHeight(), panelY, 0 );
        int x = panelX + panelImage.getWidth() -
                len * digitFont.getHeight();
        int y = panelY;

        String str = String.valueOf( Game.stage);
        int c = digitFont.getHeight();
        for(int i = 0;i < str.length();i++)
        {
            char p = str.charAt( i );
            int t = p - '0';
            // Each digit's glyph starts at digit times the glyph side in the strip, so '7' with
            // 8-pixel glyphs is cut from x 56.
            int s = t % 10 * c;
            Image glyph = Image.createImage( digitFont,s,0,c,c,Sprite.TRANS_NONE);
            g.drawImage( glyph,x + i * c,y,0 );
         }
    }

    /**
     * Method keyPressed.
     *
     * @param keyCode int
     *
     * See Also:
     * GameCanvas.keyPressed(int)
     */
    protected final void keyPressed( int keyCode )
    {

        // The first key press only marks the animation finished; run sees the flag and stops
        // widening the bands.
        if ( !finished )
        {
            finished = true;
            return;
        }

        int keyAction = 0;

        // Keypad 2, 8 and 5 act as up, down and fire; any other key goes through getGameAction.
        switch ( keyCode )
        {
            case Canvas.KEY_NUM2:
                keyAction = Canvas.UP;
                break;
            case Canvas.KEY_NUM8:
                keyAction = Canvas.DOWN;
                break;
            case Canvas.KEY_NUM5:
                keyAction = Canvas.FIRE;
                break;
            default:
                keyAction = getGameAction( keyCode);
        }

        switch ( keyAction )
        {
            case Canvas.UP:
                Game.stage++;
                if ( Game.stage > 50 )
                    Game.stage = 50;
                break;
            case Canvas.DOWN:
                Game.stage--;
                if ( Game.stage < 1 )
                    Game.stage = 1;
                break;
            case Canvas.FIRE:
                Game.battle.resetGame();
                Game.showScreen( Game.battle );
                break;
        }

        // Redraws only a 40-pixel-tall strip from panelY, where the stage number is drawn.
        repaint( 0, panelY, getWidth(), 40 );
    }
}
