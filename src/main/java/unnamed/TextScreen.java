/*
 * setText turns the text into a Vector of entries, each an Object[] holding either an image alone
 * or a line with its {text, shadow} colours, and sums their heights into textHeight. paintScreen
 * draws the entries downwards from -scroll, and the up and down keys keep scroll between 0 and
 * textHeight minus the screen height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * A page of lines, each ended by "\r\n": {fc:rrggbb} and {sc:rrggbb} set the text and shadow
 * colours of the lines that follow, a line <name.png> is that image from the bundle, and other
 * lines are drawn centred with a shadow. Up and down scroll; any other key ends the page.
 */
public class TextScreen implements Screen {
    private final Vector lines = new Vector();
    private final int lineHeight = Font.getDefaultFont().getHeight();
    private int textHeight;
    private int scroll;
    private int width;
    private int height;
    private boolean done;

    public void setText(String text, String bundle) {
        int colour = 0xffffff;
        int shadow = 0;
        int start = 0;
        while(start < text.length()) {
            int end = text.indexOf("\r\n", start);
            if(end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // Skips the "\r\n"; without one, end is the text's length, so start passes it and the
            // loop stops.
            start = end + 2;
            // Markers can be chained and each is 11 characters long: "{fc:ff0000}{sc:000000}Hi"
            // leaves "Hi" with red text and black shadow, and the colours hold for the lines that
            // follow.
            while(line.startsWith("{fc:") || line.startsWith("{sc:")) {
                if(line.charAt(1) == 'f') {
                    colour = Integer.parseInt(line.substring(4, 10), 16);
                } else {
                    shadow = Integer.parseInt(line.substring(4, 10), 16);
                }
                line = line.substring(11);
            }
            if(line.startsWith("<") && line.endsWith(">")) {
                // "<a.png>" loads a.png from the bundle, through loadBundle's cache.
                Image image = (Image)GameUtil.loadBundle(bundle, new String[] {line.substring(1, line.length() - 1)})[0];
                lines.addElement(new Object[] {image});
                textHeight += image.getHeight();
            } else {
                lines.addElement(new Object[] {line, new int[] {colour, shadow}});
                textHeight += lineHeight;
            }
        }
    }

    public void startGame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void stopGame() {
    }

    public boolean tickGame() {
        return !done;
    }

    public void paintScreen(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        int y = -scroll;
        for(int i = 0; i < lines.size(); i++) {
            Object[] line = (Object[])lines.elementAt(i);
            if(line[0] instanceof Image) {
                Image image = (Image)line[0];
                g.drawImage(image, width - image.getWidth() >> 1, y);
                y += image.getHeight();
            } else {
                int[] colours = (int[])line[1];
                g.setColor(colours[1]);
                // The shadow goes first, one pixel right and down, so the text is drawn over it.
                g.drawCentredText((String)line[0], (width >> 1) + 1, y + 1);
                g.setColor(colours[0]);
                g.drawCentredText((String)line[0], width >> 1, y);
                y += lineHeight;
            }
        }
    }

    public void handleKeyPressed(int key) {
        if(key == -1) {
            scroll = Math.max(scroll - lineHeight, 0);
        } else if(key == -2) {
            // With textHeight 300 and height 220, scroll stops at 80; text shorter than the screen
            // keeps it at 0.
            scroll = Math.max(Math.min(scroll + lineHeight, textHeight - height), 0);
        } else {
            // tickGame returns false from the next frame, ending the page.
            done = true;
        }
    }

    public void handleKeyReleased(int key) {
    }
}
