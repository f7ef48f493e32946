import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes a zip archive entry by entry. A stored entry (method 0) is written as it comes, with the
 * size and CRC set on it in its local header. A deflated entry is gathered, then compressed through
 * DeflateEncoder at closeEntry, and its header carries the sizes and CRC worked out then. finish
 * writes the central directory.
 */
public final class ZipOutputStream {
    private static final int WINDOW = 32768;

    private final OutputStream out;
    private final Vector entries = new Vector();
    private ZipEntry entry;
    private ByteArrayOutputStream pending;
    private int level = 6;
    private int written;

    public ZipOutputStream(final OutputStream out) {
        this.out = out;
    }

    /** 0 finds no repeated strings; each level above looks at 32 more earlier places per byte. */
    public final void setLevel(final int level) {
        this.level = level;
    }

    public final void putNextEntry(final ZipEntry e) throws IOException {
        closeEntry();
        entry = e;
        e.offset = written;

        if (e.method == 0) {
            e.compressedSize = e.size;
            writeHeader(0x04034B50, e);
        } else {
            pending = new ByteArrayOutputStream();
        }
    }

    public final void write(final byte[] data) throws IOException {
        if (pending != null) {
            pending.write(data, 0, data.length);
        } else {
            writeBytes(data);
        }
    }

    public final void closeEntry() throws IOException {
        if (entry == null) return;

        if (pending != null) {
            final byte[] data = pending.toByteArray();
            pending = null;

            final CrcCalculator crc = new CrcCalculator();
            crc.update(data);
            entry.crc = crc.getValue();
            entry.size = data.length;

            final byte[] packed = deflate(data);
            entry.compressedSize = packed.length;
            writeHeader(0x04034B50, entry);
            writeBytes(packed);
        }

        entries.addElement(entry);
        entry = null;
    }

    public final void finish() throws IOException {
        closeEntry();
        final int start = written;

        for (int i = 0; i < entries.size(); i++) {
            writeHeader(0x02014B50, (ZipEntry) entries.elementAt(i));
        }

        final int size = written - start;
        writeInt(0x06054B50, 4);
        writeInt(0, 4);
        writeInt(entries.size(), 2);
        writeInt(entries.size(), 2);
        writeInt(size, 4);
        writeInt(start, 4);
        writeInt(0, 2);
    }

    public final void close() throws IOException {
        out.close();
    }

    /** A local header, or with the central signature the entry's central directory record. */
    private void writeHeader(final int signature, final ZipEntry e) throws IOException {
        final boolean central = (signature == 0x02014B50);
        final byte[] name = e.name.getBytes("UTF-8");

        writeInt(signature, 4);
        if (central) writeInt(20, 2);
        writeInt(20, 2);
        writeInt(0x0800, 2); // names in UTF-8
        writeInt(e.method, 2);
        writeInt(e.dosTime, 4);
        writeInt((int) e.crc, 4);
        writeInt((int) e.compressedSize, 4);
        writeInt((int) e.size, 4);
        writeInt(name.length, 2);
        writeInt(0, 2);

        if (central) {
            writeInt(0, 4); // comment length, disk number
            writeInt(0, 2); // internal attributes
            writeInt(0, 4); // external attributes
            writeInt(e.offset, 4);
        }

        writeBytes(name);
    }

    private void writeInt(final int value, final int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xFF);
        }

        written += bytes;
    }

    private void writeBytes(final byte[] data) throws IOException {
        out.write(data);
        written += data.length;
    }

    /**
     * Deflates data: a string of 3 to 258 bytes seen up to 32767 bytes before is a match, any
     * other byte a literal. A block is flushed when the encoder is full and at the end, with its
     * bytes at hand unless they are more than a stored block holds.
     */
    private byte[] deflate(final byte[] data) {
        final BitWriter bits = new BitWriter();
        final DeflateEncoder encoder = new DeflateEncoder(bits);
        final int[] head = new int[WINDOW];
        final int[] previous = new int[WINDOW];
        int start = 0;
        int pos = 0;

        for (int i = 0; i < WINDOW; i++) {
            head[i] = -1;
        }

        do {
            int length = 0;
            int distance = 0;

            if (pos + 3 <= data.length) {
                int candidate = insert(data, pos, head, previous);

                for (int chain = level * 32; (candidate >= 0) && (pos - candidate < WINDOW) && (chain > 0); chain--) {
                    int n = 0;
                    while ((n < 258) && (pos + n < data.length) && (data[candidate + n] == data[pos + n])) n++;

                    if (n > length) {
                        length = n;
                        distance = pos - candidate;
                    }

                    candidate = previous[candidate % WINDOW];
                }
            }

            if (length >= 3) {
                encoder.addMatch(distance, length);

                for (int i = pos + 1; (i < pos + length) && (i + 3 <= data.length); i++) {
                    insert(data, i, head, previous);
                }

                pos += length;
            } else if (pos < data.length) {
                encoder.addLiteral(data[pos++] & 0xFF);
            }

            if (encoder.isFull() || (pos == data.length)) {
                final int stored = pos - start;
                encoder.flushBlock(data, (stored <= 0xFFFF) ? start : -1, stored, pos == data.length);
                start = pos;
            }
        } while (pos < data.length);

        bits.alignToByte();
        return bits.toByteArray();
    }

    /** Records pos as the newest place of its first three bytes; returns the one before it. */
    private static int insert(final byte[] data, final int pos, final int[] head, final int[] previous) {
        final int hash = (((data[pos] & 0xFF) << 10) ^ ((data[pos + 1] & 0xFF) << 5) ^ (data[pos + 2] & 0xFF)) % WINDOW;
        final int before = head[hash];
        head[hash] = pos;
        previous[pos % WINDOW] = before;
        return before;
    }
}
