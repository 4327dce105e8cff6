/*
 * Draws text, zero-padded numbers and a race timer from one glyph sheet of 6-pixel cells. Each
 * character is drawn by clipping a 6x6 box at its screen position and shifting the sheet left by
 * the glyph index times 6, so only that cell shows; letters use indices 0 to 25 and digits 30 to
 * 39.
 */
package unnamed;

public class FontRenderer
{

    private static final String glyphPaths[] = {
        "0f.png"
    };
    private Image glyphSheet;

    public FontRenderer()
    {
        glyphSheet = (Image)GameUtil.loadBundle("/0.bin", glyphPaths)[0];
    }

    /**
     * Writes exactly column digits from right to left, padding with zeros: value 42 with column 3
     * gives 042, and higher digits past column are dropped.
     */
    public void drawNumber(Graphics g, int x, int y, int value, int column)
	{
        int w = (column - 1) * 6;
        int n = value;
        for(; w >= 0; n /= 10)
        {
            g.setClip(x + w, y, 6, 6);
            g.drawImage(glyphSheet, (x + w) - (30 + n % 10) * 6, y);
            w -= 6;
        }
    }

    /**
     * Draws value leftward from x, adding glyph 29 (the '.' of drawText) after two digits, and a
     * leading 0 when only two digits exist: 45 gives 0.45, 345 gives 3.45, and 0 draws nothing.
     */
    public void drawTimer(Graphics g, int x, int y, long value)
	{
        int pos = 0;
        while(value > 0L) 
		{
            int digit = (int)(value % 10L);
            g.setClip((x - pos * 6), y, 6, 6);
            g.drawImage(glyphSheet, (x - pos * 6) - (30 + digit) * 6, y);
            if(pos == 1)
			{
                pos++;
                g.setClip((x - pos * 6), y, 6, 6);
                g.drawImage(glyphSheet, (x - pos * 6) - 174, y);
            }
            value /= 10L;
            pos++;
            if(value == 0L && pos == 3)
            {
                g.setClip((x - pos * 6), y, 6, 6);
                g.drawImage(glyphSheet, (x - pos * 6) - 180, y);
            }
        }
    }

    /**
     * A character that matches no case keeps the previous glyph, and a space only moves x on.
     */
    public void drawText(Graphics g, int x, int y, String text)
	{
        int glyph = 0;
        String upper = text.toUpperCase();
        for(int idx = 0; idx < upper.length(); idx++)
		{
			if(upper.charAt(idx) >= 'A' && upper.charAt(idx) <= 'Z')
			{
                glyph = upper.charAt(idx) - 'A';
			}
			if(upper.charAt(idx) >= '0' && upper.charAt(idx) <= '9')
			{
                glyph = (upper.charAt(idx) - '0') + 30;
			}
			switch(upper.charAt(idx))
			{
				default:
					break;

				case '.':
					glyph = 29;
					break;

				case '?':
					glyph = 28;
					break;

				case '!':
					glyph = 27;
					break;

				case ':':
					glyph = 26;
					break;

				case '%':
					glyph = 40;
					break;
			}
			if(upper.charAt(idx) != ' ')
			{
				g.setClip(x, y, 6, 6);
				g.drawImage(glyphSheet, x - glyph * 6, y);
			}
			x += 6;
        }
    }
}
