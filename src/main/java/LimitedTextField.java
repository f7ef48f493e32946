import javax.microedition.lcdui.TextField;

/**
 * Extended TextField
 */
public final class LimitedTextField extends TextField {
    /**
     * The field's place in its form and the group of files it is picked from, only stored here.
     */
    private int index = 0;
    private int group = 0;
    private int kind;

    /** Creates a new LimitedTextField with a specified kind */
    public LimitedTextField(final String label, final String text, final int maxSize, final int constraints, final int index, int group, final int kind) {
        super(label, text, maxSize, constraints);
        this.index = index;
        this.group = group;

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

    public final int getIndex() {
        return index;
    }

    public final int getGroup() {
        return group;
    }

    public final int getKind() {
        return kind;
    }
}
