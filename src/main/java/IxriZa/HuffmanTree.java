package IxriZa;

import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * A Deflate Huffman code (RFC 1951 section 3.2): code lengths limited to maxLen built from symbol
 * frequencies, the run-length coded lengths of a dynamic block header (section 3.2.7), and the
 * canonical codes (section 3.2.2) written bit-reversed for the LSB-first stream.
 */
class HuffmanTree {

    int[] frequencies;
    int[] lengths;
    private final int[] codes;
    private final int maxLen;
    private BitOutputStream out;

    HuffmanTree(int numSymbols, int maxLen) {
        frequencies = new int[numSymbols];
        lengths = new int[numSymbols];
        codes = new int[numSymbols];
        this.maxLen = maxLen;
    }

    /**
     * Sets the lengths of a Huffman code for the frequencies. A lone used symbol gets one bit. While
     * a length passes maxLen the weights are halved (kept at least 1) and the code built again.
     */
    void build() {
        int n = frequencies.length;
        long[] weight = new long[n];
        for (int i = 0; i < n; i++) {
            weight[i] = frequencies[i];
        }
        while (true) {
            Arrays.fill(lengths, 0);
            // A node is its weight above 20 bits of node id; leaves are 0..n-1, inner nodes follow.
            PriorityQueue<Long> queue = new PriorityQueue<>();
            for (int i = 0; i < n; i++) {
                if (weight[i] > 0) {
                    queue.add(weight[i] << 20 | i);
                }
            }
            if (queue.size() == 1) {
                lengths[(int) (queue.peek() & 0xfffff)] = 1;
            }
            if (queue.size() < 2) {
                return;
            }
            int[] parent = new int[2 * n];
            int node = n;
            while (queue.size() > 1) {
                long a = queue.poll();
                long b = queue.poll();
                parent[(int) (a & 0xfffff)] = node;
                parent[(int) (b & 0xfffff)] = node;
                queue.add((a >>> 20) + (b >>> 20) << 20 | node++);
            }
            int longest = 0;
            for (int i = 0; i < n; i++) {
                if (weight[i] > 0) {
                    for (int p = i; p != node - 1; p = parent[p]) {
                        lengths[i]++;
                    }
                    longest = Math.max(longest, lengths[i]);
                }
            }
            if (longest <= maxLen) {
                return;
            }
            for (int i = 0; i < n; i++) {
                weight[i] = (weight[i] + 1) / 2;
            }
        }
    }

    /** Clears the frequencies for the next block; the lengths stay. */
    void reset() {
        Arrays.fill(frequencies, 0);
    }

    /** The number of lengths sent: up to the last used symbol, at least 1. */
    int count() {
        int n = lengths.length;
        while (n > 1 && lengths[n - 1] == 0) {
            n--;
        }
        return n;
    }

    /** Adds the run-length symbols of the lengths to the frequencies of bl. */
    void generateLengths(CodeLengthTree bl) {
        runLengths(bl, null);
    }

    /** Writes the run-length coded lengths with the codes of bl. */
    void writeCodes(BitOutputStream out, CodeLengthTree bl) {
        bl.writeSymbols(out);
        runLengths(bl, out);
    }

    /**
     * Walks the lengths as runs: 16 repeats the previous length 3-6 times, 17 and 18 give 3-10 and
     * 11-138 zeros. Without out only the symbols are counted.
     */
    private void runLengths(HuffmanTree bl, BitOutputStream out) {
        int n = count();
        for (int i = 0; i < n;) {
            int len = lengths[i];
            int run = 1;
            while (i + run < n && lengths[i + run] == len) {
                run++;
            }
            i += run;
            if (len == 0) {
                for (; run >= 11; run -= Math.min(run, 138)) {
                    emit(bl, out, 18, Math.min(run, 138) - 11, 7);
                }
                if (run >= 3) {
                    emit(bl, out, 17, run - 3, 3);
                    run = 0;
                }
            } else {
                emit(bl, out, len, 0, 0);
                for (run--; run >= 3; run -= Math.min(run, 6)) {
                    emit(bl, out, 16, Math.min(run, 6) - 3, 2);
                }
            }
            for (; run > 0; run--) {
                emit(bl, out, len, 0, 0);
            }
        }
    }

    private static void emit(HuffmanTree bl, BitOutputStream out, int symbol, int extra, int bits) {
        if (out == null) {
            bl.frequencies[symbol]++;
        } else {
            bl.writeSymbol(symbol);
            out.writeBits(extra, bits);
        }
    }

    /** Makes the canonical codes from the lengths and binds out for writeSymbol; writes nothing. */
    void writeSymbols(BitOutputStream out) {
        this.out = out;
        int[] next = new int[maxLen + 2];
        for (int len : lengths) {
            next[len + 1]++;
        }
        next[1] = 0;
        for (int b = 1; b <= maxLen; b++) {
            next[b] = next[b - 1] + next[b] << 1;
        }
        for (int i = 0; i < lengths.length; i++) {
            if (lengths[i] > 0) {
                codes[i] = Integer.reverse(next[lengths[i]]++) >>> 32 - lengths[i];
            }
        }
    }

    void writeSymbol(int symbol) {
        out.writeBits(codes[symbol], lengths[symbol]);
    }
}
