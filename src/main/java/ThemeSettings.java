import java.util.Enumeration;

import javax.microedition.lcdui.TextField;

public final class ThemeSettings extends ThemeElement
{

    public ThemeSettings(ThemeElement e)
	{
        Enumeration typeNames = e.getTypeNames();

        int i = e.getCount();
		i = i << 1;

        this.types = new int[i];
		this.digits = new int[i];
        this.maxLengths = new int[i];
        this.limits = new int[i];
        this.groups = new int[i];

		i = 0;
        while (typeNames.hasMoreElements())
		{
			String type = (String)typeNames.nextElement();

			int digits;
			int types;
			int maxLength;
			int limit;
			int groups;

			if (type.trim().equalsIgnoreCase("hex"))
			{
				types = 0;
                digits = 3;
                maxLength = 8;
                limit = TextField.UNEDITABLE;
                groups = -1;
			}
			else if (type.trim().equalsIgnoreCase("num"))
			{
				types = 1;
                digits = 4;
                maxLength = 4;
                limit = TextField.NUMERIC;
                groups = -1;
            }
			else if (type.trim().equalsIgnoreCase("music"))
			{
				types = 2;
                digits = 0;
                maxLength = 1000;
                limit = TextField.UNEDITABLE;
                groups = 0;
			}
			else if (type.trim().equalsIgnoreCase("img"))
			{
				types = 3;
                digits = 1;
                maxLength = 1000;
                limit = TextField.UNEDITABLE;
                groups = 1;
            }
			else if (type.trim().equalsIgnoreCase("img2"))
			{
				types = 4;
                digits = 2;
                maxLength = 1000;
                limit = TextField.UNEDITABLE;
                groups = 2;
			}
			else
			{
				types = -1;
                digits = -1;
                maxLength = 1000;
                limit = TextField.UNEDITABLE;
                groups = -1;
			}
			this.types[i] = types;
			this.digits[i] = digits;
            this.maxLengths[i] = maxLength;
            this.limits[i] = limit;
            this.groups[i] = groups;
			i++;
		}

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


	public final int getDigits(int i)
	{
		return digits[i];
	}


	public final int getMaxLengths(int i)
	{
        return maxLengths[i];
	}


	public final int getLimits(int i)
	{
        return limits[i];
    }


	public final int getGroups(int i)
	{
		return groups[i];
	}


	/*** attributes ***/


	private int[] types = new int[0];
	private int[] digits = new int[0];
    private int[] maxLengths = new int[0];
    private int[] limits = new int[0];
	private int[] groups = new int[0];

}
