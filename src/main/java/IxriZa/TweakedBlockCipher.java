package IxriZa;

/**
 * Encrypts or decrypts 16-byte blocks with two AES key schedules. Each block is XORed with a tweak
 * before and after the cipher. The last, partial block is handled by ciphertext stealing. The
 * tweak is re-derived from an incrementing counter every rekeyInterval bytes.
 */
class TweakedBlockCipher implements BlockCipher
{
    private int[] forwardKeys = new int[64];

    private int[] inverseKeys = new int[64];

    private int rounds = 10;

    private int[] tweakKeys = null;

    private byte[] tweakBlock = null;

    long counter;

    private boolean encrypting;

    protected byte[] workBlock = null;

    public int rekeyInterval = 512;

    TweakedBlockCipher(byte[] keyData) {
        // The first half of keyData is the block key and the second half is the tweak key. With an
        // odd length the last byte is ignored.
        int halfLength = keyData.length / 2;
        this.tweakKeys = new int[64];
        int[] tempInverse = new int[64];
        this.workBlock = new byte[16];

        this.rounds = AesKeySchedule.expandKeys(keyData, 0, halfLength, forwardKeys, inverseKeys);
        // Both halves are the same length, so the round count taken from the first expansion also
        // applies to the tweak schedule.
        AesKeySchedule.expandKeys(keyData, halfLength, halfLength, tweakKeys, tempInverse);
    }

    TweakedBlockCipher(byte[] keyData, boolean encrypt) {
        this(keyData);
        // The one-argument constructor leaves encrypting false, so that cipher decrypts.
        this.encrypting = encrypt;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public int getBlockSize() {
        return 16;
    }

    @Override
    public int getNonceSize() {
        return 16;
    }


    @Override
    public int update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception {
        // Only whole blocks are processed here; any trailing bytes are left for the caller. For
        // example, 40 bytes of input gives 32.
        int alignedLength = (inputLength / 16) * 16;
        processCore(input, inputOffset, alignedLength, output, outputOffset, false);
        return alignedLength;
    }


    @Override
    public byte[] doFinal(byte[] input, int inputOffset, int inputLength) throws Exception {
        byte[] output = new byte[inputLength];
        processCore(input, inputOffset, inputLength, output, 0, true);
        return output;
    }

    /**
     * Restarts the tweak at the given counter. Without this call, the first processCore call
     * starts from counter 0.
     */
    public void setCounter(long counterValue) {
        this.counter = counterValue;

        tweakBlock = new byte[16];
        updateTweak();
    }

    /**
     * The interval is in bytes and is divided by 16 to get blocks. For example, 512 refreshes the
     * tweak every 32 blocks.
     */
    public void setRekeyInterval(int bytes) {
        rekeyInterval = bytes;
    }

    private void updateTweak() {        
        ByteUtils.putLong(counter, tweakBlock, 0, 16);
        AesKeySchedule.encryptBlock(tweakBlock, tweakKeys, rounds);
    }

    /**
     * Multiplies the tweak by x in GF(2^128). Byte 0 is least significant, so the carry moves
     * upward, and a carry out of byte 15 folds back as 0x87.
     */
    private void doubleTweak() {
        byte currentByte = 0;
        byte carry = 0;

        for (int i = 0; i < 16; i++) {
            carry = (byte)((tweakBlock[i] >> 7) & 1);
            tweakBlock[i] = (byte)(((tweakBlock[i] << 1) + currentByte) & 0xff);
            currentByte = carry;
        }

        if (carry != 0) {
            tweakBlock[0] ^= (byte)0x87;
        }
    }

    private void cipherBlock() {
        if (encrypting) {
            AesKeySchedule.encryptBlock(workBlock, forwardKeys, rounds);
        }
        else {
            AesKeySchedule.decryptBlock(workBlock, inverseKeys, rounds);
        }
    }

    private void processCore(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, boolean finalBlock) throws CipherException {
        if (inputLength == 0) {
            return;
        }

        if (inputLength < 16) {
            throw new CipherException("Invalid Input.");
        }

        int inputBlocks = inputLength / 16;
        int remainingBytes = inputLength % 16;

        if (!finalBlock && remainingBytes > 0) {
            throw new CipherException("Invalid Input.");
        }

        // With a partial tail, the last whole block is held back for stealing. For example, 37
        // bytes gives 1 block in the loop, then 16 + 5 bytes stolen.
        int fullBlocks = remainingBytes == 0 ? inputBlocks : inputBlocks - 1;

        if (tweakBlock == null) {
            tweakBlock = new byte[16];
            updateTweak();
        }

        int processedBlocks = 0;

        while (processedBlocks < fullBlocks && inputLength > 0) {
            System.arraycopy(input, inputOffset, workBlock, 0, 16);
            inputOffset += 16;
            
            // Block counts restart with each call, so boundaries are relative to the call's start,
            // and its first block never refreshes the tweak.
            if (processedBlocks % (rekeyInterval / 16) == 0 && processedBlocks != 0) {
                counter = counter + 1;
                updateTweak();
            }

            for (int i = 0; i < 16; i++) {
                workBlock[i] ^= tweakBlock[i];
            }
            
            cipherBlock();
            
            for (int i = 0; i < 16; i++) {
                workBlock[i] ^= tweakBlock[i];
            }
            
            doubleTweak();
            System.arraycopy(workBlock, 0, output, outputOffset, 16);
            
            outputOffset += 16;
            processedBlocks++;
            inputLength -= 16;
        }

        // If the loop ended exactly on a boundary, the tweak is advanced so the next call starts
        // on a fresh counter.
        if (processedBlocks % (rekeyInterval / 16) == 0 && processedBlocks != 0) {
            counter = counter + 1;
            updateTweak();
        }

        if (remainingBytes > 0) {
            byte[] finalBytes = new byte[remainingBytes];
            byte[] savedTweak = new byte[16];
            
            // Decryption swaps the tweak order: the held-back block uses the next tweak, and the
            // combined block uses the current one.
            if (!encrypting) {
                System.arraycopy(tweakBlock, 0, savedTweak, 0, 16);
                doubleTweak();
            }

            System.arraycopy(input, inputOffset, workBlock, 0, 16);
            inputOffset += 16;

            for (int i = 0; i < 16; i++) {
                workBlock[i] ^= tweakBlock[i];
            }

            cipherBlock();

            for (int i = 0; i < 16; i++) {
                workBlock[i] ^= tweakBlock[i];
            }

            if (encrypting) {
                doubleTweak();
            }

            System.arraycopy(workBlock, 0, finalBytes, 0, remainingBytes);
            // The tail bytes overwrite the front of the processed block. Its remaining bytes are
            // kept and completed into a full block.
            System.arraycopy(input, inputOffset, workBlock, 0, remainingBytes);

            if (!encrypting) {
                System.arraycopy(savedTweak, 0, tweakBlock, 0, 16);
            }

            for (int i = 0; i < 16; i++) {
                workBlock[i] ^= tweakBlock[i];
            }

            cipherBlock();

            for (int i = 0; i < 16; i++) {
                workBlock[i] ^= tweakBlock[i];
            }

            // The combined block is written first, followed by the truncated head of the held-back
            // block.
            System.arraycopy(workBlock, 0, output, outputOffset, 16);
            outputOffset += 16;
            System.arraycopy(finalBytes, 0, output, outputOffset, remainingBytes);
        }
    }
}
