/*
 * Shows the title picture with a two-entry menu and a cursor sprite, and its constructor also
 * creates the battle, menu, intro, score and curtain screens into Game's fields. keyPressed moves
 * the selection with wrap-around and redraws the cursor; fire sets Game.soundEnabled from the
 * chosen entry, starts the menu scroll and shows the menu.
 */
package com.jalrerio.game.battlecity;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class TitleScreen
        extends GameCanvas
{

    private Image bgImage = null;
    private Image menuImage = null;
    private Image cursorImage = null;    //   small pic
    private Sprite cursor = null;        // sprite showing the small pic

    private int menuX = 0;
    private int menuY = 0;
    private int cursorPositions[][] = new int[2][2];
    private int selected = 0;

    /**
     * The TitleScreen constructor.
     */
    public TitleScreen()
    {
        super( false );
        setFullScreenMode( true );

        bgImage = Game.loadImage( 27 );
        menuImage = Game.loadImage( 23 );
        menuX = ( getWidth() - bgImage.getWidth() ) / 2;
        menuY = ( getHeight() - bgImage.getHeight() ) / 2;
        // Cuts a 24 by 12 region starting at y 12 of image 3; the Sprite splits it into two 12 by
        // 12 frames.
        cursorImage = Image.createImage( Game.loadImage( 3 ), 0, 12, 24, 12, Sprite.TRANS_NONE );
        cursor = new Sprite( cursorImage, 12, 12 );
        // Both entries share the same x; their rows are 20 pixels apart, at 29 and 49 pixels below
        // the top of the menu image drawn in paint.
        cursorPositions[ 0 ][ 0 ] = menuX + bgImage.getWidth() / 2 - 24;
        cursorPositions[ 0 ][ 1 ] = menuY + bgImage.getHeight() - menuImage.getHeight() - 21;
        cursorPositions[ 1 ][ 0 ] = menuX + bgImage.getWidth() / 2 - 24;
        cursorPositions[ 1 ][ 1 ] = menuY + bgImage.getHeight() - menuImage.getHeight() - 1;
        cursor.setPosition( cursorPositions[ 0 ][ 0 ], cursorPositions[ 0 ][ 1 ] );

        // The screens are built here, so Game.menu and Game.battle exist before any key press
        // reaches keyPressed.
        Game.battle = new BattleCanvas();
        Game.menu = new MenuCanvas();
        Game.intro = new IntroCanvas();
        Game.scoreScreen = new ScoreScreen();
        Game.curtain = new CurtainScreen();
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
        g.drawImage( bgImage, menuX, menuY, 0 );
        g.drawImage( menuImage, menuX, menuY + bgImage.getHeight() -
                menuImage.getHeight() - 50, 0 );
        cursor.paint( g ); //the small pic of menu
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
        int keyAction = 0;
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
                // Only two entries, so up from entry 0 wraps to entry 1 and down from entry 1
                // wraps to entry 0.
                selected--;
                if ( selected < 0 )
                    selected = 1;
                break;
            case Canvas.DOWN:
                selected++;
                if ( selected > 1 )
                    selected = 0;
                break;
            case Canvas.FIRE:
                // Entry 0 turns the sound on, entry 1 turns it off.
                if ( selected == 0 )
                    Game.soundEnabled = true;
                else
                    Game.soundEnabled = false;
                Game.menu.startScroll();
                Game.showScreen( Game.menu );
                break;
        }

        // The cursor is repositioned on every key, including keys that change nothing.
        cursor.setPosition( cursorPositions[ selected ][ 0 ], cursorPositions[ selected ][ 1 ] );
        // A 40 by 40 area from entry 0's position also covers entry 1, 20 pixels lower, so both
        // the old and new cursor spots are redrawn.
        repaint( cursorPositions[ 0 ][ 0 ], cursorPositions[ 0 ][ 1 ], 40, 40 );  //repaint selection mark
    }
}
