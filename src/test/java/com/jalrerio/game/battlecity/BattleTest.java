/*
 * Drives whole battles through the running game, as a player would. Each test starts from
 * quietBattle(), presses keys on the battle screen or places held enemies with enemyAt(), then
 * waits on sprite pools, map cells, counters and the current screen as the game loop changes them.
 * Pools and private fields are read by reflection through get() and set(), so names such as
 * "pool", "lastEnemySpawn" and "gameOverSprite" must match the game's classes. All tests share one
 * running phone and one player tank. calmAi() stops the enemies' random turns and fire, and
 * restoreAi() undoes it after each test.
 */
package com.jalrerio.game.battlecity;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/**
 * The battle as a player fights it: keys on the battle screen, the game loop moving everything.
 */
public class BattleTest extends GameTestSupport {

    /**
     * Shared by every test; quietBattle() puts it back at its start point and shows it.
     */
    private static final PlayerTank player = Tank.getPlayer();

    @Test
    public void playerMovesWithKeysAndStopsAtWallsWaterEdgeAndTanks() throws Exception {
        quietBattle();
        // Key 2 moves the tank up, so the wait ends once y falls to 120 or less.
        Game.battle.keyPressed(Canvas.KEY_NUM2);
        waitFor(new Condition() {
            public boolean holds() {
                return player.getY() <= 120;
            }
        }, 2000);
        Game.battle.keyReleased(Canvas.KEY_NUM2);
        // Releasing the key must stop the tank: y stays the same over the next 200 ms.
        int y = player.getY();
        Thread.sleep(200);
        assertEquals(y, player.getY());

        // Right is pressed with the key code that the canvas maps to the RIGHT game action, not
        // with a number key.
        int right = Game.battle.getKeyCode(Canvas.RIGHT);
        Game.battle.keyPressed(right);
        waitFor(new Condition() {
            public boolean holds() {
                return player.getX() > 60;
            }
        }, 2000);
        Game.battle.keyReleased(right);

        // Tile 2 is brick and 6 is steel. Each value is filled into columns 8 and 9, rows 22 and
        // 23 (y 132 to 143), straight above the tank. After 300 ms of pressing up, the tank must
        // still be at y 144.
        int[] blocks = { 2, 6, -1 };
        for (int i = 0; i < blocks.length; i++) {
            quietBattle();
            Tank.map.fillCells(8, 22, 2, 2, blocks[i]);
            Game.battle.keyPressed(Canvas.KEY_NUM2);
            Thread.sleep(300);
            Game.battle.keyReleased(Canvas.KEY_NUM2);
            assertEquals("tile " + blocks[i], 144, player.getY());
        }
        quietBattle(); // ice (tile 1) doubles the step, which must not carry the tank into a wall
        // Brick now covers rows 20 and 21 (y 120 to 131), beyond the ice. The tank must come to
        // rest at y 135 and still be there 300 ms after reaching it.
        Tank.map.fillCells(8, 22, 2, 2, 1);
        Tank.map.fillCells(8, 20, 2, 2, 2);
        Game.battle.keyPressed(Canvas.KEY_NUM2);
        waitFor(new Condition() {
            public boolean holds() {
                return player.getY() <= 135;
            }
        }, 2000);
        Thread.sleep(300);
        Game.battle.keyReleased(Canvas.KEY_NUM2);
        assertEquals(135, player.getY());

        // Key 4 drives left until x is 0, the field's left edge. Holding it 200 ms longer must not
        // move the tank past that edge.
        Game.battle.keyPressed(Canvas.KEY_NUM4);
        waitFor(new Condition() {
            public boolean holds() {
                return player.getX() == 0;
            }
        }, 3000);
        Thread.sleep(200);
        Game.battle.keyReleased(Canvas.KEY_NUM4);
        assertEquals(0, player.getX());
        // Key 8 drives down, but y must stay 144, so the start row is already as low as the tank
        // can go.
        Game.battle.keyPressed(Canvas.KEY_NUM8);
        Thread.sleep(200);
        Game.battle.keyReleased(Canvas.KEY_NUM8);
        assertEquals(144, player.getY());

        quietBattle();
        calmAi();
        // A held enemy at x 48, y 120 sits in the player's path. After 700 ms of pressing up, the
        // player must rest at y 132, twelve pixels below the enemy's top.
        enemyAt(0, 48, 120, 1);
        Game.battle.keyPressed(Canvas.KEY_NUM2);
        Thread.sleep(700);
        Game.battle.keyReleased(Canvas.KEY_NUM2);
        assertEquals(132, player.getY());
    }

    @Test
    public void shellBreaksBrickAndStopsAtSteelUnlessPoweredUp() throws Exception {
        quietBattle();
        // Brick in columns 8 and 9, rows 10 and 11, lies straight above the player. Key 5 fires a
        // shell up into it.
        Tank.map.fillCells(8, 10, 2, 2, 2);
        final Sprite[] blasts = (Sprite[]) get(Explosion.class, "pool");
        tap(Canvas.KEY_NUM5);
        waitFor(new Condition() { // the small explosion, where the shell stopped in row 11
            public boolean holds() {
                for (int i = 0; i < blasts.length; i++)
                    if (blasts[i].isVisible() && blasts[i].getFrameSequenceLength() == 5
                            && blasts[i].getRefPixelX() == player.getRefPixelX() && blasts[i].getRefPixelY() / 6 == 11)
                        return true;
                return false;
            }
        }, 2000);
        // Only row 11, the row the shell met first, breaks, because the shell stops on the first
        // wall it touches. Row 10 therefore stays brick.
        waitForShells();
        assertEquals(0, Tank.map.getCell(8, 11));
        assertEquals(0, Tank.map.getCell(9, 11));
        assertEquals(2, Tank.map.getCell(8, 10));

        // With the player unpowered, steel stops the shell and is not broken.
        Tank.map.fillCells(8, 10, 2, 2, 6);
        tap(Canvas.KEY_NUM5);
        waitForShells();
        assertEquals(6, Tank.map.getCell(8, 11));

        // With state above 0, the shell breaks the first steel row and stops there. State goes
        // back to 0 before the asserts, so later tests start unpowered even if an assert fails.
        player.setState(1);
        tap(Canvas.KEY_NUM5);
        waitForShells();
        player.setState(0);
        assertEquals(0, Tank.map.getCell(8, 11));
        assertEquals(6, Tank.map.getCell(8, 10));
    }

    @Test
    public void enemiesSpawnAtTheSpawnPointsTwoSecondsApartAtMostTenAndMoveAndFire() throws Exception {
        quietBattle();
        Tank.map.fortifyBase(); // steel, so that no enemy shell ends the game
        calmAi();
        boolean[] points = new boolean[3];
        for (int i = 0; i < 3; i++) {
            // Each call takes the next free spawn point. Dividing x by 66 maps 0, 72 and 132 to
            // indices 0, 1 and 2, so all three flags being set means each point was used.
            SpawnStar enemy = SpawnStar.createEnemy(0);
            assertEquals(0, enemy.getY());
            points[enemy.getX() / 66] = true; // x 0, 72 or 132
            assertEquals(0, enemy.getX() % 12);
        }
        assertTrue(points[0] && points[1] && points[2]);
        assertNull(SpawnStar.createEnemy(0)); // every spawn point taken

        SpawnStar.clearAll();
        // Seven plain and three fast enemies, held still 14 pixels apart on y 60, make ten on the
        // field. Setting lastEnemySpawn to 0 makes a new spawn due at once, yet the count must
        // stay 10.
        for (int i = 0; i < 10; i++)
            enemyAt(i < 7 ? 0 : 1, i * 14, 60, 1);
        set(Game.battle, "lastEnemySpawn", Long.valueOf(0));
        Thread.sleep(300);
        assertEquals(10, SpawnStar.countRemaining());

        // With real randomness back and the field empty, spawns resume. The second enemy must come
        // at least 1900 ms after the first, leaving some timing slack.
        restoreAi();
        SpawnStar.clearAll();
        waitFor(new Condition() {
            public boolean holds() {
                return SpawnStar.countRemaining() == 1;
            }
        }, 1000);
        long first = System.currentTimeMillis();
        final SpawnStar enemy = firstEnemy();
        final int x = enemy.getX(), y = enemy.getY();
        waitFor(new Condition() {
            public boolean holds() {
                return SpawnStar.countRemaining() == 2;
            }
        }, 3000);
        assertTrue(System.currentTimeMillis() - first >= 1900);
        // The first enemy is not held by enemyAt(). It must leave its spawn point, and its AI must
        // fire at some point, so getBehavior() returns a shell.
        waitFor(new Condition() {
            public boolean holds() {
                return enemy.getX() != x || enemy.getY() != y;
            }
        }, 3000);
        waitFor(new Condition() {
            public boolean holds() {
                return enemy.getBehavior() != null;
            }
        }, 5000);
    }

    @Test
    public void destroyedEnemyExplodesCountsAndShowsPointsAndABonusTankBringsAnItem() throws Exception {
        quietBattle();
        calmAi();
        // The armoured tank faces right at x 48, in the player's line of fire. It survives three
        // shells and falls to the fourth, matching its health of 4.
        SpawnStar armor = enemyAt(3, 48, 60, 1);
        for (int i = 0; i < 3; i++) {
            tap(Canvas.KEY_NUM5);
            waitForShells();
        }
        assertTrue(armor.isVisible());
        tap(Canvas.KEY_NUM5);
        waitForShells();
        assertFalse(armor.isVisible());
        // The kill counts once for kind 3, and enemyTotal must read 19 after this one kill.
        assertEquals(1, BattleCanvas.enemyKindCounts[3]);
        assertEquals(19, BattleCanvas.enemyTotal);
        assertTrue(showsFrame(Explosion.class, -1));
        // destroy() passes the kind, 3, to Bullet.obtain(), and a bullet showing that frame must
        // be visible.
        assertTrue(showsFrame(Bullet.class, 3));

        // Destroying a bonus tank sets spawnRequested. The game loop then shows a new item next to
        // the base and clears the flag again.
        SpawnStar bonus = enemyAt(0, 48, 60, 1);
        bonus.setBonus(true);
        tap(Canvas.KEY_NUM5);
        waitFor(new Condition() {
            public boolean holds() {
                try {
                    return visibleItems() == 2; // the base and the new item
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 2000);
        assertFalse(BattleCanvas.spawnRequested);
    }

    @Test
    public void takingABonusItemAdds500AndItsEffect() throws Exception {
        quietBattle();
        int score = player.getScore();
        int lives = player.getLives();
        // Kind 6 adds a life. Taking any item also adds 500 points and shows Bullet frame 4.
        takeItem(6);
        assertEquals(score + 500, player.getScore());
        assertEquals(lives + 1, player.getLives());
        assertTrue(showsFrame(Bullet.class, 4));

        // Kind 5 turns cell (10, 22) next to the base into steel. With fortifyStart moved 29 s
        // into the past, the cell is still steel at 29.5 s and back to brick by 30.5 s.
        takeItem(5);
        assertEquals(6, Tank.map.getCell(10, 22));
        set(Tank.map, "fortifyStart", Long.valueOf(System.currentTimeMillis() - 29000));
        Thread.sleep(500);
        assertEquals(6, Tank.map.getCell(10, 22));
        Thread.sleep(1000);
        assertEquals(2, Tank.map.getCell(10, 22));
    }

    @Test
    public void enemyShellCostsALifeAndLosingTheLastEndsTheGame() throws Exception {
        quietBattle();
        calmAi();
        // The enemy faces down (direction 2) above the player, so its shell flies into the player.
        // One hit must take a life and respawn the player at y 144.
        SpawnStar enemy = enemyAt(0, 48, 60, 2);
        AiBehavior.fire(enemy, null);
        waitFor(new Condition() {
            public boolean holds() {
                return player.getLives() == 8;
            }
        }, 2000);
        waitFor(new Condition() {
            public boolean holds() {
                return player.isVisible() && player.getY() == 144;
            }
        }, 1000);

        // With one life left, the next hit ends the game and shows the game-over sprite.
        player.setLives(1);
        AiBehavior.fire(enemy, null);
        final Sprite gameOver = (Sprite) get(BattleCanvas.class, "gameOverSprite");
        waitFor(new Condition() {
            public boolean holds() {
                return gameOver.isVisible();
            }
        }, 2000);
        int y = gameOver.getY();
        Thread.sleep(500);
        // one pixel a frame: still sliding in half a second later
        assertTrue(gameOver.getY() < y);
        assertTrue(gameOver.getY() > (Game.battle.getHeight() - gameOver.getHeight()) / 2);
        // The lost game then leads to the score screen, then the intro, then the menu.
        waitForScreen(Game.scoreScreen, 5000);
        waitForScreen(Game.intro, 8000);
        waitForScreen(Game.menu, 4000);
    }

    @Test
    public void destroyingTheLastEnemyClearsTheStage() throws Exception {
        Game.stage = 1;
        quietBattle();
        calmAi();
        // Setting enemyTotal to 1 makes the held enemy the last one. Destroying it must show the
        // score screen, raise the stage to 2 and then lead to the curtain.
        BattleCanvas.enemyTotal = 1;
        enemyAt(0, 48, 60, 1);
        tap(Canvas.KEY_NUM5);
        waitForScreen(Game.scoreScreen, 2000);
        assertEquals(0, BattleCanvas.enemyTotal);
        assertEquals(2, Game.stage);
        waitForScreen(Game.curtain, 5000);
    }

    private static SpawnStar firstEnemy() {
        // Slots 1 to 20 of the tank table hold the enemies; slot 0 is the player.
        for (int i = 1; i <= 20; i++)
            if (Tank.getTank(i).isVisible())
                return (SpawnStar) Tank.getTank(i);
        return null;
    }

    /** Waits until no shell is in flight. */
    private static void waitForShells() throws Exception {
        // The short sleep gives a just-fired shell time to appear before the wait checks that none
        // is in flight.
        Thread.sleep(60);
        final Sprite[] shells = (Sprite[]) get(AiBehavior.class, "pool");
        waitFor(new Condition() {
            public boolean holds() {
                for (int i = 0; i < shells.length; i++)
                    if (shells[i].isVisible())
                        return false;
                return true;
            }
        }, 3000);
    }

    /** Whether a visible sprite of a pool shows a frame, any frame for -1. */
    private static boolean showsFrame(Class type, int frame) throws Exception {
        Sprite[] sprites = (Sprite[]) get(type, "pool");
        for (int i = 0; i < sprites.length; i++)
            if (sprites[i].isVisible() && (frame < 0 || sprites[i].getFrame() == frame))
                return true;
        return false;
    }

    private static int visibleItems() throws Exception {
        Sprite[] items = (Sprite[]) get(EnemySpawner.class, "pool");
        int count = 0;
        for (int i = 0; i < items.length; i++)
            if (items[i].isVisible())
                count++;
        return count;
    }

    /** Shows a bonus item of a kind and drives the player onto it. */
    private static void takeItem(int kind) throws Exception {
        // A kind above 3 goes into a free slot from 1 up. The player is moved onto it, and the
        // item's update() sees the overlap and hides it, leaving only the base visible.
        EnemySpawner.setWave(kind);
        final EnemySpawner[] items = (EnemySpawner[]) get(EnemySpawner.class, "pool");
        for (int i = 1; i < items.length; i++)
            if (items[i].isVisible() && items[i].getKind() == kind)
                player.setPosition(items[i].getX(), items[i].getY());
        waitFor(new Condition() {
            public boolean holds() {
                try {
                    return visibleItems() == 1;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 2000);
    }
}
