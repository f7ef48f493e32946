/*
 * Sets up the application's main menu, help and about screens, along with the icons and commands
 * that other screens reuse. Icons load into static fields when the class initializes. startApp
 * then shrinks them on small screens, loads the localized strings, and builds every command and
 * screen from those strings before it shows the menu. commandAction routes the main menu's four
 * items and returns from the help and about forms to the menu. The constructor sets the static
 * instance, which lets setMainMenu bring the menu back from other screens.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import javax.microedition.lcdui.List;

public class ThemeBuilder extends MIDlet implements CommandListener {
    /**
     * Set by the constructor, and setMainMenu depends on it, so setMainMenu works only after the
     * MIDlet has been constructed.
     */
    private static ThemeBuilder instance = null;
    private Display display = null;

    // Forms
    private Form aboutForm;
    private Form helpForm;

    // Main window
    private List mainMenu;

    // Translations
    private Strings strings;

    // Commands
    public static Command ok, back, save, view, list,
                          menu, delete, crtfolder, rename, create, palet,
                          change, cancel, info, icons;
    
    // Icons
    public static Image file       = loadIcon("file.png");
    /**
     * These fields load during class initialization, before the constructor runs; loadIcon gives
     * null for any image it cannot create.
     */
    public static Image theme      = loadIcon("theme.png");
    public static Image disk       = loadIcon("disk.png");
    public static Image folder     = loadIcon("folder.png");
    public static Image music      = loadIcon("music.png");
    public static Image image      = loadIcon("image.png");
    public static Image up         = loadIcon("up.png");
    public static Image down       = loadIcon("down.png");
    public static Image sets       = loadIcon("sets.png");
    public static Image hlp        = loadIcon("help.png");
    public static Image abt        = loadIcon("about.png");
    public static Image exit       = loadIcon("exit.png");
    public static Image uproot     = loadIcon("uproot.png");

    // Constants
    public static final String img_folder     = "/images/";
    /**
     * Both folders are compile-time constants, so loadIcon can use img_folder while the icon
     * fields declared above it are still being initialized.
     */
    public static final String lang_folder    = "/lang/";

    public ThemeBuilder() {
        instance = this;
        display  = Display.getDisplay(this);
    }

    public void startApp() {
        // DeviceInfo is given the display and the MIDlet-Version attribute; only its width and
        // height are used here.
        final DeviceInfo device = new DeviceInfo(display, getAppProperty("MIDlet-Version"));
        int w = device.width;
        int h = device.height;

        // Convert to icon size
        if ((w <= 128) || (h <= 160)) {
            // A screen counts as small when it is at most 128 wide or at most 160 tall. A 176x220
            // screen keeps the loaded icons, while a 128x160 screen gets 16x16 icons and 6x4
            // arrows.
            file    = ZipWriter.toIconSize(file);
            theme   = ZipWriter.toIconSize(theme);
            disk    = ZipWriter.toIconSize(disk);
            folder  = ZipWriter.toIconSize(folder);
            music   = ZipWriter.toIconSize(music);
            image   = ZipWriter.toIconSize(image);
            up      = ZipWriter.scaleImage(up, 6, 4);
            down    = ZipWriter.scaleImage(down, 6, 4);
            sets    = ZipWriter.toIconSize(sets);
            hlp     = ZipWriter.toIconSize(hlp);
            abt     = ZipWriter.toIconSize(abt);
            exit    = ZipWriter.toIconSize(exit);
            uproot  = ZipWriter.toIconSize(uproot);
        }

        // Loading localization
        strings = new LanguageLoader(lang_folder).load();

        // Commands are created only here, after the strings load. ThemeExporter copies
        // ThemeBuilder.back, menu and create into its fields when it is constructed, so it must be
        // built after startApp.
        ok        = new Command(strings.get("cmdOK"), Command.OK, 1);
        back      = new Command(strings.get("cmdBack"), Command.BACK, 1);
        save      = new Command(strings.get("cmdSave"), Command.SCREEN, 1);
        view      = new Command(strings.get("cmdView"), Command.ITEM, 1);
        list      = new Command(strings.get("cmdList"), Command.BACK, 1);
        menu      = new Command(strings.get("cmdMenu"), Command.SCREEN, 1);
        delete    = new Command(strings.get("cmdDelete"), Command.SCREEN, 1);
        crtfolder = new Command(strings.get("cmdCreateFolder"), Command.SCREEN, 1);
        rename    = new Command(strings.get("cmdRename"), Command.SCREEN, 1);
        create    = new Command(strings.get("cmdCreate"), Command.OK, 1);
        palet     = new Command(strings.get("cmdPalet"), Command.ITEM, 1);
        change    = new Command(strings.get("cmdChange"), Command.SCREEN, 1);
        cancel    = new Command(strings.get("cmdCancel"), Command.CANCEL, 1);
        info      = new Command(strings.get("cmdInfo"), Command.SCREEN, 1);
        icons     = new Command(strings.get("cmdIcons"), Command.SCREEN, 1);
        
        // Creating menu (implicit list)
        mainMenu = new List(strings.get("ttlMainMenu"), List.IMPLICIT);
        // The order of the appends below fixes the indices that commandAction checks.
        mainMenu.setTicker(new Ticker(strings.get("ticker")));
        mainMenu.append(strings.get("lstCreate"), file);
        mainMenu.append(strings.get("lstHelp"), hlp);
        mainMenu.append(strings.get("lstAbout"), abt);
        mainMenu.append(strings.get("lstExit"), exit);
        mainMenu.setCommandListener(this);

        // The about and help forms each carry only back, and commandAction treats any command on
        // them as a return to the menu.
        aboutForm = new Form(strings.get("ttlAbout"));
        aboutForm.setTicker(new Ticker(strings.get("ticker")));
        aboutForm.append(strings.get("txtAbout") + "\n\n\u00a9 Sample Studio, 2010");
        aboutForm.addCommand(back);
        aboutForm.setCommandListener(this);

        helpForm = new Form(strings.get("ttlHelp"));
        helpForm.setTicker(new Ticker(strings.get("ticker")));
        helpForm.append(strings.get("txtHelp1"));
        helpForm.append(strings.get("txtHelp2"));
        helpForm.append(strings.get("txtHelp3"));
        helpForm.append(strings.get("txtHelp4"));
        helpForm.append(strings.get("txtHelp5"));
        helpForm.append(strings.get("txtHelp6"));
        helpForm.addCommand(back);
        helpForm.setCommandListener(this);

        // Show menu
        showMainMenu();
    }

    public void pauseApp() { }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * A static entry point for other screens; it goes through the instance saved by the
     * constructor.
     */
    public static void setMainMenu() {
        instance.showMainMenu();
    }

    private void showMainMenu() {
        // Asks the VM to collect garbage, so objects from screens just left can be reclaimed
        // before the menu shows.
        System.gc();
        display.setCurrent(mainMenu);
    }

    public void commandAction(Command c, Displayable d) {
        if (d == mainMenu) {
            // The list is implicit, so picking an item fires its select command here. The index
            // follows the append order: 0 create, 1 help, 2 about, 3 exit.
            int s = mainMenu.getSelectedIndex();

            // Item 0 builds a new FolderBrowser from the display, the strings and 0, and keeps no
            // reference to it.
            if (s == 0) new FolderBrowser(display, strings, 0);
            if (s == 1) display.setCurrent(helpForm);
            if (s == 2) about();
            if (s == 3) destroyApp(true);
        }

        // Any command on either form, which in practice is back, leads to the menu.
        if ((d == aboutForm) || (d == helpForm)) {
            display.setCurrent(mainMenu);
        }
    }

    public void menu() {
        display.setCurrent(mainMenu);
    }

    public void about() {
        display.setCurrent(aboutForm);
    }

    /**
     * Returns null when Image.createImage throws, for example when img_folder + name names no
     * resource, and the caller gets no error.
     */
    private static Image loadIcon(final String name) {
        Image loaded = null;

        try {
            loaded = Image.createImage(img_folder + name);
        } catch (Exception ex) {
        }

        return loaded;
    }
}
