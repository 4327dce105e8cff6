/*
 * Draws one tile map through a viewport, then overlays up to 20 sprite effects placed in map
 * coordinates. addTileMap records the map data, tile size and grid size. setViewport clamps the
 * scroll position to the map. paintTiles draws the visible cells, clipped one tile at a time.
 * drawTiledLayer chains the three calls for a one-shot draw.
 */
package unnamed;

public class TileLayer {
    private int x;
    private int y;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private int mapWidth;
    private int mapHeight;
    private byte[][] tileMaps;
    private Image[] tileImages = new Image[1];
    private int tileIndex;
    /**
     * Per layer: tile width, tile height, columns, rows.
     */
    private int[][] tileFrames;
    private static final int[] emptyInts = new int[1];
    /**
     * Each slot: [0] non-zero when shown, [2] and [3] frame size, [5] index into effectFrames, [6]
     * and [7] map position.
     */
    private int[][] effectSlots;
    private int[][] effectFrames;
    private Image[] effectImages;
    private int activeEffect = -1;
    private int[] lastFrame = null;

    public TileLayer() {
        tileMaps = new byte[1][];
        tileFrames = new int[1][4];
        effectSlots = new int[20][14];
        effectFrames = new int[20][];
        effectImages = new Image[20];
    }

    private final void configureTile(int cols, int rows, Image image, int tileW, int tileH) {
        // Map size in pixels, which setViewport uses to clamp.
        mapWidth = cols * tileW;
        mapHeight = rows * tileH;
        int[] frame = tileFrames[tileIndex];
        frame[2] = cols;
        frame[3] = rows;
        frame[0] = tileW;
        frame[1] = tileH;
        tileImages[tileIndex] = image;
    }

    public final void addTileMap(byte[] map, int cols, int rows, Image image, int tileW, int tileH) {
        configureTile(cols, rows, image, tileW, tileH);
        tileMaps[tileIndex] = map;
    }

    public final void setViewport(int x, int y, int viewX, int viewY, int viewWidth, int viewHeight) {
        // A view larger than the map is cut to the map, so the clamps below keep x and y at 0 or
        // more and the tile walk inside the map.
        if(viewWidth > mapWidth) {
            viewWidth = mapWidth;
        }
        if(viewHeight > mapHeight) {
            viewHeight = mapHeight;
        }
        this.viewX = viewX;
        this.viewY = viewY;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        if(x < 0) {
            x = 0;
        }
        if(y < 0) {
            y = 0;
        }
        // Pulls the view back so its right edge meets the map edge: a 320-pixel map with a
        // 176-pixel view at x 200 gives x 144.
        if(x + viewWidth >= mapWidth) {
            x -= (x + viewWidth) - mapWidth;
        }
        if(y + viewHeight > mapHeight) {
            y -= (y + viewHeight) - mapHeight;
        }
        this.x = x;
        this.y = y;
    }

    public final void paintTiles(Graphics g) {
        int dstX = viewX;
        int dstY = viewY;
        int dstW = viewWidth;
        int dstH = viewHeight;
        int srcX = x;
        int srcY = y;
        for(int layer = 0; layer < 1; layer++) {
            int[] tileInfo = tileFrames[layer];
            int tileW = tileInfo[0];
            // Starts at the cell holding the top-left view pixel and offsets drawing by the
            // remainder, so partial tiles show at the left and top edges.
            int col = srcX / tileW;
            int tileH = tileInfo[1];
            int row = srcY / tileH;
            int startX = dstX - srcX % tileW;
            int endX = dstX + dstW;
            int endY = dstY + dstH;
            int mapCols = tileInfo[2];
            int index = col + row * mapCols;
            Image image = tileImages[layer];
            int tilesPerRow = image.getWidth() / tileW;
            byte[] tileMap = tileMaps[layer];
            int y = dstY - (srcY % tileH);
            while(y < endY) {
                int idx = index;
                int x = startX;
                while(x < endX) {
                    byte cell = tileMap[idx];
                    // Cell 0 is empty. Cell c draws image column (c - 1) % tilesPerRow at the
                    // image's top, so only the first row of tiles is read.
                    if(cell != 0) {
                        g.setClip(x, y, tileW, tileH);
                        g.drawImage(image, x - ((cell - 1) % tilesPerRow) * tileW, y);
                    }
                    x += tileW;
                    idx++;
                }
                y += tileH;
                index += mapCols;
            }
        }
        for(int e = 0; e < 20; e++) {
            int[] effect = effectSlots[e];
            if(effect[0] != 0) {
                // Effect positions are moved from map to screen coordinates by the view origin and
                // the scroll.
                g.setClip(dstX + effect[6] - srcX, dstY + effect[7] - srcY, effect[2], effect[3]);
                g.drawImage(effectImages[e], (dstX + effect[6] - srcX) - effectFrames[e][effect[5]] * effect[2], dstY + effect[7] - srcY);
            }
        }
        // Leaves the clip set to the viewport for later drawing.
        g.setClip(dstX, dstY, dstW, dstH);
    }


    /**
     * Builds a throwaway layer on each call; setViewport takes the scroll position before the view
     * rectangle.
     */
    public static final void drawTiledLayer(Graphics g, int viewX, int viewY, int viewWidth, int viewHeight, int x, int y, byte[] map, int cols, int rows, Image image, int tileW, int tileH) {
        TileLayer layer = new TileLayer();
        layer.addTileMap(map, cols, rows, image, tileW, tileH);
        layer.setViewport(x, y, viewX, viewY, viewWidth, viewHeight);
        layer.paintTiles(g);
    }
}
