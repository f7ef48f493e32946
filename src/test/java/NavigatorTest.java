/*
 * Checks the theme screens reached from the browser: the section list, how section forms keep or
 * drop edits, and the kind and group of each setting that ThemeSettings reads from the bundled
 * descriptor.
 */
import static org.junit.Assert.assertEquals;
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

        // An empty name falls back to DefaultTheme as the list's title.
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
        // Back leaves the edit unsaved, so reopening Clock shows field 1 empty again, while field
        // 0 kept its saved 12.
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
        // img img2 | fixed hex hex | fixed img | music music | num num: the types, then the groups
        final int[][] types = { {}, { 3, 4 }, { -1, 0, 0 }, { -1, 3 }, { 2, 2 }, { 1, 1 } };
        // Element 0 is skipped, and for every other element entry i holds the expected kind and
        // group of setting i, as listed in the note above.
        final int[][] groups = { {}, { 1, 2 }, { -1, -1, -1 }, { -1, 1 }, { 0, 0 }, { -1, -1 } };

        for (int e = 1; e < types.length; e++) {
            final ThemeSettings settings = new ThemeSettings((ThemeElement) parser.getElements().elementAt(e));
            for (int i = 0; i < types[e].length; i++) {
                assertEquals(types[e][i], settings.getTypes(i));
                assertEquals(groups[e][i], settings.getGroups(i));
            }
        }

        try {
            // LimitedTextField must throw IllegalArgumentException for kind 5, passed as its last
            // argument, and reaching fail means the kind was accepted.
            new LimitedTextField("", "", 4, TextField.ANY, 0, 0, 5);
            fail("kind 5 taken");
        } catch (IllegalArgumentException expected) {
        }
    }
}
