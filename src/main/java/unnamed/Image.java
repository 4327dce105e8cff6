/*
 * Wraps an lcdui image so scenes draw through this package's Graphics; the sized variant gives an
 * image whose getGraphics draws into it.
 */
package unnamed;

/**
 * Thin wrapper over the phone's lcdui image.
 */
public class Image {
    /**
     * Package-private so Graphics.drawImage can reach the lcdui image.
     */
    final javax.microedition.lcdui.Image image;

    private Image(javax.microedition.lcdui.Image image) {
        this.image = image;
    }

    public static Image createImage(int width, int height) {
        return new Image(javax.microedition.lcdui.Image.createImage(width, height));
    }

    /**
     * Decodes PNG bytes.
     */
    public static Image createImage(byte[] data) {
        // Decodes the whole array.
        return new Image(javax.microedition.lcdui.Image.createImage(data, 0, data.length));
    }

    public Graphics getGraphics() {
        return new Graphics(image.getGraphics());
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
