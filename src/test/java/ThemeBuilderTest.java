/*
 * Checks the main menu and help screen of a freshly started ThemeBuilder, and the block averaging
 * done by ZipWriter.scaleImage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class ThemeBuilderTest {

    @Test
    public void startShowsTheMenuAndHelpReturnsToIt() throws Exception {
        final List menu = Phone.start();

        assertEquals("ThemeBuilder", menu.getTitle());
        assertEquals(4, menu.size());
        assertEquals("Create theme", menu.getString(0));
        assertEquals("Exit", menu.getString(3));

        final Displayable help = Phone.select("Help");
        assertEquals("Help", help.getTitle());
        // Help is a form of six items, and back returns the same menu object.
        assertEquals(6, ((Form) help).size());
        assertSame(menu, Phone.press(ThemeBuilder.back));
    }

    @Test
    public void scaleImageAveragesEachBlock() throws Exception {
        Phone.start();
        // Left half white, right half black: halving the width averages each pair of columns.
        final int[] pixels = new int[4 * 2];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (i % 4 < 2) ? 0xFFFFFFFF : 0xFF000000;
        }
        // Pixel 2 is the first black column of row 0 turned grey, so each colour channel of the
        // right 2x2 block holds one 0x80 and three zeros.
        pixels[2] = 0xFF808080;

        // Scaling 4x2 down to 2x1 makes each output pixel the mean of one 2x2 block, and alpha
        // stays 0xFF because all four inputs are opaque.
        final Image scaled = ZipWriter.scaleImage(Image.createRGBImage(pixels, 4, 2, true), 2, 1);
        final int[] out = new int[2];
        scaled.getRGB(out, 0, 2, 0, 0, 2, 1);

        assertEquals(0xFFFFFFFF, out[0]);
        // (0x80 + 0 + 0 + 0) / 4
        assertEquals(0xFF202020, out[1]);
    }
}
