package javax.microedition.lcdui;

/** Reaches the listeners that MIDP keeps package-private, so a test can press a screen's commands. */
public final class Access {
    public static CommandListener listener(final Displayable d) {
        return d.getCommandListener();
    }

    public static ItemCommandListener listener(final Item i) {
        return i.getItemCommandListener();
    }

    public static java.util.Vector commands(final Displayable d) {
        return d.getCommands();
    }
}
