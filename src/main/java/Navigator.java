/*
 * Drives theme editing: openTheme parses the theme descriptor, wraps each parsed element in
 * ThemeSettings and lists their localized names. Selecting a name builds a form with one
 * LimitedTextField per setting. Field commands open ValueEditor or FolderBrowser, which hand
 * values back through updateItem; Save copies field text into the element, and Create passes all
 * elements to ThemeExporter. The static methods act on the instance stored by the constructor, so
 * a Navigator must exist before they are called.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import javax.microedition.lcdui.List;

public final class Navigator implements CommandListener,
		ItemCommandListener
{

	/*** member functions ***/


	public Navigator(Display disp, Strings strings, String folder)
	{
		display = disp;
		localizer = strings;
		rootPath = folder;
		instance = this;

		backCommand = ThemeBuilder.back;
		createCommand = ThemeBuilder.create;
		saveCommand = ThemeBuilder.save;
        viewCommand = ThemeBuilder.view;
		paletteCommand = ThemeBuilder.palet;
        changeCommand = ThemeBuilder.change;

        list = new List("", List.IMPLICIT);
		list.addCommand(backCommand);
		list.addCommand(createCommand);
		list.setCommandListener(this);
		disp.setCurrent(list);

        new MainMenu(disp, strings);
	}


	private void loadThemes()
	{
		ThemeParser parser = new ThemeParser();

		// parse the xml file
		try
		{
			parser.load("/data/theme_descriptor.xml");
			parser.parse();
			themes = parser.getElements();

			// replace each element with a ThemeSettings instance to store and process values for controls
			int i;
			Enumeration elements;
			int size = this.themes.size();

			for (i=0; i<size; i++)
			{
				ThemeElement e = new ThemeSettings
					((ThemeElement)this.themes.elementAt(i));
				this.themes.setElementAt(e, i);
			}

            elements = this.themes.elements();
            // The first parsed element is not listed, so list position p maps to themes index p+1,
            // as commandAction assumes.
            elements.nextElement(); // skip the first element

			// append the theme names to the theme list, in place of those listed before
			list.deleteAll();
			while (elements.hasMoreElements())
			{
				ThemeElement e = (ThemeElement)elements.nextElement();
				list.append(localizer.get("_" + e.getName()), null);
			}
			display.setCurrent(list);
		}
		catch (Exception e)
		{
			// The alert stays until dismissed, and the theme list is shown after it.
			Alert alt = new Alert(localizer.get("error"), e.toString(), null,
                    AlertType.ERROR);
			alt.setTimeout(Alert.FOREVER);
			display.setCurrent(alt, list);
		}
	}


	/*** overriden member functions ***/


	public final void commandAction(Command c, Displayable d)
	{
		System.gc();

        // Back sits on both the list and the form, so the displayable decides its meaning: from
        // the form it returns to the list, from the list it calls FolderBrowser.goBack.
        if (d == form)
		{
            if (c == saveCommand)
            {
                ThemeElement e = (ThemeElement)themes.elementAt(index);

                // Form item i was built from setting i, so its text goes back to position i.
                int size = form.size();
                for (int i = 0; i < size; i++)
                {
                    LimitedTextField f = (LimitedTextField)form.get(i);
                    if (f.getString() != null
                            || !f.getString().equals(""))
                        e.setItem(i, f.getString());
                }
            }

            display.setCurrent(list);
		}
		else
		{
			if (c == createCommand)
				new ThemeExporter(display, localizer, themes, rootPath,
                                  themeName);

            if (c == backCommand)
            {
                FolderBrowser.goBack();
            }

            if (c == List.SELECT_COMMAND)
            {
                // The +1 skips the unlisted first element; index stays set so Save writes to the
                // same element.
                index = list.getSelectedIndex() + 1;

                ThemeSettings settings = ((ThemeSettings)themes.elementAt(index));

                Enumeration names = settings.getNames();
                Enumeration types = settings.getTypeNames();

                form = new Form(this.localizer.get("_" + settings.getName()));
                int l = 0;

                // l counts settings and ties each field to its ThemeSettings entries and to its
                // position in the form.
                while (names.hasMoreElements() && types.hasMoreElements())
                {
                    String n = (String)names.nextElement();
                    String t = (String)types.nextElement();

					String g = this.localizer.get("_" + n);
					if (g == null)
						g = n;

					LimitedTextField f = new LimitedTextField
						(g, "", settings.getMaxLengths(l),
                         settings.getConstraints(l), l,
                         settings.getGroups(l), settings.getKinds(l));

					int type = settings.getTypes(l);
					String value = "";

					// For types 2, 3, 4 and 0, a null or empty t or the type's own keyword leaves
					// the field empty with a view (palette for type 0) command; any other t
					// becomes the shown value with a change command.
					if (type == 2)
					{
						if (t == null || t.equals("")
                            || t.equalsIgnoreCase("music"))
                            f.addCommand(viewCommand);
                        else
                        {
                            value = t;
                            f.addCommand(changeCommand);
                        }
					}
					else if (type == 3)
					{
						if (t == null || t.equals("")
                            || t.equalsIgnoreCase("img"))
                            f.addCommand(viewCommand);
                        else
                        {
							value = t;
							f.addCommand(changeCommand);
						}
					}
					else if (type == 4)
					{
						if  (t == null || t.equals("")
                             || t.equalsIgnoreCase("img2"))
                            f.addCommand(viewCommand);
                        else
                        {
							value = t;
							f.addCommand(changeCommand);
						}
					}
					else if (type == 0)
					{
						if (t == null || t.equals("")
                            || t.equalsIgnoreCase("hex"))
							f.addCommand(paletteCommand);
                        else
                        {
							value = t;
							f.addCommand(changeCommand);
						}
					}
					else if (type == 1)
					{
						// Numeric fields get no command; t is shown unless it is empty or the
						// keyword num.
						if (t != null && !t.equals("")
                            && !t.equalsIgnoreCase("num"))
                            value = t;
                    }
					else
					{
						value = t;
					}

                    f.setString(value);
                    f.setItemCommandListener(this);
                    form.append(f);
                    l++;
                }

                form.addCommand(saveCommand);
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
            }
		}
	}


	/**
	 * Every item given this listener is a LimitedTextField, so the cast holds.
	 */
	public final void commandAction(Command c, Item i)
	{
		System.gc();
        LimitedTextField f = (LimitedTextField)i;

        if (c == changeCommand)
        {
            int kind = f.getKind();

            // Kinds come from ThemeSettings: 3 (hex) opens the value editor on the current text,
            // 0, 1 and 2 (music, img, img2) open FolderBrowser with that kind; kinds 4 and -1 do
            // nothing here.
            if (kind == 3)
			{
				new ValueEditor(display, localizer,
								  f.getIndex(), f.getString());
			}
			else if (kind == 1)
			{
				new FolderBrowser(display, localizer,
								  2, 1,
								  f.getIndex(), f.getString());
            }
			else if (kind == 2)
			{
				new FolderBrowser(display, localizer,
								  2, 2,
								  f.getIndex(), f.getString());
			}
			else if (kind == 0)
			{
				new FolderBrowser(display, localizer,
						  2, 0,
                                  f.getIndex(), f.getString());
            }
        }

        // View opens FolderBrowser on the field's group without a current value; palette opens
        // ValueEditor with only the field index.
        if (c == viewCommand)
		{
			new FolderBrowser(display, localizer,
					  2, f.getGroup(), f.getIndex());
		}

		if (c == paletteCommand)
		{
			new ValueEditor(display, f.getIndex());
		}
	}


	/*** static functions ***/


    public static void showThemeList()
	{
		instance.display.setCurrent(instance.list);
	}


    /**
     * An index of -1 only shows the form again; otherwise it is a field position in the current
     * form, which must already exist.
     */
    public static void updateItem(int index, String str)
	{
		Form f = instance.form;

		if (index != -1)
		{
			LimitedTextField t = (LimitedTextField)f.get(index);
			t.setString(str);
		}

		instance.display.setCurrent(f);
	}


	/**
	 * A null or empty name falls back to DefaultTheme; the descriptor is parsed afresh each time,
	 * replacing the elements and any values saved into them.
	 */
	public static void openTheme(String name)
	{
		if (name != null && !name.equals(""))
           instance.themeName = name;
        else
            instance.themeName = "DefaultTheme";

		instance.list.setTitle(instance.themeName);
		instance.loadThemes();
	}


	/*** attributes ***/


    private static Navigator instance;
	private Display display;
    private List list;
	private Form form;
    private Strings localizer;
	private Command backCommand;
	private Command createCommand;
    private Command saveCommand;
    private Command viewCommand;
	private Command paletteCommand;
    private Command changeCommand;
    private Vector themes;
	private String rootPath = "/";
	private String themeName = "default.nth";
	/**
	 * Position in themes of the theme in the form; 0 is the unlisted first element.
	 */
	private int index = 0;

}
