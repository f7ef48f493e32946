import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the theme's name when Navigator opens; OK opens the theme under that name.
 */
public final class MainMenu extends TextBox implements CommandListener {

    public MainMenu(final Display display, final Strings strings) {
        super(strings.get("ttlThemeName"), "", 32, TextField.ANY);
        addCommand(ThemeBuilder.ok);
        setCommandListener(this);
        display.setCurrent(this);
    }

    public final void commandAction(final Command c, final Displayable d) {
        Navigator.openTheme(getString());
    }
}
