package com.jalrerio.game.battlecity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.game.TiledLayer;

/**
 * This class represents the battle field.
 *
 */
public final class BattleField extends TiledLayer implements Animated {

    /**
     * Frame pairs for the two animated water tiles. Row i feeds animated tile -1 - i, and the rows
     * are offset so the two tiles always show opposite frames.
     */
    private static int[][] waterTiles =
            // water.
            {
                    {4, 5},
                    {5, 4}
            };

    private int animFrame = 0;
    private static int mapCols = 26;
    private static int mapRows = 26;

    private static Random random = new Random();

    private static int[][] spawnPoints = new int[3][2];
    private static int nextSpawn = 0;

    private long fortifyStart = 0L;

    private static long fortifyDuration = 1000 * 30L;

    /**
     * BattleField constructor
     *
     * @param cols number of columns
     * @param rows number of rows
     */
    public BattleField(int cols, int rows) {
        // Each map cell is a 2x2 block of 6-pixel tiles, 12 pixels square, which is the size of a
        // tank. cols 13 gives 26x26 tiles, 156 pixels across.
        super(cols << 1, rows<<1, Game.loadTiles(), 6, 6);

        createAnimatedTile(waterTiles[0][0]);
        createAnimatedTile(waterTiles[1][0]);


        // These are static, so the most recently built field sets the size that placeAtSpawn and
        // placeEnemy see.
        mapCols = cols << 1;
        mapRows = rows << 1;
        // Requires at least 26 tile columns (cols 13). parseMap centres a 26-tile map, and its
        // offsets would go negative below that.
        if ((cols << 1) < 26 || (cols << 1) < 26) {
            throw new IllegalArgumentException(
                    "Tiles shall be greater than 13");
        }

        // define spawn point left
        spawnPoints[0][0] = 0;
        // Spawn points are pixel positions along the top row. For 26 tile columns they are x = 0,
        // 72 and 132.
        spawnPoints[0][1] = 0;

        // define spawn point middle
        spawnPoints[1][0] = (mapCols / 4) * 12;
        spawnPoints[1][1] = 0;

        // define spawn point right
        spawnPoints[2][0] = (mapCols / 2 - 2) * 12;
        spawnPoints[2][1] = 0;

    }

    /**
     * Method hitsTerrain.
     *
     * @param x x
     * @param y y
     * @param w w
     * @param h h
     * @return boolean
     */
    public final boolean hitsTerrain(int x, int y, int w, int h) {
        // Converts the pixel rectangle to the tiles it touches, 6 pixels per tile. For example, x
        // 13 with w 12 covers columns 2 to 4.
        int startRow = y / 6;
        int endRow = (y + h - 1) / 6;// end row computation
        if (endRow >= mapRows)// is end row exceeding the end of map?
            endRow = mapRows - 1;// clip end row to the end of map

        // x and y are tested for sign directly because Java division rounds toward zero, so x = -1
        // would otherwise give column 0.
        int startCol = x / 6;
        // out of map X and Y
        if (x < 0 || y < 0 || startCol > mapCols - 1 || startRow > mapRows - 1)
            return true;// collide with the border

        startRow = Math.min(startRow, getRows() - 1);
        startCol = Math.min(startCol, getColumns() - 1);

        int endCol = (x + w - 1) / 6;// end colmn computation

        if (endCol >= mapCols)// is end column exceeding the end of map?
            endCol = mapCols - 1;// clip end column to the end of map

        for (int tileY = startRow; tileY <= endRow; tileY++)
            for (int tileX = startCol; tileX <= endCol; tileX++) {
                int tile = getCell(tileX, tileY);
                // Negative cells are animated water, and tiles 2 and 6 also block. Tiles 0, 1 and
                // 3 can be entered.
                if (tile < 0 || tile == 2 || tile == 6)// animated or blocking tile
                    return true;// is solid one
            }

        return false;// no collision with terrain
    }

    /**
     * Method isIceAt.
     *
     * @param x x
     * @param y y
     * @return boolean
     */
    public final boolean isIceAt(int x, int y) {
        // Tank.update gives a tank an extra step while it stands on tile 1. Outside the map this
        // returns false, not a collision.
        int py = y / 6;
        int px = x / 6;

        // out of map X and Y?
        if (x < 0 || y < 0 || px > mapCols - 1 || py > mapRows - 1)
            return false;

        py = Math.min(py, getRows() - 1);
        px = Math.min(px, getColumns() - 1);
        int tile = getCell(px, py);

        return (tile == 1);
    }

    /**
     * Method placeAtSpawn.
     *
     * @param star SpawnStar
     */
    public static void placeAtSpawn(SpawnStar star) {
        // The index wraps before use, so it is always 0 to 2 when read. Points are handed out in
        // turn across all callers.
        nextSpawn %= 3;
        star.setPosition(spawnPoints[nextSpawn][0], spawnPoints[nextSpawn][1]);
        nextSpawn++;

    }

    /**
     * The Chinese Display...
     *
     * @param w int
     */
    public final void loadGlyph(int w) {
        // Glyph w is 24 bytes at offset w * 24: 12 rows of 2 bytes each. The first byte gives 8
        // pixels and the high nibble of the second gives 4 more, most significant bit first.
        InputStream is = this.getClass().getResourceAsStream("/hzk12");
        int[] data = new int[24];
        int[] chars = new int[173];

        try {
            is.skip(w * 24);

            for (int i = 0; i < 24; i++)
                data[i] = is.read();

            int pos = 0;
            for (int i = 0; i < 12; i++) {
                for (int k = 0; k < 2; k++) {
                    int bits = data[(i << 1) + k];

                    int mask = 0x80;
                    for (int bit = 0; bit < 8; bit++, mask >>= 1) {
                        // the second byte of a row only holds four pixels
                        if (k == 1 && bit > 3)
                            break;

                        // Each pixel becomes a '2' or '0' map character. Every row then gets a
                        // trailing '0' and a newline, 14 characters in all, so the glyph fills 13
                        // blocks by 12 rows.
                        if ((mask & bits) != 0)
                            chars[pos++] = '2';
                        else
                            chars[pos++] = '0';

                    }

                }

                chars[pos++] = '0';
                chars[pos++] = '\n';

            } // Convert into a byte array
            // 12 rows of 14 characters use 168 of the 173 entries. The last five stay 0, a
            // character parseMap ignores.
            byte[] bytes = new byte[chars.length];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) chars[i];
            }

            // Read and parse errors are swallowed, and cells already written are kept.
            parseMap(new ByteArrayInputStream(bytes));
        } catch (Exception ex) {
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Method placePlayer.
     *
     * @param player PlayerTank
     */
    public final void placePlayer(PlayerTank player) {
        // On a 26x26 tile map this is pixel (48, 144), tile (8, 24). The block under the player is
        // cleared before placing it.
        int x = (mapCols / 4 - 2) * 12;
        int y = (mapRows / 2 - 1) * 12;

        // (x << 1) / 12 equals x / 6, the pixel-to-tile conversion.
        setBlock((x << 1) / 12, (y << 1) / 12, 0);
        player.setPosition(x, y);
    }

    /**
     * Method placeEnemy.
     *
     * @param enemy EnemySpawner
     */
    public static void placeEnemy(EnemySpawner enemy) {
        // Kinds 2 and 3 always start at a fixed pixel spot. Other kinds get a random position on
        // the 12-pixel grid, retried while it lands on that same spot.
        int baseX = (mapCols / 4) * 12;
        int baseY = (mapRows / 2 - 1) * 12;
        if (enemy.getKind() == 2 || enemy.getKind() == 3) {
            enemy.setPosition(baseX, baseY);
            return;
        }
        // x ranges over mapCols / 2 cells and y over mapRows / 2: 0 to 144 in steps of 12 for 26.
        int x = Math.abs(random.nextInt()) % (mapCols / 2) * 12;
        int y = Math.abs(random.nextInt()) % (mapRows / 2) * 12;
        while (x == baseX && y == baseY) {
            x = Math.abs(random.nextInt()) % (mapCols / 2) * 12;
            y = Math.abs(random.nextInt()) % (mapRows / 2) * 12;
        }
        enemy.setPosition(x, y);
    }

    /**
     * Method fortifyBase.
     */
    public final void fortifyBase() {
        // Fills the 6x4 tile ring around the base with tile 6: columns 10 to 15 and rows 22 to 25
        // on a 26x26 map. The 2x2 centre is cleared afterwards.
        for (int i = 0; i < 6; i++)
            for (int k = 0; k < 4; k++)
                setCell(i + (mapCols / 2 - 3), mapRows - 4 + k, 6);

        setBlock((mapCols - 2) / 2, mapRows - 2, 0);

        // update puts tile 2 back once fortifyDuration (30 s) has passed.
        fortifyStart = System.currentTimeMillis();
    }

    /**
     * Method generateMap.
     *
     * @param is InputStream
     * @throws IOException when error
     */
    public synchronized final void generateMap(InputStream is)
            throws IOException {
        // Every 2x2 block is filled at random before any map is read. r of 0-17 (three in four)
        // stays empty, 18, 19, 20 and 23 give tiles 1, 2, 3 and 6, and 21 or 22 give water.
        Random random = new Random();

        for (int h = 0; h < mapCols; h += 2)
            for (int v = 0; v < mapRows; v += 2) {
                int r = Math.abs(random.nextInt()) % 24;

                if (r > 17)
                    if (r == 21 || r == 22)
                        setBlock(h, v, -1 - (((h ^ v) >> 1) & 1));
                    else
                        setBlock(h, v, r - 17);
                else
                    setBlock(h, v, 0);
            }

        // A failed parse is ignored so restoreBase still runs. The base walls are always reset
        // last, whatever the stream held.
        try {
            // Place a map
            if (is != null)
                parseMap(is);
        } catch (IOException ex) {
        }

        restoreBase();
    }

    /**
     * Method update.
     *
     * @see com.jalrerio.game.battlecity.Animated#update()
     */
    public final void update() {
        // step advances every 8 calls. Even steps update animated tile -1 and odd steps update
        // tile -2, while k flips every two steps, so each tile changes frame every 16 calls.
        int step = (animFrame++ >> 3);
        // tile frame index
        int i = step % 2;
        // animation frame index
        int k = (step % 4) / 2;

        setAnimatedTile(-1 - i, waterTiles[i][k]);

        if (fortifyStart > 0L) {
            long now = System.currentTimeMillis();
            // Once the fortification times out, the base ring goes back to tile 2.
            if (now - fortifyStart > fortifyDuration) {
                restoreBase();
                fortifyStart = 0L;
            }
        }
    }

    private void restoreBase() {
        // Resets the ring around the base to tile 2 and clears its centre. This also cancels any
        // running fortification timer.
        for (int i = 0; i < 6; i++)
            for (int k = 0; k < 4; k++)
                setCell(i + (mapCols / 2 - 3), mapRows - 4 + k, 2);

        setBlock((mapCols - 2) / 2, mapRows - 2, 0);
        fortifyStart = 0L;
    }

    private void setBlock(int x, int y, int tile) {
        // Only the top-left cell of the 2x2 block is range-checked. Negative tile values are
        // animated-tile indices.
        int maxX = getColumns() - 1;
        int maxY = getRows() - 1;

        // Before writing to the map, ensure that X and Y are within the range
        // Otherwise, the program will terminate
        if (x < 0 || x > maxX || y < 0 || y > maxY)
            return;

        setCell(x, y, tile);
        setCell(x + 1, y, tile);
        setCell(x, y + 1, tile);
        setCell(x + 1, y + 1, tile);
    }

    private void parseMap(InputStream is) throws IOException {
        int c = 0;

        // Centres the fixed 26x26-tile map; 30 columns give an offset of 2.
        int offsetX = (mapCols - 26) / 2;
        int offsetY = (mapRows - 26) / 2;

        int x = 0, y = 0;
        // Each character is one 2x2 block, so a line holds 13 blocks. Reading stops after 13 lines
        // or at the end of the stream, and characters without a case, such as '\r', are skipped
        // without moving x.
        while ((c = is.read()) != -1 && y < 26) {

            switch (c) {
                case '0':
                case ' ':
                    setBlock(x + offsetX, y + offsetY, 0);
                    x += 2;
                    break;
                case '1':
                    setBlock(x + offsetX, y + offsetY, 1);
                    x += 2;
                    break;
                case '2':
                    setBlock(x + offsetX, y + offsetY, 2);
                    x += 2;
                    break;
                case '3':
                    setBlock(x + offsetX, y + offsetY, 3);
                    x += 2;
                    break;
                case '4':
                case '5':
                    // water
                    setBlock(x + offsetX, y + offsetY, -1 - (((x ^ y) >> 1) & 1));
                    x += 2;
                    break;
                case '6':
                    setBlock(x + offsetX, y + offsetY, 6);
                    x += 2;
                    break;
                case '\n':
                    //New line
                    x = 0;
                    y += 2;
                    break;
            }
        }
    }
}
