import java.util.Calendar;
import java.util.Date;

/**
 * One file in a zip archive, as ZipOutputStream writes it: its name, sizes, CRC, method (0 stored,
 * 8 deflated), DOS date and time, and where its local header starts.
 */
public final class ZipEntry {
    final String name;
    long size;
    long compressedSize;
    long crc;
    int method;
    int dosTime;
    int offset;

    public ZipEntry(final String name) {
        this.name = name;
    }

    public final void setSize(final long size) {
        this.size = size;
    }

    public final void setCrc(final long crc) {
        this.crc = crc;
    }

    public final void setMethod(final int method) {
        this.method = method;
    }

    /** Takes the time in milliseconds and keeps it as the local DOS date (high half) and time. */
    public final void setTime(final long time) {
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        dosTime = ((c.get(Calendar.YEAR) - 1980) << 25) | ((c.get(Calendar.MONTH) + 1) << 21)
                | (c.get(Calendar.DAY_OF_MONTH) << 16) | (c.get(Calendar.HOUR_OF_DAY) << 11)
                | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) >> 1);
    }
}
