import java.util.Hashtable;

/**
 * The texts of one language, looked up by key.
 */
public final class Strings {
    private final Hashtable texts;

    public Strings(final Hashtable texts) {
        this.texts = texts;
    }

    /** Returns the text for a key, or null for an unknown key. */
    public final String get(final String key) {
        return (String) texts.get(key);
    }

    /** Returns the name after the last '/' of a path. */
    public static String toShortName(final String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
