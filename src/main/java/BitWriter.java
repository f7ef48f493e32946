import java.io.ByteArrayOutputStream;

/**
 * Collects the bits of a deflate stream into bytes, least significant bit first, as RFC 1951
 * packs them.
 */
public final class BitWriter extends ByteArrayOutputStream {
    private int bits;
    private int count;

    /** Writes the low n bits of value (n at most 16). */
    public final void writeBits(final int value, final int n) {
        bits |= (value & ((1 << n) - 1)) << count;
        count += n;

        while (count >= 8) {
            write(bits & 0xFF);
            bits >>>= 8;
            count -= 8;
        }
    }

    /** Pads the last byte with zero bits. */
    public final void alignToByte() {
        if (count > 0) write(bits & 0xFF);
        bits = 0;
        count = 0;
    }

    public final void writeShort(final int value) {
        writeBits(value, 16);
    }

    /** Writes bytes as they are; the stream must be aligned to a byte. */
    public final void writeBytes(final byte[] data, final int offset, final int length) {
        write(data, offset, length);
    }
}
