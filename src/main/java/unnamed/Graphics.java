package unnamed;

/**
 * Thin wrapper over the phone's lcdui graphics; images are drawn by their top-left corner.
 */
public class Graphics {
    private final javax.microedition.lcdui.Graphics g;

    public Graphics(javax.microedition.lcdui.Graphics g) {
        this.g = g;
    }

    public void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public void drawImage(Image image, int x, int y) {
        // The image is anchored by its top-left corner at x, y.
        g.drawImage(image.image, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }

    public void setColor(int rgb) {
        // rgb is 0xRRGGBB, as in 0x4080ff.
        g.setColor(rgb);
    }

    public void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    /**
     * Draws a line of text in the phone's font, its top centred on x.
     */
    public void drawCentredText(String text, int x, int y) {
        // y is the top of the text, not its baseline.
        g.drawString(text, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.HCENTER);
    }
}
