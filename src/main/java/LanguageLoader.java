import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Loads the texts of the phone's language from a resource folder: the file named by the first two
 * letters of microedition.locale, such as en.txt, or en.txt where that language is not shipped.
 * Each line of a file is key=value, in UTF-8.
 */
public final class LanguageLoader {
    private final String folder;

    public LanguageLoader(final String folder) {
        this.folder = folder;
    }

    public final Strings load() {
        final String locale = System.getProperty("microedition.locale");
        InputStream in = null;

        if ((locale != null) && (locale.length() >= 2)) {
            in = getClass().getResourceAsStream(folder + locale.substring(0, 2).toLowerCase() + ".txt");
        }

        if (in == null) {
            in = getClass().getResourceAsStream(folder + "en.txt");
        }

        final Hashtable texts = new Hashtable();

        try {
            final String text = readText(in);

            for (int start = 0; start < text.length();) {
                int end = text.indexOf('\n', start);
                if (end < 0) end = text.length();

                final String line = text.substring(start, end);
                final int eq = line.indexOf('=');
                if (eq > 0) texts.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());

                start = end + 1;
            }
        } catch (IOException ex) {
        }

        return new Strings(texts);
    }

    /** Reads a UTF-8 stream to its end and closes it. */
    static String readText(final InputStream in) throws IOException {
        final Reader reader = new InputStreamReader(in, "UTF-8");
        final StringBuffer text = new StringBuffer();

        for (int c = reader.read(); c >= 0; c = reader.read()) {
            text.append((char) c);
        }

        reader.close();
        return text.toString();
    }
}
