/**
 * Buffers deflate symbols and writes them out as compressed blocks through a BitWriter. addLiteral
 * and addMatch store each symbol and count its codes in the literal and distance trees; once
 * either returns true, flushBlock must run before the next add. flushBlock builds Huffman trees
 * from the counts and compares the bit cost of dynamic and fixed codes, and of a stored copy when
 * the caller supplies the raw bytes. It writes the smallest of these blocks and then resets every
 * count for the next block.
 */
public final class DeflateEncoder
{
    // order in which the bit length code lengths are written
    private static final int[] bitLengthOrder = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

    public DeflateEncoder(BitWriter o)
    {
        output = o;

        literalTree = new HuffmanTree(this, 286, 257, 15);
        distanceTree = new HuffmanTree(this, 30, 1, 15);
        bitLengthTree = new HuffmanTree(this, 19, 4, 7);

        distances = new short[16384];
        literals = new byte[16384];
    }

    public final void reset()
    {
        symbolCount = 0;
        extraBits = 0;

        literalTree.reset();
        distanceTree.reset();
        bitLengthTree.reset();
    }

    /**
     * Maps a match length minus 3 (0-255) to a length code: values below 8 map straight to
     * 257-264, and each halving above that adds four codes. E.g. 10 (length 13) halves once to 5
     * with code 261, giving 266; only 255 gets 285.
     */
    private static int lengthCode(int length)
    {
        if (length == 255)
        {
            return 285;
        }

        int code = 257;
        while (length >= 8)
        {
            code += 4;
            length >>= 1;
        }
        return code + length;
    }

    /**
     * Adds 2 per halving until the value drops below 4; e.g. 4 (distance 5) halves once to 2,
     * giving code 4.
     */
    private static int distanceCode(int distance)
    {
        int code = 0;
        while (distance >= 4)
        {
            code += 2;
            distance >>= 1;
        }
        return code + distance;
    }

    private void writeSymbols()
    {
        int code;

        for (int i = 0; i < symbolCount; i++)
        {
            int literal = literals[i] & 0xff;
            int distance = distances[i], distCode;

            // A stored distance of 0 marks a literal; for a match the post-decrement leaves
            // distance minus 1, the form distanceCode and the extra bits use.
            if (distance-- != 0)
            {
                code = lengthCode(literal);
                literalTree.encode(code);

                // Codes 265-284 carry (code-261)/4 extra bits, the low bits of the stored length;
                // lower codes give 0 or -1 and code 285 gives 6, so the range check writes none
                // for them.
                int extraCount = (code - 261) / 4;
                if (extraCount > 0 && extraCount <= 5)
                {
                    output.writeBits(literal & (1 << extraCount) - 1,
                            extraCount);
                }

                distCode = distanceCode(distance);
                distanceTree.encode(distCode);

                extraCount = distCode / 2 - 1;
                if (extraCount > 0)
                {
                    output.writeBits(distance & (1 << extraCount) - 1,
                            extraCount);
                }
            }
            else
            {
                literalTree.encode(literal);
            }
        }
        literalTree.encode(256);
    }

    /**
     * After the header with type 0 and padding to a byte boundary, the length and its one's
     * complement precede the raw bytes; reset drops the buffered symbols because this copy
     * replaces them.
     */
    public final void writeStoredBlock(byte[] stored, int storedOffset,
            int storedLength, boolean fin)
    {
        output.writeBits((fin ? 0x1 : 0) + (0 << 1), 3);
        output.alignToByte();
        output.writeShort(storedLength);
        output.writeShort(~storedLength);
        output.writeBytes(stored, storedOffset, storedLength);
        reset();
    }

    /**
     * @param storedOffset
     *     pass a negative value if no stored block is available
     * @param fin
     *     pass false if block is not the last
     */
    public final void flushBlock(byte[] stored, int storedOffset,
            int storedLength, boolean fin)
    {
        literalTree.frequencies[256]++;

        literalTree.build();
        distanceTree.build();
        literalTree.buildTree(bitLengthTree);
        distanceTree.buildTree(bitLengthTree);
        bitLengthTree.build();

        // Scanning bitLengthOrder backwards, the first nonzero length at position i sets the count
        // to i+1, which also stops the loop; if none is found at position 5 or above, the count
        // stays at the minimum of 4.
        int bitLengthCount = 4;
        for (int i = 18; i > bitLengthCount; i--)
        {
            if (bitLengthTree.lengths[bitLengthOrder[i]] > 0)
            {
                bitLengthCount = i + 1;
            }
        }
        // The 14 bits cover the three count fields of the dynamic header, plus 3 bits for each
        // code-length entry sent.
        int dynamicLength = 14 + bitLengthCount * 3 + bitLengthTree.encodedSize()
                + literalTree.encodedSize()
                + distanceTree.encodedSize() + extraBits;
        int staticLength = extraBits;

        int i;
        for (i = 0; i < 286; i++)
        {
            staticLength += literalTree.frequencies[i] * fixedLitLengths[i];
        }
        for (i = 0; i < 30; i++)
        {
            staticLength += distanceTree.frequencies[i] * fixedDistLengths[i];
        }
        // A tie leaves dynamicLength equal to staticLength, which the branches below read as fixed
        // codes, so fixed codes win ties.
        if (dynamicLength >= staticLength)
        {
            dynamicLength = staticLength;
        }

        // Stored needs raw bytes, and their length plus the 4 header bytes must be below the
        // better estimate in bytes; e.g. 100 bytes beat 900 bits because 104 < 112.
        if (storedOffset >= 0 && (storedLength + 4) < (dynamicLength >> 3))
        {
            writeStoredBlock(stored, storedOffset, storedLength, fin);
        }
        else if (dynamicLength == staticLength)
        {
            // static trees
            output.writeBits((fin ? 0x1 : 0) + (1 << 1), 3);
            literalTree.setCodes(fixedLitCodes, fixedLitLengths);
            distanceTree.setCodes(fixedDistCodes, fixedDistLengths);
            writeSymbols();
            reset();
        }
        else
        {
            // dynamic trees
            output.writeBits((fin ? 0x1 : 0) + (2 << 1), 3);
            bitLengthTree.buildLengths();
            literalTree.buildLengths();
            distanceTree.buildLengths();
            output.writeBits(literalTree.maxCode - 257, 5);
            output.writeBits(distanceTree.maxCode - 1, 5);
            output.writeBits(bitLengthCount - 4, 4);
            for (i = 0; i < bitLengthCount; i++)
            {
                output.writeBits(bitLengthTree.lengths[bitLengthOrder[i]], 3);
            }
            literalTree.writeTree(bitLengthTree);
            distanceTree.writeTree(bitLengthTree);
            writeSymbols();
            reset();
        }
    }

    /**
     * True once all 16384 slots are used; a further add would index past the buffers.
     */
    public final boolean isFull()
    {
        if (symbolCount == 16384)
        {
            return true;
        }
        return false;
    }

    public final boolean addLiteral(int literal)
    {
        distances[symbolCount] = 0;
        literals[symbolCount++] = (byte)literal;
        literalTree.frequencies[literal]++;
        if (symbolCount == 16384)
        {
            return true;
        }
        return false;
    }

    /**
     * Expects lengths 3-258, so length minus 3 fits the byte slot, and distances of at least 1,
     * since 0 would replay as a literal; extra-bit counts follow the rules writeSymbols applies.
     */
    public final boolean addMatch(int distance, int length)
    {
        distances[symbolCount] = (short)distance;
        literals[symbolCount++] = (byte)(length - 3);

        int code = lengthCode(length - 3);        
        literalTree.frequencies[code]++;
        if (code >= 265 && code < 285)
        {
            extraBits += (code - 261) / 4;
        }

        int distCode = distanceCode(distance - 1);
        distanceTree.frequencies[distCode]++;
        if (distCode >= 4)
        {
            extraBits += (distCode / 2 - 1);
        }

        if (symbolCount == 16384)
        {
            return true;
        }
        return false;
    }

    /* required classes */
    BitWriter output;

    private HuffmanTree literalTree;
    private HuffmanTree distanceTree;
    private HuffmanTree bitLengthTree;

    /**
     * Parallel buffers: slot i holds a literal byte with distance 0, or a match's distance with
     * its length minus 3.
     */
    private short[] distances;
    private byte[] literals;
    private int symbolCount;
    private int extraBits;

    // each 4-bit value with its bits reversed
    private static final String reversedNibbles = "\000\010\004\014\002\012\006\016\001\011\005\015\003\013\007\017";

    /**
     * Looks up each 4-bit group and places it at the mirrored position, e.g. 0x3000 becomes
     * 0x000C; code must lie in 0-0xFFFF because the top group is not masked.
     */
    static short reverseBits(int code)
    {
        return (short)(reversedNibbles.charAt(code & 0xf)<<12 |
                reversedNibbles.charAt(code >> 4 & 0xf)<<8 |
                reversedNibbles.charAt(code >> 8 & 0xf)<<4 |
                reversedNibbles.charAt(code >> 12));
    }

    /* tables used to generate preset huffman table */
    private static short[] fixedLitCodes = new short[286];

    private static byte[] fixedLitLengths = new byte[286];

    private static short[] fixedDistCodes;

    // every distance code has a fixed length of 5 bits
    private static byte[] fixedDistLengths;

    /**
     * Each code is shifted so its top bit sits at bit 15, then reversed: symbols 0-143 get 8-bit
     * codes from 0x30, 144-255 9-bit codes from 0x190, 256-279 7-bit codes from 0, 280-285 8-bit
     * codes from 0xC0. Shifts bind looser than addition, so 0x030 + i << 8 is (0x30+i) << 8.
     */
    static
    {
        int i;
        for (i = 0; i < 144; i++)
        {
            fixedLitCodes[i] = reverseBits(0x030 + i << 8);
            fixedLitLengths[i] = 8;
        }
        for (; i < 256; i++)
        {
            fixedLitCodes[i] = reverseBits(0x100 + i << 7);
            fixedLitLengths[i] = 9;
        }
        for (; i < 280; i++)
        {
            fixedLitCodes[i] = reverseBits(0x000 - 256 + i << 9);
            fixedLitLengths[i] = 7;
        }
        for (; i < 286; i++)
        {
            fixedLitCodes[i] = reverseBits(0x0c0 - 280 + i << 8);
            fixedLitLengths[i] = 8;
        }
        fixedDistCodes = new short[30];
        fixedDistLengths = new byte[30];
        for (i = 0; i < 30; i++)
        {
            fixedDistCodes[i] = reverseBits(i << 11);
            fixedDistLengths[i] = 5;
        }
    }
}
