import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class NavigatorTest {

    @Test
    public void namingATheme_listsItsSectionsAndBackReturnsToTheBrowser() throws Exception {
        final List themes = Phone.openTheme("Sunset");

        assertEquals("Sunset", themes.getTitle());
        assertEquals(5, themes.size());
        assertEquals("Wallpapers", themes.getString(0));
        assertEquals("Clock", themes.getString(4));
        assertEquals("E:/", Phone.press(ThemeBuilder.back).getTitle());

        assertEquals("DefaultTheme", Phone.openTheme("").getTitle());
    }

    @Test
    public void savedValuesStayAndBackLeavesThemUnsaved() throws Exception {
        Phone.openTheme("Sunset");
        Form clock = (Form) Phone.select("Clock");
        final TextField x = (TextField) clock.get(0);
        assertEquals("Left", x.getLabel());
        assertEquals(TextField.NUMERIC, x.getConstraints());

        x.setString("12");
        Phone.press(ThemeBuilder.save);
        clock = (Form) Phone.select("Clock");
        assertEquals("12", ((TextField) clock.get(0)).getString());

        ((TextField) clock.get(1)).setString("5");
        Phone.press(ThemeBuilder.back);
        clock = (Form) Phone.select("Clock");
        assertEquals("", ((TextField) clock.get(1)).getString());

        // A fixed value is shown and cannot be edited.
        Phone.press(ThemeBuilder.back);
        final TextField id = (TextField) ((Form) Phone.select("Colours")).get(0);
        assertEquals("main", id.getString());
        assertEquals(TextField.UNEDITABLE, id.getConstraints() & TextField.UNEDITABLE);
    }

    @Test
    public void settingsTypeEachKeywordAndFieldsRefuseAnUnknownKind() throws Exception {
        final ThemeParser parser = new ThemeParser();
        parser.load("/data/theme_descriptor.xml");
        parser.parse();
        final ThemeSettings wallpaper = new ThemeSettings((ThemeElement) parser.getElements().elementAt(1));
        final ThemeSettings colors = new ThemeSettings((ThemeElement) parser.getElements().elementAt(2));
        final ThemeSettings tones = new ThemeSettings((ThemeElement) parser.getElements().elementAt(4));
        final ThemeSettings clock = new ThemeSettings((ThemeElement) parser.getElements().elementAt(5));

        // img, img2: picture groups 1 and 2
        assertEquals(3, wallpaper.getTypes(0));
        assertEquals(1, wallpaper.getGroups(0));
        assertEquals(4, wallpaper.getTypes(1));
        assertEquals(2, wallpaper.getGroups(1));
        // a fixed value, then hex
        assertEquals(-1, colors.getTypes(0));
        assertEquals(0, colors.getTypes(1));
        assertEquals(8, colors.getMaxLengths(1));
        // music, num
        assertEquals(2, tones.getTypes(0));
        assertEquals(0, tones.getGroups(0));
        assertEquals(1, clock.getTypes(0));
        assertEquals(TextField.NUMERIC, clock.getLimits(0));
        assertEquals(4, clock.getMaxLengths(0));

        try {
            new LimitedTextField("", "", 4, TextField.ANY, 0, 0, 5);
            fail("kind 5 taken");
        } catch (IllegalArgumentException expected) {
        }
    }
}
