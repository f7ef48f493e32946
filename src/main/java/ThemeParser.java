import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the theme descriptor into ThemeElements, one per element in document order. It reads what
 * the descriptor holds: tags with double-quoted attributes; the declaration, end tags and text
 * between tags are passed over.
 */
public final class ThemeParser {
    private String text = "";
    private Vector elements = new Vector();

    public final void load(final String resource) throws IOException {
        final InputStream in = getClass().getResourceAsStream(resource);
        if (in == null) throw new IOException("No resource " + resource);
        text = LanguageLoader.readText(in);
    }

    public final void parse() {
        elements = new Vector();

        for (int start = text.indexOf('<'); start >= 0; start = text.indexOf('<', start + 1)) {
            final String tag = text.substring(start + 1, text.indexOf('>', start));
            if ("?!/".indexOf(tag.charAt(0)) >= 0) continue;

            final ThemeElement e = new ThemeElement();
            int i = 0;
            while ((i < tag.length()) && (" \t\r\n/".indexOf(tag.charAt(i)) < 0)) i++;
            e.setName(tag.substring(0, i));

            for (int eq = tag.indexOf('=', i); eq > 0; eq = tag.indexOf('=', i)) {
                final int open = tag.indexOf('"', eq);
                final int close = tag.indexOf('"', open + 1);
                final String value = tag.substring(open + 1, close);

                e.getSettings().addElement(tag.substring(i, eq).trim());
                e.getCodes().addElement(value);
                e.getValues().addElement(value);
                i = close + 1;
            }

            elements.addElement(e);
        }
    }

    public final Vector getElements() {
        return elements;
    }
}
