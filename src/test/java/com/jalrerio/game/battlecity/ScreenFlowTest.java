/*
 * Walks the game's screens with key presses and timed waits, then checks the flags, counters and
 * map cells each transition leaves behind. The tests share static game state such as Game.stage,
 * Game.soundEnabled, BattleCanvas.enemyTotal and BattleCanvas.enemyKindCounts. Helpers from
 * GameTestSupport poll for the expected screen within a timeout and read named fields by
 * reflection.
 */
package com.jalrerio.game.battlecity;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The screens as a player walks through them: title, menu, intro, battle, score screen, curtain.
 */
public class ScreenFlowTest extends GameTestSupport {

    @Test
    public void titleEntriesWrapAndSetTheSoundBeforeTheMenuScrollsIn() throws Exception {
        assertNotNull(title);
        title.keyPressed(Canvas.KEY_NUM8);
        title.keyPressed(Canvas.KEY_NUM8); // wraps back to entry 0
        // Fire on entry 0 turns sound on and moves to the menu, which is still scrolling in, so
        // "started" is false.
        title.keyPressed(Canvas.KEY_NUM5);
        assertTrue(Game.soundEnabled);
        waitForScreen(Game.menu, 2000);
        assertEquals(Boolean.FALSE, get(Game.menu, "started"));

        title.keyPressed(Canvas.KEY_NUM2); // wraps to entry 1
        title.keyPressed(Canvas.KEY_NUM5);
        assertFalse(Game.soundEnabled);
    }

    @Test
    public void menuKeyEndsTheScrollEntriesWrapAndFireStartsTheBattle() throws Exception {
        // The scroll starts before the menu is shown, so the first NUM8 press ends the scroll
        // instead of moving the selection, and selected stays at 0.
        Game.menu.startScroll();
        Game.showScreen(Game.menu);
        waitForScreen(Game.menu, 2000);
        Game.menu.keyPressed(Canvas.KEY_NUM8);
        assertEquals(Boolean.TRUE, get(Game.menu, "started"));
        assertEquals(Integer.valueOf(0), get(Game.menu, "selected"));

        // Up from entry 0 wraps to 2 and down from 2 wraps to 0, so the menu has three entries.
        Game.menu.keyPressed(Canvas.KEY_NUM2);
        assertEquals(Integer.valueOf(2), get(Game.menu, "selected"));
        Game.menu.keyPressed(Canvas.KEY_NUM8);
        assertEquals(Integer.valueOf(0), get(Game.menu, "selected"));

        // Stage 3 and enemyTotal 5 are set so that firing visibly resets enemyTotal to 20 and
        // lives to 9 while keeping the chosen stage.
        Game.stage = 3;
        BattleCanvas.enemyTotal = 5;
        Game.menu.keyPressed(Canvas.KEY_NUM5);
        waitForScreen(Game.battle, 2000);
        Thread.sleep(300);
        EnemySpawner[] items = (EnemySpawner[]) get(EnemySpawner.class, "pool");
        for (int i = 1; i < items.length; i++)
            assertFalse("no bonus item before two minutes", items[i].isVisible());
        assertEquals(20, BattleCanvas.enemyTotal);
        assertEquals(9, Tank.getPlayer().getLives());
        assertEquals(3, Game.stage);
    }

    @Test
    public void introShowsTheMenuAfterThreeSeconds() throws Exception {
        Game.intro.restartTask();
        Game.showScreen(Game.intro);
        // The intro is still showing at 2.5 s and the menu must appear within another 1.5 s, which
        // brackets the three-second delay.
        Thread.sleep(2500);
        assertSame(Game.intro, current());
        waitForScreen(Game.menu, 1500);
    }

    @Test
    public void lostBattleGoesThroughTheScoreScreenAndIntroToTheMenuAtStageOne() throws Exception {
        Game.stage = 4;
        quietBattle();
        AiBehavior.fire(Tank.getPlayer(), null); // facing up, straight at nothing
        Tank.getPlayer().setFrame(2);
        AiBehavior.fire(Tank.getPlayer(), null); // facing down
        Tank.getPlayer().setPosition(72, 100);
        AiBehavior.fire(Tank.getPlayer(), null); // onto the base below
        // Hitting the base leads to the score screen, then the intro, and stage 4 falls back to 1.
        waitForScreen(Game.scoreScreen, 6000);
        waitForScreen(Game.intro, 8000);
        assertEquals(1, Game.stage);
        waitForScreen(Game.menu, 4000);
    }

    @Test
    public void clearedStageGoesUpOneThenTheCurtainPicksAndPlaysAStage() throws Exception {
        Game.stage = 1;
        quietBattle();
        // Zero remaining enemies clears the stage. Stage goes from 1 to 2 and the battle's
        // gameThread is cleared before the curtain appears.
        BattleCanvas.enemyTotal = 0;
        waitForScreen(Game.scoreScreen, 2000);
        Thread.sleep(300);
        assertEquals(2, Game.stage);
        assertNull(get(Game.battle, "gameThread"));
        waitForScreen(Game.curtain, 5000);

        Game.curtain.keyPressed(Canvas.KEY_NUM8); // ends the curtain animation
        // Down lowers the stage and stops at 1. Sixty presses up stop at 50, and 49 presses down
        // go from 50 back to 1.
        for (int i = 0; i < 5; i++)
            Game.curtain.keyPressed(Canvas.KEY_NUM8);
        assertEquals(1, Game.stage);
        for (int i = 0; i < 60; i++)
            Game.curtain.keyPressed(Canvas.KEY_NUM2);
        assertEquals(50, Game.stage);
        for (int i = 0; i < 49; i++)
            Game.curtain.keyPressed(Canvas.KEY_NUM8);

        Game.curtain.keyPressed(Canvas.KEY_NUM5);
        waitForScreen(Game.battle, 2000);
        assertEquals(1, Game.stage);
        // /level1: a brick block at (1,1), steel at (6,3), water at (4,9)
        assertEquals(2, Tank.map.getCell(2, 2));
        // Block coordinates double into cell coordinates: steel block (6,3) is cell (12,6), and
        // water block (4,9) is cell (8,18), which reads as negative.
        assertEquals(6, Tank.map.getCell(12, 6));
        assertTrue(Tank.map.getCell(8, 18) < 0);
    }

    @Test
    public void scoreScreenAddsEachKindsKillPointsOnce() throws Exception {
        quietBattle();
        int score = Tank.getPlayer().getScore();
        // Kill points per kind: 1 × 100 for kind 0, plus 2 × 300 for kind 2, plus 2 × 400 for kind
        // 3, gives 1500.
        BattleCanvas.enemyKindCounts[0] = 1;
        BattleCanvas.enemyKindCounts[2] = 2;
        BattleCanvas.enemyKindCounts[3] = 2;
        BattleCanvas.enemyTotal = 0;
        waitForScreen(Game.scoreScreen, 2000);
        Thread.sleep(300);
        assertEquals(score + 100 + 600 + 800, Tank.getPlayer().getScore());
        waitForScreen(Game.curtain, 5000);
        // counting ends on the last row, with all of its kills shown
        assertEquals(Integer.valueOf(3), get(Game.scoreScreen, "shownRows"));
        assertEquals(Integer.valueOf(2), get(Game.scoreScreen, "shownCount"));
    }
}
