package IxriZa;

/**
 * Writes the buffered literals and matches as one Deflate block with dynamic Huffman codes (BTYPE
 * 2). The buffer holds at most 16384 entries.
 */
public class DeflateBlockWriter {
    byte[] bitLengthOrder;
    HuffmanTree literalTree;
    HuffmanTree distanceTree;
    CodeLengthTree bitLengthTree;
    byte[] literals;
    short[] distances;
    int bufferCount;
    
    public DeflateBlockWriter() {
        // This is the fixed RFC 1951 order for sending the 19 code-length code lengths. The
        // entries at the end are the ones most often zero, so they can be trimmed.
        this.bitLengthOrder = new byte[19];
        this.bitLengthOrder[0] = 16;
        this.bitLengthOrder[1] = 17;
        this.bitLengthOrder[2] = 18;
        this.bitLengthOrder[3] = 0;
        this.bitLengthOrder[4] = 8;
        this.bitLengthOrder[5] = 7;
        this.bitLengthOrder[6] = 9;
        this.bitLengthOrder[7] = 6;
        this.bitLengthOrder[8] = 10;
        this.bitLengthOrder[9] = 5;
        this.bitLengthOrder[10] = 11;
        this.bitLengthOrder[11] = 4;
        this.bitLengthOrder[12] = 12;
        this.bitLengthOrder[13] = 3;
        this.bitLengthOrder[14] = 13;
        this.bitLengthOrder[15] = 2;
        this.bitLengthOrder[16] = 14;
        this.bitLengthOrder[17] = 1;
        this.bitLengthOrder[18] = 15;
        this.literalTree = new HuffmanTree(286, 15);
        this.distanceTree = new HuffmanTree(30, 15);
        this.bitLengthTree = new CodeLengthTree(19, 7);
        this.literals = new byte[16384];
        this.distances = new short[16384];
        this.bufferCount = 0;
    }
    
    public void reset() {
        this.literalTree = new HuffmanTree(286, 15);
        this.distanceTree = new HuffmanTree(30, 15);
        this.bitLengthTree = new CodeLengthTree(19, 7);
        for (int i = 0; i < 16384; ++i) {
            this.literals[i] = 0;
            this.distances[i] = 0;
        }
        this.bufferCount = 0;
    }
    
    /**
     * Takes match length minus 3 (0..255) and returns length symbol 257..285. Each halving above 7
     * moves four symbols up. Example: length 23 gives 20, then 261 with 10, then 265 with 5, so
     * 270.
     */
    private int lengthCode(final int length) {
        if (length == 255) {
            return 285;
        }
        int code = 257;
        int i = length;
        while (i >= 8) {
            code += 4;
            i >>= 1;
        }
        return code + i;
    }
    
    /**
     * Maps a distance of 1..32768 to symbol 0..29. Example: 100 becomes 99. Over 31 it adds 8 and
     * shifts to 6, and over 3 it adds 2 and shifts to 3, so 13. 32768 gives 29.
     */
    private int distanceCode(int distance) {
        --distance;
        int code = 0;
        if (distance > 511) {
            code += 16;
            distance >>= 8;
        }
        if (distance > 31) {
            code += 8;
            distance >>= 4;
        }
        if (distance > 7) {
            code += 4;
            distance >>= 2;
        }
        if (distance > 3) {
            code += 2;
            distance >>= 1;
        }
        return code + distance;
    }
    
    /**
     * Returns true when the buffer is full. The block must be written before the next add, or the
     * index runs past the arrays. A zero distance marks the entry as a literal.
     */
    public boolean addLiteral(final int literal) {
        this.literals[this.bufferCount] = (byte)literal;
        this.distances[this.bufferCount] = 0;
        ++this.bufferCount;
        ++this.literalTree.frequencies[literal];
        return this.bufferCount == 16384;
    }
    
    /**
     * Stores length minus 3 in a byte, which fits 3..258. The distance is read back unsigned, so
     * 32768 survives. Distance must be at least 1, because zero reads back as a literal.
     */
    public boolean addMatch(final int length, final int distance) {
        this.literals[this.bufferCount] = (byte)(length - 3);
        this.distances[this.bufferCount] = (short)distance;
        ++this.bufferCount;
        ++this.literalTree.frequencies[this.lengthCode(length - 3)];
        ++this.distanceTree.frequencies[this.distanceCode(distance)];
        return this.bufferCount == 16384;
    }
    
    public void writeBlock(final BitOutputStream bitOutputStream, final boolean last) throws SshException {
        // End-of-block symbol 256 is always written once after the data, so it must get a code.
        ++this.literalTree.frequencies[256];
        this.literalTree.build();
        this.distanceTree.build();
        this.literalTree.reset();
        this.distanceTree.reset();
        this.literalTree.generateLengths(this.bitLengthTree);
        this.distanceTree.generateLengths(this.bitLengthTree);
        this.bitLengthTree.build();
        // At least four code-length lengths are always sent. Trailing zeros in transmission order
        // are dropped.
        int codeCount = 4;
        for (int i = 18; i >= codeCount; --i) {
            if (this.bitLengthTree.lengths[this.bitLengthOrder[i]] != 0) {
                codeCount = i + 1;
            }
        }
        // Header order: BFINAL bit, BTYPE 2, then HLIT, HDIST and HCLEN as counts minus their
        // minimums 257, 1 and 4.
        bitOutputStream.writeBits(last ? 1 : 0, 1);
        bitOutputStream.writeBits(2, 2);
        bitOutputStream.writeBits(this.literalTree.count() - 257, 5);
        bitOutputStream.writeBits(this.distanceTree.count() - 1, 5);
        bitOutputStream.writeBits(codeCount - 4, 4);
        for (int j = 0; j < codeCount; ++j) {
            bitOutputStream.writeBits(this.bitLengthTree.lengths[this.bitLengthOrder[j]], 3);
        }
        this.literalTree.writeCodes(bitOutputStream, this.bitLengthTree);
        this.distanceTree.writeCodes(bitOutputStream, this.bitLengthTree);
        this.literalTree.writeSymbols(bitOutputStream);
        this.distanceTree.writeSymbols(bitOutputStream);
        for (int k = 0; k < this.bufferCount; ++k) {
            if (this.distances[k] == 0) {
                this.literalTree.writeSymbol(this.literals[k] & 0xFF);
            }
            else {
                final int length = this.literals[k] & 0xFF;
                final int distance = this.distances[k] & 0xFFFF;
                final int lengthCode = this.lengthCode(length);
                final int distanceCode = this.distanceCode(distance);
                this.literalTree.writeSymbol(lengthCode);
                // Symbols 261..284 carry (code-261)/4 extra bits, which are the low bits of the
                // stored length. Example: 270 takes 2 bits. 285 carries none.
                if (lengthCode >= 261 && lengthCode <= 284) {
                    final int extraBits = (lengthCode - 261) / 4;
                    bitOutputStream.writeBits(length & (1 << extraBits) - 1, extraBits);
                }
                this.distanceTree.writeSymbol(distanceCode);
                // Symbols from 4 upward carry (code-2)/2 extra bits taken from distance minus 1.
                // Example: 100 uses symbol 13 with 5 bits of value 3.
                if (distanceCode >= 4) {
                    final int extraBits = (distanceCode - 2) / 2;
                    bitOutputStream.writeBits(distance - 1 & (1 << extraBits) - 1, extraBits);
                }
            }
        }
        this.literalTree.writeSymbol(256);
    }
}
