import java.util.Enumeration;
import java.util.Vector;

/**
 * One element of the theme descriptor: its tag name, its attributes' names (settings) and values.
 * A value starts as the descriptor gives it, a type keyword such as hex or img or a fixed value,
 * and codes keeps those first values; setItem changes the value.
 */
public class ThemeElement {
    private String name = "";
    private Vector settings = new Vector();
    private Vector codes = new Vector();
    private Vector values = new Vector();

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final Vector getSettings() {
        return settings;
    }

    public final void setSettings(final Vector settings) {
        this.settings = settings;
    }

    public final Vector getCodes() {
        return codes;
    }

    public final void setCodes(final Vector codes) {
        this.codes = codes;
    }

    public final Vector getValues() {
        return values;
    }

    public final void setValues(final Vector values) {
        this.values = values;
    }

    /** The attributes' names. */
    public final Enumeration getNames() {
        return settings.elements();
    }

    /** The attributes' values: a type keyword until a value is set. */
    public final Enumeration getTypeNames() {
        return values.elements();
    }

    public final int getCount() {
        return settings.size();
    }

    public final void setItem(final int index, final String value) {
        values.setElementAt(value, index);
    }

    public final int attributeCount() {
        return settings.size();
    }

    public final String attributeName(final int index) {
        return (String) settings.elementAt(index);
    }

    public final String attributeValue(final int index) {
        return (String) values.elementAt(index);
    }

    public final String tagName() {
        return name;
    }
}
