/*
 * Builds a theme archive at folder/themeName.nth once the user picks the create command. For each
 * element after the first, it keeps the attributes that hold real values. It copies each file
 * named by an E:/ or C:/ path into the archive once, and writes the attribute as the file's short
 * name, or as a numeric alias when that name has characters other than ASCII letters, digits, '_',
 * '.' and '-'. seenPaths, the alias pairs and aliasCounter carry this bookkeeping from one element
 * to the next. The XML gathered on the way goes in last as theme_descriptor.xml, and the archive
 * is closed on success and on failure.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Writes the theme elements into a .nth archive
 */
public final class ThemeExporter extends Form implements CommandListener {
	/**
	 * Copied from ThemeBuilder's static commands when this object is built, so
	 * ThemeBuilder.startApp must already have created them; commandAction compares commands
	 * against these fields by identity.
	 */
	private Command backCommand   = ThemeBuilder.back;
	private Command menuCommand   = ThemeBuilder.menu;
        private Command createCommand = ThemeBuilder.create;
	private Display display;
        private Gauge progressGauge;
	
	private Strings strings;
        private String folderPath;
        private String themeName;
        /**
         * ThemeElement list from the caller; the export loop starts at index 1, so element 0 is
         * never written.
         */
        private Vector entries;
        /**
         * Every source path packed so far, compared ignoring case, so a file referenced twice is
         * copied only once.
         */
        private Vector seenPaths = new Vector();
        /**
         * A flat list of pairs: each even slot holds an original path and the next odd slot holds
         * its alias, such as the path followed by "0.png".
         */
        private Vector aliases = new Vector();
        /**
         * The next number handed out as an alias; findAlias also advances it when it finds no
         * match.
         */
        private int aliasCounter = 0;

        /**
         * The form title and the archive path are both lastFolder/themeName.nth. The constructor
         * shows the form at once.
         */
        public ThemeExporter(final Display display, final Strings strings, final Vector elems, final String lastFolder, final String themeName) {
            super(lastFolder + "/" + themeName + ".nth");
            
            this.display = display;
            this.strings = strings;
            this.folderPath = lastFolder;
            this.themeName = themeName;
            entries = elems;

            // A non-interactive gauge that starts at 0 of 1; the export later resets its maximum
            // from the element count.
            append(progressGauge = new Gauge(strings.get("waitCreate"), false, 1, 0));

            addCommand(createCommand);
            addCommand(menuCommand);
            addCommand(backCommand);
            setCommandListener(this);
            // The form takes over the screen as soon as it is constructed.
            display.setCurrent(this);
        }

        /**
         * Returns true when path is already recorded, ignoring case, and the caller then skips
         * copying the file. Otherwise it records path, also checks the alias originals when the
         * short name is unsafe, and returns false.
         */
        private boolean registerPath(final String path) {
            for (int i = seenPaths.size() - 1; i >= 0; i--) {
                if (( (String) seenPaths.elementAt(i) ).equalsIgnoreCase(path)) return true;
            }

            seenPaths.addElement(path);

            if (!isSafeName(Strings.toShortName(path))) {
                for (int i = 0, n = aliases.size(); i < n; i += 2) {
                    if ( ( (String)aliases.elementAt(i)).equalsIgnoreCase(path)) return true;
                    aliases.elementAt(i + 1);
                }
            }

            return false;
        }

        /**
         * Accepts a name only when every character's first byte in the platform encoding is an
         * ASCII letter, a digit, '_', '.' or '-'. For example, "bg_1.png" passes, "bg 1.png" fails
         * on its space, and an empty name passes.
         */
        private static boolean isSafeName(String name) {
            int len = name.length();

            byte underscore = "_".getBytes()[0];
            byte dot = ".".getBytes()[0];
            byte dash = "-".getBytes()[0];

            for (int i = 0; i < len; i++) {
                // Only the first byte is tested, so a character that encodes to several bytes is
                // judged by its lead byte alone.
                byte ch = name.substring(i, i + 1).getBytes()[0];

                if ((ch != underscore)
                    && (ch != dot)
                    && (ch != dash)
                    && ((ch <= 64) || (ch >= 91))
                    && ((ch <= 96) || (ch >= 123))
                    && ((ch <= 47) || (ch >= 58)))
                {
                    return false;
                }
            }
            
            return true;
        }

        /**
         * Walks aliases two entries at a time and returns the alias of the first original that
         * equals name, case-sensitively. With no match it returns the current counter as text,
         * such as "5", and advances the counter.
         */
        private String findAlias(String name) {
            for (Enumeration e = aliases.elements(); e.hasMoreElements();) {
                String original = (String)e.nextElement();
                String alias = (String)e.nextElement();

                if (original.equals(name)) return alias;
            }

            return "" + aliasCounter++;
        }

        /** The text with XML's own characters written as entities, to stand inside quotes. */
        private static String escape(String text) {
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < text.length(); i++) {
                // Each of &, <, > and " maps to the entity at the same index, so a&"b" becomes
                // a&amp;&quot;b&quot;.
                int k = "&<>\"".indexOf(text.charAt(i));
                sb.append((k < 0) ? text.substring(i, i + 1) : new String[] {"&amp;", "&lt;", "&gt;", "&quot;"}[k]);
            }

            return sb.toString();
        }
	
	/** Control command action */
	public final void commandAction(Command command, Displayable displayable) {
		// All three commands are removed first so that none can fire while the archive is being
		// written; the finished or failed export puts commands back.
		if (command == createCommand) {
                    removeCommand(createCommand);
                    removeCommand(menuCommand);
                    removeCommand(backCommand);

                    // Preparing files
                    ZipWriter zw = new ZipWriter(folderPath + "/" + themeName + ".nth");
                    try {
                        // createArchive replaces any file that already exists at this path.
                        zw.createArchive();
                        // Loading files from list
                        String xml = "<?xml version=\"1.0\"?>\n<theme name=\"" + escape(themeName) + "\" version=\"2.0\">\n";
                        int ec = entries.size();
                        int atc = 0;
                        String value;

                        // The gauge shows progress from 1 to ec-1 as elements are handled; with 10
                        // elements it counts up to 9.
                        progressGauge.setMaxValue(ec-1);

                        for (int i = 1; i < ec; i++) {
                            progressGauge.setValue(i);
                            ThemeElement el = (ThemeElement) entries.elementAt(i);
                            int ac = el.attributeCount();
                            String attr = "";

                            for (int j = 0; j < ac; j++) {
                                String an = el.attributeName(j);
                                value = el.attributeValue(j);

                                // Skips null values, empty values and the placeholders hex, img,
                                // img2, music and num, compared ignoring case; a skipped attribute
                                // adds nothing to atc.
                                if ((value != null) && (!value.equals("")) && (!value.equalsIgnoreCase("hex")) &&
                                    (!value.equalsIgnoreCase("img")) && (!value.equalsIgnoreCase("img2")) &&
                                    (!value.equalsIgnoreCase("music")) && (!value.equalsIgnoreCase("num")))
                                {
                                    // Only values starting with E:/ or C:/, in either case, are
                                    // taken as files to pack; any other value is written as it is.
                                    if (value.toUpperCase().startsWith("E:/") || value.toUpperCase().startsWith("C:/")) {
                                        // Keeps the full original path for opening the file,
                                        // because value may be replaced by its alias below.
                                        String path = value;

                                        if (!registerPath(value)) {
                                            // A short name with unsafe characters is replaced by
                                            // the counter plus the original extension. For
                                            // example, the fourth alias of "Фон.png" becomes
                                            // "3.png"; a short name without a dot gets the
                                            // counter alone.
                                            if (!isSafeName(Strings.toShortName(value))) {
                                                aliases.addElement(value);
                                                int dot = value.lastIndexOf('.');
                                                value = aliasCounter++ + ((dot < value.lastIndexOf('/')) ? "" : value.substring(dot,
                                                value.length())); // +ext
                                                aliases.addElement(value);
                                            }

                                            FileConnection fc = (FileConnection) Connector.open("file:///" + path);
                                            byte[] buf;
                                            try {
                                                // The whole file is held in memory at once, in a
                                                // buffer sized from fileSize.
                                                buf = new byte[(int) fc.fileSize()];
                                                InputStream is = fc.openInputStream();
                                                try {
                                                    // read() may return fewer bytes than requested
                                                    int off = 0;
                                                    while (off < buf.length) {
                                                        int read = is.read(buf, off, buf.length - off);
                                                        if (read < 0) break;
                                                        off += read;
                                                    }
                                                } finally {
                                                    is.close();
                                                }
                                            } finally {
                                                // The connection is closed after its input stream,
                                                // including when reading throws.
                                                fc.close();
                                            }
                                            // Asks for garbage collection before the buffer is
                                            // copied into the archive, since several whole files
                                            // may pass through memory.
                                            System.gc();
                                            // Stored under the short name of value, which by now
                                            // is the alias if one was made (such as 3.png), or
                                            // otherwise the original short name.
                                            zw.addFile(buf, Strings.toShortName(value));
                                            // Each packed path is listed on the form below the
                                            // gauge.
                                            append(path + "\n");
                                        }
                                        
                                        // For a repeated path, value is still the full original,
                                        // so an unsafe short name is looked up in aliases. An
                                        // aliased value such as 3.png is safe and simply keeps its
                                        // short name.
                                        if (!isSafeName(Strings.toShortName(value))) {
                                            value = findAlias(value);
                                        } else {
                                            value = Strings.toShortName(value);
                                        }
                                     }

                                     // Each kept attribute becomes two spaces, then name="escaped
                                     // value".
                                     attr = attr + "  " + an + "=\"" + escape(value) + "\"";
                                     atc++;
                                    }
                            }

                            // An element is written only when it has at least one kept attribute,
                            // and a menu_item or colors element needs at least two. atc is reset
                            // in both branches, so the count always belongs to the current
                            // element.
                            if ((atc != 0) &&
                                ((!el.tagName().equalsIgnoreCase("menu_item") && !el.tagName().equalsIgnoreCase("colors")) ||
                                 (atc != 1)))
                            {
                                // The tag name goes in unescaped; only attribute values were
                                // escaped.
                                xml = xml + "<" + el.tagName() + attr + "/>\n";
                                atc = 0;
                            } else {
                                atc = 0;
                            }
                        }

                        xml = xml+"</theme>";
                        // The descriptor goes in last, after all of its files, encoded by getBytes
                        // with the platform default charset.
                        zw.addFile(xml.getBytes(), "theme_descriptor.xml");
                        zw.closeArchive();

                        progressGauge.setLabel(strings.get("cmdOK"));
                        addCommand(menuCommand);
                        addCommand(backCommand);
                    } catch (Throwable t) {
                        try {
                            zw.closeArchive();
                        } catch (IOException e) {
                        }
                        progressGauge.setLabel(strings.get("error"));
                        Alert alrt = new Alert(strings.get("Error"), t.toString(), null, AlertType.ERROR);
                        alrt.setTimeout(Alert.FOREVER);
                        // The alert stays until dismissed, and the display then returns to this
                        // form.
                        display.setCurrent(alrt, this);
                        addCommand(menuCommand);
                    }
		}

		// Back and menu are handled only outside the create branch, because each check compares
		// against a single field.
		if (command == backCommand) Navigator.showThemeList();
		if (command == menuCommand) ThemeBuilder.setMainMenu();
	}
}
