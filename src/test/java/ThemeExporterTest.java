/*
 * Exports themes built through the screens and reads the resulting .nth archive back with
 * java.util.zip. The helper pick walks the browser from a field's View command to a file on E:,
 * and descriptor reads the archive's theme_descriptor.xml as UTF-8 through ZipTest.read, which
 * also checks each entry's CRC.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.zip.ZipFile;

import javax.microedition.lcdui.Access;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ThemeExporterTest {

    /** View on a field of the open section, then the file E:/folder/name. */
    private static void pick(final int field, final String folder, final String name) throws Exception {
        Phone.press(field, ThemeBuilder.view);
        Phone.select("E:/");
        Phone.select(folder);
        Phone.select(name);
    }

    private static String descriptor(final ZipFile zip) throws Exception {
        return new String(ZipTest.read(zip, "theme_descriptor.xml"), "UTF-8");
    }

    @Test
    public void exportWritesEachChosenFileOnceUnderTheNameTheDescriptorGives() throws Exception {
        final Displayable themes = Phone.openTheme("Sunset");
        Phone.file("E:/pics/bg.png", new byte[] { 1, 2, 3 });
        Phone.file("E:/pics/Фон.png", new byte[] { 4, 5 });
        Phone.file("E:/tunes/ring.mp3", new byte[] { 6 });

        Phone.select("Wallpapers");
        pick(0, "pics/", "bg.png");
        // The name Фон.png is not kept, and the descriptor and the archive both call the file
        // 0.png.
        pick(1, "pics/", "Фон.png");
        Phone.press(ThemeBuilder.save);
        Phone.select("Menu item");
        // bg.png is picked a second time here, for the menu item's icon, yet the archive holds it
        // only once.
        pick(1, "pics/", "bg.png");
        Phone.press(ThemeBuilder.save);
        Phone.select("Tones");
        pick(0, "tunes/", "ring.mp3");
        Phone.press(ThemeBuilder.save);
        Phone.select("Colours");
        // Palette followed by OK with no key pressed stores #000000 as the text colour.
        Phone.press(1, ThemeBuilder.palet);
        Phone.press(ThemeBuilder.ok);
        Phone.press(ThemeBuilder.save);
        ((TextField) ((Form) Phone.select("Clock")).get(0)).setString("12");
        Phone.press(ThemeBuilder.save);

        // The first Create opens the exporter form and the second runs the export, after which the
        // gauge label reads OK and no file connection stays open.
        final Form exporter = (Form) Phone.press(ThemeBuilder.create);
        Phone.press(ThemeBuilder.create);
        assertEquals("OK", ((Gauge) exporter.get(0)).getLabel());
        assertEquals(0, Phone.openConnections());

        try (ZipFile zip = new ZipFile(new File(Phone.drives, "E:/Sunset.nth"))) {
            assertEquals("<?xml version=\"1.0\"?>\n<theme name=\"Sunset\" version=\"2.0\">\n"
                    + "<wallpaper  idle=\"bg.png\"  menu=\"0.png\"/>\n<colors  id=\"main\"  text=\"#000000\"/>\n"
                    + "<menu_item  id=\"messages\"  icon=\"bg.png\"/>\n<tones  ringtone=\"ring.mp3\"/>\n"
                    + "<clock  x=\"12\"/>\n</theme>", descriptor(zip));
            // There are four entries: the descriptor plus one for each distinct file, namely
            // bg.png, 0.png and ring.mp3.
            assertEquals(4, zip.size());
            assertArrayEquals(new byte[] { 1, 2, 3 }, ZipTest.read(zip, "bg.png"));
            assertArrayEquals(new byte[] { 4, 5 }, ZipTest.read(zip, "0.png"));
            assertArrayEquals(new byte[] { 6 }, ZipTest.read(zip, "ring.mp3"));
        }

        // Back from the finished exporter returns the same theme list.
        assertEquals(themes, Phone.press(ThemeBuilder.back));
    }

    @Test
    public void exportDropsSectionsLeftUnsetAndAMissingFileShowsTheError() throws Exception {
        Phone.openTheme("Plain");
        Phone.press(ThemeBuilder.create);
        Phone.press(ThemeBuilder.create);
        try (ZipFile zip = new ZipFile(new File(Phone.drives, "E:/Plain.nth"))) {
            // With nothing saved, every section is dropped and the descriptor holds only the theme
            // element.
            assertEquals("<?xml version=\"1.0\"?>\n<theme name=\"Plain\" version=\"2.0\">\n</theme>", descriptor(zip));
        }

        Phone.press(ThemeBuilder.back);
        final File picture = Phone.file("E:/pics/bg.png", new byte[1]);
        Phone.select("Wallpapers");
        pick(0, "pics/", "bg.png");
        Phone.press(ThemeBuilder.save);
        // The picture is deleted after being saved into the theme, so the export fails when it
        // tries to read the file.
        picture.delete();
        final Form exporter = (Form) Phone.press(ThemeBuilder.create);
        assertTrue(Phone.press(ThemeBuilder.create) instanceof Alert);
        assertEquals("Error", ((Gauge) exporter.get(0)).getLabel());
        // After the error the exporter offers only the menu command, and the failed export also
        // leaves no connection open.
        assertEquals(Collections.singletonList(ThemeBuilder.menu), Access.commands(exporter));
        assertEquals(0, Phone.openConnections());
    }
}
