package IxriZa;

/**
 * HuffmanTree under the name DeflateBlockWriter gives the code-length code.
 */
class CodeLengthTree extends HuffmanTree {

    CodeLengthTree(int numSymbols, int maxLen) {
        super(numSymbols, maxLen);
    }
}
