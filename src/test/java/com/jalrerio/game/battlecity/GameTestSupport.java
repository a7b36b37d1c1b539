package com.jalrerio.game.battlecity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts Game once in MicroEmulator's headless phone, with the system class loader so the tests
 * see the game's own classes, and waits on its screens.
 */
public abstract class GameTestSupport {

    /** The screen the MIDlet showed first. */
    protected static TitleScreen title;

    private static Random aiRandom;
    private static final Map<SpawnStar, Integer> HELD_SPEEDS = new HashMap<SpawnStar, Integer>();

    @BeforeClass
    public static void startPhone() throws Exception {
        if (Game.getGame() == null) {
            Headless.main(new String[] { "--appclassloader", "system", Game.class.getName() });
            waitFor(new Condition() {
                public boolean holds() {
                    return current() != null;
                }
            }, 10000);
            title = (TitleScreen) current();
            aiRandom = SpawnStar.random;
        }
    }

    @After
    public void restoreAi() {
        SpawnStar.random = aiRandom;
        for (Map.Entry<SpawnStar, Integer> held : HELD_SPEEDS.entrySet())
            held.getKey().speed = held.getValue().intValue();
        HELD_SPEEDS.clear();
    }

    /** A state the game reaches by itself. */
    protected interface Condition {
        boolean holds();
    }

    /** Waits until the condition holds, failing after the timeout. */
    protected static void waitFor(Condition condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** Waits until the screen is current. */
    protected static void waitForScreen(final Displayable screen, long timeoutMillis) throws InterruptedException {
        waitFor(new Condition() {
            public boolean holds() {
                return current() == screen;
            }
        }, timeoutMillis);
    }

    protected static Displayable current() {
        return Display.getDisplay(Game.getGame()).getCurrent();
    }

    protected static Object get(Object owner, String name) throws Exception {
        Field field = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    protected static void set(Object owner, String name, Object value) throws Exception {
        Field field = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner instanceof Class ? null : owner, value);
    }

    /**
     * Starts a battle as the menu does, then holds enemy spawns and bonus waves and leaves an
     * empty field with the base and the player at the start point.
     */
    protected static void quietBattle() throws Exception {
        Game.soundEnabled = false;
        Game.battle.resetGame();
        Game.showScreen(Game.battle);
        waitForScreen(Game.battle, 5000);
        set(Game.battle, "lastEnemySpawn", Long.valueOf(Long.MAX_VALUE / 2));
        set(Game.battle, "lastWaveTime", Long.valueOf(Long.MAX_VALUE / 2));
        Thread.sleep(100);
        SpawnStar.clearAll();
        AiBehavior.clear();
        EnemySpawner.reset();
        EnemySpawner.setWave(2);
        Tank.map.fillCells(0, 0, 26, 26, 0);
        Tank.getPlayer().respawn();
        Tank.getPlayer().setVisible(true);
    }

    /** Makes the enemies' AI never turn at random and never fire by itself. */
    protected static void calmAi() {
        SpawnStar.random = new Random() {
            public int nextInt() {
                return 1;
            }
        };
    }

    /** An enemy of a kind, held still at a place, facing a direction. */
    protected static SpawnStar enemyAt(int kind, int x, int y, int direction) {
        SpawnStar enemy = SpawnStar.createEnemy(kind);
        if (!HELD_SPEEDS.containsKey(enemy))
            HELD_SPEEDS.put(enemy, Integer.valueOf(enemy.speed));
        enemy.speed = 0;
        enemy.setPosition(x, y);
        enemy.setDirection(direction);
        enemy.setFrame(direction);
        return enemy;
    }

    /** Presses and releases a key on the battle screen. */
    protected static void tap(int keyCode) {
        Game.battle.keyPressed(keyCode);
        Game.battle.keyReleased(keyCode);
    }
}
