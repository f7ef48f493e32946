import javax.microedition.lcdui.TextField;

/**
 * Extended TextField
 */
public final class LimitedTextField extends TextField {
    /**
     * Bounds that are only stored here; this class never applies them to the text.
     */
    private int minimum = 0;
    private int maximum = 0;
    private int kind;

    /** Creates a new LimitedTextField with a specified kind */
    public LimitedTextField(final String label, final String text, final int maxSize, final int constraints, final int minimum, int maximum, final int kind) {
        super(label, text, maxSize, constraints);
        this.minimum = minimum;
        this.maximum = maximum;

        switch (kind) {
            case -1 : 
            case 0 : 
            case 1 : 
            case 2 : 
            case 3 : 
            case 4 : this.kind = kind; break;
            default : throw new IllegalArgumentException("Illegal type of field");
        }
    }

    public final int getMinimum() {
        return minimum;
    }

    public final int getMaximum() {
        return maximum;
    }

    public final int getKind() {
        return kind;
    }
}
