/*
 * Adds per-setting editing metadata to a parsed theme element. The constructor reads each type
 * name of the source element and fills five parallel arrays with a type code, a kind code, a
 * maximum text length, a TextField constraint and a group. It then copies the element's name,
 * settings, codes and values. The getters return entry i of each array, which Navigator uses to
 * build and route its form fields.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.TextField;

public final class ThemeSettings extends ThemeElement
{

    public ThemeSettings(ThemeElement e)
	{
        Enumeration typeNames = e.getTypeNames();

        // The arrays get twice getCount slots, while the loop fills one slot per type name in
        // order.
        int i = e.getCount();
		i = i << 1;

        this.types = new int[i];
		this.kinds = new int[i];
        this.maxLengths = new int[i];
        this.constraints = new int[i];
        this.groups = new int[i];

		i = 0;
        while (typeNames.hasMoreElements())
		{
			String type = (String)typeNames.nextElement();

			int kind;
			int types;
			int maxLength;
			int constraint;
			int groups;

			// Names match trimmed and ignoring case: hex is an uneditable 8-character value, num a
			// 4-character numeric field, and music, img and img2 uneditable fields of up to 1000
			// characters in groups 0, 1 and 2.
			if (type.trim().equalsIgnoreCase("hex"))
			{
				types = 0;
                kind = 3;
                maxLength = 8;
                constraint = TextField.UNEDITABLE;
                groups = -1;
			}
			else if (type.trim().equalsIgnoreCase("num"))
			{
				types = 1;
                kind = 4;
                maxLength = 4;
                constraint = TextField.NUMERIC;
                groups = -1;
            }
			else if (type.trim().equalsIgnoreCase("music"))
			{
				types = 2;
                kind = 0;
                maxLength = 1000;
                constraint = TextField.UNEDITABLE;
                groups = 0;
			}
			else if (type.trim().equalsIgnoreCase("img"))
			{
				types = 3;
                kind = 1;
                maxLength = 1000;
                constraint = TextField.UNEDITABLE;
                groups = 1;
            }
			else if (type.trim().equalsIgnoreCase("img2"))
			{
				types = 4;
                kind = 2;
                maxLength = 1000;
                constraint = TextField.UNEDITABLE;
                groups = 2;
			}
			else
			{
				// Any other name gets -1 for type, kind and group, so Navigator gives its field no
				// command and shows its text as is.
				types = -1;
                kind = -1;
                maxLength = 1000;
                constraint = TextField.UNEDITABLE;
                groups = -1;
			}
			this.types[i] = types;
			this.kinds[i] = kind;
            this.maxLengths[i] = maxLength;
            this.constraints[i] = constraint;
            this.groups[i] = groups;
			i++;
		}

		// Copying the source data lets this object take the element's place in Navigator's themes
		// vector.
		setName(e.getName());
		setSettings(e.getSettings());
		setCodes(e.getCodes());
		setValues(e.getValues());
	}


	/*** data ***/


	public final int getTypes(int i)
	{
		return types[i];
	}


	public final int getKinds(int i)
	{
		return kinds[i];
	}


	public final int getMaxLengths(int i)
	{
        return maxLengths[i];
	}


	public final int getConstraints(int i)
	{
        return constraints[i];
    }


	public final int getGroups(int i)
	{
		return groups[i];
	}


	/*** attributes ***/


	private int[] types = new int[0];
	private int[] kinds = new int[0];
    private int[] maxLengths = new int[0];
    private int[] constraints = new int[0];
	private int[] groups = new int[0];

}
