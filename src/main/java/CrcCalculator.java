/**
 * The CRC-32 that zip stores for each entry (reflected polynomial 0xEDB88320).
 */
public final class CrcCalculator {
    /**
     * Each entry is its index byte run through eight shift-and-xor rounds, so update handles a
     * whole byte per lookup.
     */
    private static final int[] table = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;

            for (int k = 0; k < 8; k++) {
                c = ((c & 1) != 0) ? (0xEDB88320 ^ (c >>> 1)) : (c >>> 1);
            }

            table[n] = c;
        }
    }

    /**
     * Starts with all bits set and sums every update call.
     */
    private int crc = 0xFFFFFFFF;

    public final void update(final byte[] data) {
        int c = crc;

        for (int i = 0; i < data.length; i++) {
            c = table[(c ^ data[i]) & 0xFF] ^ (c >>> 8);
        }

        crc = c;
    }

    public final long getValue() {
        // Inverts and masks to 32 bits, giving a non-negative long.
        return ~crc & 0xFFFFFFFFL;
    }
}
