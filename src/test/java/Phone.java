import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Access;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.cldc.file.FileSystem;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: ThemeBuilder started in MicroEmulator inside the test's JVM, with the phone's drives
 * C: and E: in a new temporary folder, and a user's presses on its screens.
 */
final class Phone {
    private static boolean emulatorReady;
    static File drives;
    static Display display;
    private static FileSystem fileSystem;

    /** Starts ThemeBuilder anew, as the phone does; returns the main menu. */
    static List start() throws Exception {
        if (!emulatorReady) {
            final EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent component = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay screen = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return component; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return screen; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            new Common(context);
            final J2SEDevice device = new J2SEDevice();
            device.init(context);
            DeviceFactory.setDevice(device);
            emulatorReady = true;
        }

        drives = Files.createTempDirectory("drives").toFile();
        new File(drives, "C:").mkdir();
        new File(drives, "E:").mkdir();
        final Map settings = new HashMap();
        settings.put("fsRoot", drives.getPath());
        fileSystem = new FileSystem();
        fileSystem.registerImplementation(settings);

        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        final ThemeBuilder midlet = new ThemeBuilder();
        display = Display.getDisplay(midlet);
        midlet.startApp();
        return (List) current();
    }

    /** A file on a drive, such as E:/pics/bg.png, with its folders made. */
    static File file(final String path, final byte[] data) throws IOException {
        final File f = new File(drives, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /** How many file connections the program holds open, as the emulator counts them. */
    static int openConnections() throws Exception {
        final Field impl = FileSystem.class.getDeclaredField("impl");
        impl.setAccessible(true);
        final Object connector = impl.get(fileSystem);
        final Field open = connector.getClass().getDeclaredField("openConnection");
        open.setAccessible(true);
        return ((java.util.List) open.get(connector)).size();
    }

    /** The screen shown once the events queued so far have run. */
    static Displayable current() throws InterruptedException {
        final Object done = new Object();

        synchronized (done) {
            display.callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            done.wait(5000);
        }

        return display.getCurrent();
    }

    /** Presses a command on the current screen; returns the screen it leads to. */
    static Displayable press(final Command c) throws InterruptedException {
        final Displayable d = current();
        Access.listener(d).commandAction(c, d);
        return current();
    }

    /** Selects the row of the current list that reads text. */
    static Displayable select(final String text) throws InterruptedException {
        final List list = (List) current();

        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(text)) {
                list.setSelectedIndex(i, true);
                return press(List.SELECT_COMMAND);
            }
        }

        throw new AssertionError("no row " + text + " in " + list.getTitle());
    }

    /** Presses an item's command on the current form. */
    static Displayable press(final int item, final Command c) throws InterruptedException {
        final Item i = ((Form) current()).get(item);
        Access.listener(i).commandAction(c, i);
        return current();
    }

    /** From the start: Create, the drive E:/, OK there, the theme's name, OK; returns the theme list. */
    static List openTheme(final String name) throws Exception {
        start();
        select("Create theme");
        select("E:/");
        press(ThemeBuilder.ok);
        ((TextBox) current()).setString(name);
        return (List) press(ThemeBuilder.ok);
    }
}
