/*
 * Scrolls a tiled backdrop: a 420-entry map of 70 rows of six tile codes is rendered row by row
 * into a buffer that wraps every eight 32-pixel rows. Both fill methods prerender eight rows;
 * drawScrolled adds rows as the scroll advances.
 */
package brivevel;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileScroller {
    GameCanvas canvas;
    static Image background;
    byte[] tiles;
    int row;
    Graphics gfx;
    static Graphics tileGfx;
    static short tileSize = 256;
    static Image[] tileImages;

    public TileScroller(GameCanvas canvas) {
        this.canvas = canvas;
        tileImages = new Image[4];
        gfx = this.canvas.screen;
        tiles = new byte[420];
        this.canvas.imageLoader.loadResources(5);
    }

    void drawScrolled(int scrollY) {
        // scrollY >> 5 counts 32-pixel rows, one added per call; scrollY 300 gives row 9 and draws
        // at y -212 and 44.
        if (scrollY >> 5 >= row) {
            appendRow();
        }
        // The 256-pixel buffer holds eight rows and wraps, so it is drawn twice.
        gfx.drawImage(background, 0, -tileSize + scrollY % tileSize, Graphics.TOP | Graphics.LEFT);
        if (scrollY % tileSize <= Constants.HEIGHT) {
            gfx.drawImage(background, 0, scrollY % tileSize, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Renders the next row of six 32x32 tiles into the wrapping background buffer
    void appendRow() {
        // Stops at row 70, whose last index would pass 419.
        if (row * 6 + 5 > 420) {
            return;
        }
        for (byte col = 0; col < 6; col++) {
            // Tens digit picks the image and ones digit times 32 its x offset, so code 12 uses
            // tileImages[1] at 64; rows fill upward, row 0 at y 224 and row 8 back there.
            Painter.draw(
                tileGfx,
                tileImages[tiles[row * 6 + col] / 10],
                tiles[row * 6 + col] % 10 * 32, 0,
                col << 5, 7 - row % 8 << 5,
                32, 32);
        }
        row++;
    }

    void fillRandom() {
        for (int i = 0; i < 420; i++) {
            tiles[i] = (byte)(10 + (Math.abs(Game.rng.nextInt()) % 3));
        }
        row = 0;
        while (row < 8) {
            appendRow();
        }
    }

    void loadFromResource() {
        // Any failure, a missing resource included, is ignored; the map keeps its prior bytes and
        // eight rows are still drawn.
        try {
            InputStream stream = getClass().getResourceAsStream(
                new StringBuffer().append("/bg").append(Game.levelIndex + 1).append(".dat").toString());
            stream.read(tiles);
            stream.close();
        } catch (Exception e) {
        }
        row = 0;
        while (row < 8) {
            appendRow();
        }
    }
}
