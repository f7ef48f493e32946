import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Browses the phone's drives and folders over JSR-75. Mode 0, from the main menu, chooses the
 * folder that a theme is made in: OK opens Navigator there. Mode 2, from a section's form, picks a
 * file of a group (0 music, 1 img, 2 img2) for the field at index. In both, a folder can be created
 * and the selected entry renamed, deleted or its size shown.
 */
public final class FolderBrowser extends List implements CommandListener {
    /** The mode 0 browser, which goBack shows again. */
    private static FolderBrowser instance;

    private final Display display;
    private final Strings strings;
    private final int mode;
    private final int group;
    private final int index;
    /** "" for the drives, else a folder with a trailing '/', such as E:/themes/. */
    private String path = "";
    /** Each row's name; a folder's ends with '/', and ".." is the way up. */
    private Vector names = new Vector();
    /** Asks for the name of a new folder or the new name of the selected entry. */
    private TextBox prompt;
    private Command asked;

    public FolderBrowser(final Display display, final Strings strings, final int mode) {
        this(display, strings, mode, -1, -1, "");
    }

    public FolderBrowser(final Display display, final Strings strings, final int mode, final int group, final int index) {
        this(display, strings, mode, group, index, "");
    }

    /** Opens where the file at current lies. */
    public FolderBrowser(final Display display, final Strings strings, final int mode, final int group, final int index, final String current) {
        super("", IMPLICIT);
        this.display = display;
        this.strings = strings;
        this.mode = mode;
        this.group = group;
        this.index = index;

        if (mode == 0) {
            instance = this;
            addCommand(ThemeBuilder.ok);
            addCommand(ThemeBuilder.menu);
        } else {
            addCommand(ThemeBuilder.list);
        }

        addCommand(ThemeBuilder.back);
        addCommand(ThemeBuilder.crtfolder);
        addCommand(ThemeBuilder.rename);
        addCommand(ThemeBuilder.delete);
        addCommand(ThemeBuilder.info);
        setCommandListener(this);
        open(current.substring(0, current.lastIndexOf('/') + 1));
    }

    /** Shows the mode 0 browser again, listed anew. */
    public static void goBack() {
        instance.open(instance.path);
    }

    private void open(final String folder) {
        final Vector entries = new Vector();

        try {
            final Enumeration e;

            if (folder.length() == 0) {
                e = FileSystemRegistry.listRoots();
            } else {
                entries.addElement("..");
                final FileConnection fc = connect(folder);
                e = fc.list();
                fc.close();
            }

            // Folders first, then the files that this mode offers
            int folders = entries.size();

            while (e.hasMoreElements()) {
                final String name = (String) e.nextElement();

                if (name.endsWith("/")) {
                    entries.insertElementAt(name, folders++);
                } else if ((mode == 0) || (kindOf(name) == Math.min(group, 1))) {
                    entries.addElement(name);
                }
            }
        } catch (Exception ex) {
            fail(ex);
            return;
        }

        path = folder;
        names = entries;
        deleteAll();

        for (int i = 0; i < names.size(); i++) {
            final String name = (String) names.elementAt(i);
            append(name, iconOf(name));
        }

        setTitle((path.length() == 0) ? strings.get("ttlDrives") : path);
        display.setCurrent(this);
    }

    /** 0 for a tune, 1 for a picture, 2 for a theme, -1 for any other file. */
    private static int kindOf(final String name) {
        final String ext = " " + name.substring(name.lastIndexOf('.') + 1).toLowerCase() + " ";

        if (" mp3 mid midi wav amr aac m4a ".indexOf(ext) >= 0) return 0;
        if (" png jpg jpeg gif bmp ".indexOf(ext) >= 0) return 1;
        if (ext.equals(" nth ")) return 2;
        return -1;
    }

    private Image iconOf(final String name) {
        if (name.equals("..")) return ThemeBuilder.uproot;
        if (path.length() == 0) return ThemeBuilder.disk;
        if (name.endsWith("/")) return ThemeBuilder.folder;

        final int kind = kindOf(name);
        if (kind == 0) return ThemeBuilder.music;
        if (kind == 1) return ThemeBuilder.image;
        if (kind == 2) return ThemeBuilder.theme;
        return ThemeBuilder.file;
    }

    private FileConnection connect(final String name) throws IOException {
        return (FileConnection) Connector.open("file:///" + name);
    }

    /** Shows the error over the screen current when the alert's turn comes: the browser or its prompt. */
    private void fail(final Exception ex) {
        final Alert alert = new Alert(strings.get("error"), ex.toString(), null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }

    /** Up one folder, or from a drive to the drives. */
    private void up() {
        final String folder = path.substring(0, path.length() - 1);
        open(folder.substring(0, folder.lastIndexOf('/') + 1));
    }

    /** Leaves without a choice: to the main menu, or back to the section's form. */
    private void leave() {
        if (mode == 0) {
            ThemeBuilder.setMainMenu();
        } else {
            Navigator.updateItem(-1, null);
        }
    }

    public final void commandAction(final Command c, final Displayable d) {
        if (d == prompt) {
            answer(c);
            return;
        }

        final int row = getSelectedIndex();
        final String name = (row < 0) ? ".." : (String) names.elementAt(row);

        if (c == SELECT_COMMAND) {
            if (name.equals("..")) {
                up();
            } else if (name.endsWith("/")) {
                open(path + name);
            } else if (mode != 0) {
                Navigator.updateItem(index, path + name);
            }
        } else if (c == ThemeBuilder.back) {
            if (path.length() == 0) {
                leave();
            } else {
                up();
            }
        } else if ((c == ThemeBuilder.menu) || (c == ThemeBuilder.list)) {
            leave();
        } else if (c == ThemeBuilder.ok) {
            if (path.length() > 0) new Navigator(display, strings, path.substring(0, path.length() - 1));
        } else if (c == ThemeBuilder.crtfolder) {
            ask(c, "");
        } else if (name.equals("..")) {
            // rename, delete and info act on an entry, which the way up is not
        } else if (c == ThemeBuilder.rename) {
            ask(c, name.endsWith("/") ? name.substring(0, name.length() - 1) : name);
        } else if (c == ThemeBuilder.delete) {
            try {
                final FileConnection fc = connect(path + name);
                fc.delete();
                fc.close();
                open(path);
            } catch (Exception ex) {
                fail(ex);
            }
        } else if (c == ThemeBuilder.info) {
            try {
                final FileConnection fc = connect(path + name);
                final long size = fc.isDirectory() ? fc.directorySize(true) : fc.fileSize();
                fc.close();

                final Alert alert = new Alert(name, strings.get("txtSize") + " " + size, null, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);
            } catch (Exception ex) {
                fail(ex);
            }
        }
    }

    private void ask(final Command c, final String text) {
        asked = c;
        prompt = new TextBox(c.getLabel(), text, 64, TextField.ANY);
        prompt.addCommand(ThemeBuilder.ok);
        prompt.addCommand(ThemeBuilder.cancel);
        prompt.setCommandListener(this);
        display.setCurrent(prompt);
    }

    /** OK creates the folder or renames the entry; either way the folder is listed again. */
    private void answer(final Command c) {
        try {
            if (c == ThemeBuilder.ok) {
                // The selected row stays as it was while the prompt is shown.
                final FileConnection fc = connect(path + ((asked == ThemeBuilder.crtfolder) ? prompt.getString() + "/" : names.elementAt(getSelectedIndex())));

                if (asked == ThemeBuilder.crtfolder) {
                    fc.mkdir();
                } else {
                    fc.rename(prompt.getString());
                }

                fc.close();
            }

            open(path);
        } catch (Exception ex) {
            fail(ex);
        }
    }
}
