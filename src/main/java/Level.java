import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The scrolling tile map under the sprites, and the camera (motion) that moves over it.
 * Map resource /maps/<name>: columns, rows, pixels per cell, the number of cell ids and each id's
 * flags, the start cell of the camera (column, row), then the cell ids row by row, one unsigned
 * byte each. Cell id n is drawn with /maps/tile<n>.png.
 */
class Level {

    // Camera position in 1/16 pixel, published by Motion.update.
    static int originX;
    static int originY;

    // View size in pixels.
    int cols;
    int rows;

    int tileSize = 16;
    int tileMap[][] = new int[1][1];
    int tileFlags[] = new int[1];
    SpriteImage tileImages[] = new SpriteImage[0];

    // Largest camera position that keeps the view on the map, in 1/16 pixel.
    int width;
    int height;

    Motion motion = new Motion();
    Animator animator = new Animator();

    public Level() {
        Globals.renderer = this;
        cols = Globals.viewWidth;
        rows = Globals.viewHeight;
    }

    public void loadMap(String name) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/maps/" + name));
            int mapCols = in.readUnsignedByte();
            int mapRows = in.readUnsignedByte();
            tileSize = in.readUnsignedByte();
            tileFlags = new int[in.readUnsignedByte()];
            tileImages = new SpriteImage[tileFlags.length];
            for (int i = 0; i < tileFlags.length; i++) {
                tileFlags[i] = in.readUnsignedByte();
                tileImages[i] = new SpriteImage();
                tileImages[i].loadImage("/maps/tile" + i + ".png");
            }
            // Start cell times pixels per cell times 16 gives 1/16 pixel; row 1 with 16-pixel
            // cells is 16 * 16 = 256.
            motion.position[0] = in.readUnsignedByte() * tileSize * 16;
            motion.position[1] = in.readUnsignedByte() * tileSize * 16;
            tileMap = new int[mapRows][mapCols];
            for (int r = 0; r < mapRows; r++) {
                for (int c = 0; c < mapCols; c++) {
                    tileMap[r][c] = in.readUnsignedByte();
                }
            }
            in.close();
            // Map size minus view size, in 1/16 pixel: 48 columns of 16 pixels in a 128-pixel view
            // give (768 - 128) * 16 = 10240. A map narrower than the view gives a negative value.
            width = (mapCols * tileSize - cols) * 16;
            height = (mapRows * tileSize - rows) * 16;
        } catch (Exception e) {
        }
        // This runs even when reading failed. The last position is set to the current one and the
        // speed is cleared, so the camera starts at rest.
        motion.lastPosition[0] = motion.position[0];
        motion.lastPosition[1] = motion.position[1];
        motion.angleIndex = 0;
        motion.speed = 0;
        animator.reset();
    }

    public void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, cols, rows);
        // The camera goes from 1/16 pixel to pixels. Only the cells from the top-left one to the
        // one under the far edge are drawn, and no further than the map's end.
        int left = originX / 16;
        int top = originY / 16;
        for (int r = top / tileSize; r <= (top + rows) / tileSize && r < tileMap.length; r++) {
            for (int c = left / tileSize; c <= (left + cols) / tileSize && c < tileMap[r].length; c++) {
                // An id with no tile entry or no loaded image is skipped, so it shows the black
                // fill.
                if (tileMap[r][c] < tileImages.length && tileImages[tileMap[r][c]].image != null) {
                    g.drawImage(tileImages[tileMap[r][c]].image, c * tileSize - left, r * tileSize - top, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
