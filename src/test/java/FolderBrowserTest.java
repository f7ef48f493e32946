/*
 * Checks the file browser and value pickers by driving ThemeBuilder through Phone, which restarts
 * the midlet over a new temporary folder holding drives C: and E:, so no file carries over between
 * tests. Each press goes through the screen's own listener and returns the screen shown once
 * queued events have run, so the asserts can check both the screens and the real files behind
 * them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class FolderBrowserTest {

    @Test
    public void createBrowsesToAFolderAndOpensTheThemeThere() throws Exception {
        final List menu = Phone.start();
        List browser = (List) Phone.select("Create theme");
        assertEquals("C:/", browser.getString(0));
        assertEquals("E:/", browser.getString(1));

        // Pressing OK in the name box makes E:/themes on disk and returns to the refreshed
        // listing, where the new folder takes row 1 with a trailing slash.
        Phone.select("E:/");
        ((TextBox) Phone.press(ThemeBuilder.crtfolder)).setString("themes");
        browser = (List) Phone.press(ThemeBuilder.ok);
        assertTrue(new File(Phone.drives, "E:/themes").isDirectory());
        assertEquals("themes/", browser.getString(1));

        assertEquals("E:/themes/", Phone.select("themes/").getTitle());
        assertEquals("E:/", Phone.select("..").getTitle());
        Phone.press(ThemeBuilder.back);
        // Back from a drive's root leads to the drive list, and back from there returns the very
        // menu object that start gave.
        assertSame(menu, Phone.press(ThemeBuilder.back));

        Phone.select("Create theme");
        Phone.select("E:/");
        Phone.select("themes/");
        ((TextBox) Phone.press(ThemeBuilder.ok)).setString("Sunset");
        Phone.press(ThemeBuilder.ok);
        assertEquals("E:/themes/Sunset.nth", Phone.press(ThemeBuilder.create).getTitle());
    }

    @Test
    public void renameDeleteAndInfoActOnTheSelectedEntry() throws Exception {
        Phone.start();
        Phone.file("E:/full/a.png", new byte[1234]);
        Phone.select("Create theme");
        final List browser = (List) Phone.select("E:/");
        browser.setSelectedIndex(1, true);

        // Row 1 is the folder full/, and its info ends with 1234, the byte count of the one file
        // inside it.
        assertTrue(((Alert) Phone.press(ThemeBuilder.info)).getString().endsWith(" 1234"));
        assertSame(browser, Phone.press(Alert.DISMISS_COMMAND));
        // A folder that is not empty is refused.
        assertTrue(Phone.press(ThemeBuilder.delete) instanceof Alert);
        assertSame(browser, Phone.press(Alert.DISMISS_COMMAND));
        // The refused delete leaves a.png on disk.
        assertTrue(new File(Phone.drives, "E:/full/a.png").exists());

        // The selection is set again after the alert, and renaming the folder carries its contents
        // to E:/pics.
        browser.setSelectedIndex(1, true);
        ((TextBox) Phone.press(ThemeBuilder.rename)).setString("pics");
        Phone.press(ThemeBuilder.ok);
        assertTrue(new File(Phone.drives, "E:/pics/a.png").exists());

        Phone.select("pics/");
        Phone.select("a.png");
        Phone.press(ThemeBuilder.delete);
        // The browser reuses one List object for every folder it shows, so once the only file in
        // pics/ is deleted it holds a single row while the folder on disk is empty.
        assertEquals(1, browser.size());
        assertEquals(0, new File(Phone.drives, "E:/pics").list().length);
    }

    @Test
    public void viewPicksAFileOfTheFieldsKindAndChangeStartsWhereItLies() throws Exception {
        Phone.openTheme("Sunset");
        Phone.file("E:/pics/bg.png", new byte[10]);
        Phone.file("E:/pics/song.mp3", new byte[10]);
        Phone.select("Wallpapers");

        Phone.press(0, ThemeBuilder.view);
        Phone.select("E:/");
        final List pics = (List) Phone.select("pics/");
        // The folder holds two files, but song.mp3 is left out because this field takes pictures.
        assertEquals(2, pics.size());
        Form wallpapers = (Form) Phone.select("bg.png");
        assertEquals("E:/pics/bg.png", ((TextField) wallpapers.get(0)).getString());

        Phone.press(ThemeBuilder.save);
        wallpapers = (Form) Phone.select("Wallpapers");
        assertEquals("E:/pics/bg.png", ((TextField) wallpapers.get(0)).getString());
        // Change opens the browser at the folder of the saved path, and List returns to the same
        // form object.
        assertEquals("E:/pics/", Phone.press(0, ThemeBuilder.change).getTitle());
        assertSame(wallpapers, Phone.press(ThemeBuilder.list));
    }

    @Test
    public void paletteGivesAColourAndChangeStartsFromIt() throws Exception {
        Phone.openTheme("Sunset");
        final Form colours = (Form) Phone.select("Colours");

        ValueEditor editor = (ValueEditor) Phone.press(1, ThemeBuilder.palet);
        // The palette starts at #000000 with the first channel chosen, and UP raises that channel
        // by 0x11, so OK writes #110000 into field 1.
        editor.keyPressed(editor.getKeyCode(Canvas.UP));
        assertSame(colours, Phone.press(ThemeBuilder.ok));
        assertEquals("#110000", ((TextField) colours.get(1)).getString());

        editor = (ValueEditor) Phone.press(1, ThemeBuilder.change);
        // Change starts from the field's current #110000, RIGHT moves to the next channel and UP
        // raises it, giving #111100.
        editor.keyPressed(editor.getKeyCode(Canvas.RIGHT));
        editor.keyPressed(editor.getKeyCode(Canvas.UP));
        Phone.press(ThemeBuilder.ok);
        assertEquals("#111100", ((TextField) colours.get(1)).getString());

        editor = (ValueEditor) Phone.press(1, ThemeBuilder.change);
        editor.keyPressed(editor.getKeyCode(Canvas.DOWN));
        // Cancel discards the DOWN step, so the field keeps #111100.
        Phone.press(ThemeBuilder.cancel);
        assertEquals("#111100", ((TextField) colours.get(1)).getString());
    }
}
