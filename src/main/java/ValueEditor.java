/*
 * Holds the colour as three channels from 0 to 255, read from the field's text. Each key press
 * moves the selection or changes the selected channel, then repaints. paint draws a swatch over
 * the three values, with arrows at the selected one. OK or Cancel ends the editor through
 * Navigator.updateItem: OK sends the field's index with the new text, any other command sends -1
 * and null.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Picks a colour for a hex field: left and right choose red, green or blue, up and down change it.
 * OK hands it back to the section's form as #RRGGBB; Cancel leaves the field as it was.
 */
public final class ValueEditor extends Canvas implements CommandListener {
    private final int index;
    private final int[] channels = new int[3];
    private int selected = 0;

    /** Starts from black. */
    public ValueEditor(final Display display, final int index) {
        this(display, null, index, "#000000");
    }

    /** Starts from the field's value, #RRGGBB. */
    public ValueEditor(final Display display, final Strings strings, final int index, final String value) {
        this.index = index;
        // Parses the characters after the first one as hex; a non-hex character makes parseInt
        // throw NumberFormatException.
        final int colour = Integer.parseInt(value.substring(1), 16);

        for (int i = 0; i < 3; i++) {
            // Shifts of 16, 8 and 0 take red, green and blue, so 0x1A2B3C gives 26, 43 and 60.
            channels[i] = (colour >> (16 - 8 * i)) & 0xFF;
        }

        addCommand(ThemeBuilder.ok);
        addCommand(ThemeBuilder.cancel);
        setCommandListener(this);
        display.setCurrent(this);
    }

    private int colour() {
        return (channels[0] << 16) | (channels[1] << 8) | channels[2];
    }

    protected final void keyPressed(final int keyCode) {
        final int action = getGameAction(keyCode);

        // Adding 2 modulo 3 steps back without going negative: from red (0) it wraps to blue (2).
        if (action == LEFT) selected = (selected + 2) % 3;
        if (action == RIGHT) selected = (selected + 1) % 3;
        // Steps of 17 are clamped to 0 and 255: 60 goes up to 77, and 250 stops at 255.
        if (action == UP) channels[selected] = Math.min(255, channels[selected] + 17);
        if (action == DOWN) channels[selected] = Math.max(0, channels[selected] - 17);

        repaint();
    }

    protected final void keyRepeated(final int keyCode) {
        keyPressed(keyCode);
    }

    protected final void paint(final Graphics g) {
        final int w = getWidth();
        final int h = getHeight();
        final int y = h * 2 / 3;

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        g.setColor(colour());
        g.fillRect(4, 4, w - 8, h / 2 - 8);

        for (int i = 0; i < 3; i++) {
            // Centres the labels at one, three and five sixths of the width.
            final int x = w * (2 * i + 1) / 6;

            g.setColor((i == selected) ? 0xFF0000 : 0x000000);
            g.drawString("RGB".charAt(i) + " " + channels[i], x, y, Graphics.TOP | Graphics.HCENTER);

            if (i == selected) {
                g.drawImage(ThemeBuilder.up, x, y - 2, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(ThemeBuilder.down, x, y + g.getFont().getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    public final void commandAction(final Command c, final Displayable d) {
        // OR-ing in 0x1000000 keeps leading zeros: green 0x00FF00 becomes 100ff00, then 00FF00
        // once the first digit is dropped.
        if (c == ThemeBuilder.ok) {
            // As the field holds it: #RRGGBB
            Navigator.updateItem(index, "#" + Integer.toHexString(0x1000000 | colour()).substring(1).toUpperCase());
        } else {
            // Cancel is the only other command added, so it lands here.
            Navigator.updateItem(-1, null);
        }
    }
}
