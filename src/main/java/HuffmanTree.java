/**
 * One of the three Huffman codes of a deflate block (literal/length, distance, code length), as
 * DeflateEncoder uses it: it counts symbols, makes code lengths no longer than its maximum, turns
 * them into canonical codes, and sends its lengths in the run-length form of RFC 1951, 3.2.7.
 */
public final class HuffmanTree {
    int[] frequencies;
    byte[] lengths;
    /** One past the last symbol with a code, at least the minimum number of codes. */
    int maxCode;

    private final DeflateEncoder encoder;
    private final int minCodes;
    private final int maxLength;
    private short[] codes;

    public HuffmanTree(final DeflateEncoder encoder, final int elements, final int minCodes, final int maxLength) {
        this.encoder = encoder;
        this.minCodes = minCodes;
        this.maxLength = maxLength;
        frequencies = new int[elements];
        lengths = new byte[elements];
    }

    public final void reset() {
        for (int i = 0; i < frequencies.length; i++) {
            frequencies[i] = 0;
        }
    }

    /**
     * Makes the code lengths from the frequencies. Two symbols at least get a code. Where a code
     * would be longer than the maximum, the weights are halved and the tree is built again.
     */
    public final void build() {
        final int n = frequencies.length;
        final int[] weight = new int[2 * n];
        final int[] parent = new int[2 * n];
        int used = 0;
        maxCode = minCodes;

        for (int i = 0; i < n; i++) {
            weight[i] = frequencies[i];
            if (weight[i] > 0) used++;
        }

        for (int i = 0; used < 2; i++) {
            if (weight[i] == 0) {
                weight[i] = 1;
                used++;
            }
        }

        for (int i = 0; i < n; i++) {
            if (weight[i] > 0) maxCode = Math.max(maxCode, i + 1);
        }

        while (true) {
            // Joins the two lightest nodes without a parent until one is left.
            int nodes = n;

            for (int i = 0; i < 2 * n; i++) {
                parent[i] = -1;
            }

            while (true) {
                int a = -1;
                int b = -1;

                for (int i = 0; i < nodes; i++) {
                    if ((weight[i] == 0) || (parent[i] >= 0)) continue;

                    if ((a < 0) || (weight[i] < weight[a])) {
                        b = a;
                        a = i;
                    } else if ((b < 0) || (weight[i] < weight[b])) {
                        b = i;
                    }
                }

                if (b < 0) break;

                weight[nodes] = weight[a] + weight[b];
                parent[a] = nodes;
                parent[b] = nodes;
                nodes++;
            }

            lengths = new byte[n];
            int longest = 0;

            for (int i = 0; i < n; i++) {
                if (weight[i] == 0) continue;

                int depth = 0;
                for (int j = i; parent[j] >= 0; j = parent[j]) depth++;

                lengths[i] = (byte) depth;
                longest = Math.max(longest, depth);
            }

            if (longest <= maxLength) return;

            for (int i = 0; i < n; i++) {
                if (weight[i] > 0) weight[i] = (weight[i] >> 1) | 1;
            }
        }
    }

    /** Counts, in the code length tree, the symbols that send this tree's lengths. */
    public final void buildTree(final HuffmanTree bitLengthTree) {
        sendLengths(bitLengthTree, false);
    }

    /** Makes the canonical codes of the lengths, bit-reversed as deflate sends them. */
    public final void buildLengths() {
        // next[len + 1] first counts the codes of length len; then next[len] is the first code
        // of length len (RFC 1951, 3.2.2).
        final int[] next = new int[maxLength + 2];

        for (int i = 0; i < lengths.length; i++) {
            if (lengths[i] > 0) next[lengths[i] + 1]++;
        }

        for (int bits = 2; bits <= maxLength + 1; bits++) {
            next[bits] = (next[bits - 1] + next[bits]) << 1;
        }

        codes = new short[lengths.length];

        for (int i = 0; i < lengths.length; i++) {
            final int len = lengths[i];
            if (len > 0) codes[i] = DeflateEncoder.reverseBits(next[len]++ << (16 - len));
        }
    }

    /** The bits that the counted symbols take with these lengths. */
    public final int encodedSize() {
        int size = 0;

        for (int i = 0; i < frequencies.length; i++) {
            size += frequencies[i] * lengths[i];
        }

        return size;
    }

    /** Uses the given codes and lengths, such as the fixed ones. */
    public final void setCodes(final short[] codes, final byte[] lengths) {
        this.codes = codes;
        this.lengths = lengths;
    }

    public final void writeTree(final HuffmanTree bitLengthTree) {
        sendLengths(bitLengthTree, true);
    }

    public final void encode(final int symbol) {
        encoder.output.writeBits(codes[symbol], lengths[symbol]);
    }

    /**
     * Goes through the lengths up to maxCode in runs: code 16 repeats the previous length 3 to 6
     * times, 17 and 18 give 3 to 10 and 11 to 138 zeros. It counts the symbols in the code length
     * tree, or writes them with their extra bits.
     */
    private void sendLengths(final HuffmanTree bitLengthTree, final boolean write) {
        for (int i = 0; i < maxCode;) {
            final int len = lengths[i];
            int run = 1;

            while ((i + run < maxCode) && (lengths[i + run] == len)) run++;

            i += run;

            if (len != 0) {
                send(bitLengthTree, write, len, 0, 0);
                run--;
            }

            while (run >= 3) {
                final int n = Math.min(run, (len != 0) ? 6 : 138);

                if (len != 0) {
                    send(bitLengthTree, write, 16, n - 3, 2);
                } else if (n <= 10) {
                    send(bitLengthTree, write, 17, n - 3, 3);
                } else {
                    send(bitLengthTree, write, 18, n - 11, 7);
                }

                run -= n;
            }

            for (; run > 0; run--) {
                send(bitLengthTree, write, len, 0, 0);
            }
        }
    }

    private void send(final HuffmanTree bitLengthTree, final boolean write, final int symbol, final int extra, final int extraBits) {
        if (!write) {
            bitLengthTree.frequencies[symbol]++;
        } else {
            bitLengthTree.encode(symbol);
            if (extraBits > 0) encoder.output.writeBits(extra, extraBits);
        }
    }
}
