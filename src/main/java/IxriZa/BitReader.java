/*
 * Reads a bit stream from a byte array, lowest bit first. peekBits refills a bit buffer two bytes
 * at a time in little-endian order, and readBits and tryReadBits consume what was peeked.
 * readBytes drains whole buffered bytes before copying raw ones. setInput and readBytes keep the
 * count of unread array bytes even by moving a lone byte into the bit buffer, so each refill finds
 * a pair.
 */
package IxriZa;

public class BitReader {
   private byte[] buffer;
   private int position = 0;
   private int limit = 0;
   private int bitBuffer = 0;
   private int bitCount = 0;

   /**
    * Returns the low bits without consuming them, or -1 when the input cannot supply enough, and
    * refills at most once per call. Example: bitCount 3, bits 9 and next bytes 0x34, 0x12 give
    * bitBuffer |= 0x1234 << 3 and bitCount 19, then the low 9 bits are masked out.
    */
   public int peekBits(int bits) {
      if (this.bitCount < bits) {
         if (this.position == this.limit) {
            return -1;
         }

         if (this.position == this.limit - 1) {
            if (this.bitCount + 8 < bits) {
               return -1;
            }

            this.bitBuffer |= (this.buffer[this.position++] & 255) << this.bitCount;
            this.bitCount += 8;
         } else {
            this.bitBuffer |= ((this.buffer[this.position++] & 255) | ((this.buffer[this.position++] & 255) << 8)) << this.bitCount;
            this.bitCount += 16;
         }
      }

      return this.bitBuffer & (1 << bits) - 1;
   }

   public void skipBits(int bits) {
      this.bitBuffer >>= bits;
      this.bitCount -= bits;
   }

   public int readBits(int bits) throws SshException {
      int result = this.peekBits(bits);
      if (result != -1) {
         this.skipBits(bits);
      }

      return result;
   }

   public int tryReadBits(int bits) {
      int result = this.peekBits(bits);
      if (result != -1) {
         this.skipBits(bits);
      }

      return result;
   }

   public int getBitCount() {
      return this.bitCount;
   }

   public int availableBytes() {
      return this.limit - this.position + (this.bitCount >> 3);
   }

   public void alignToByte() {
      this.bitBuffer >>= this.bitCount & 7;
      // Clears the low three bits to match the bits just shifted out, so a bitCount of 13 becomes
      // 8.
      this.bitCount &= 0xfff8;
   }

   public boolean isAtEnd() {
      return this.position == this.limit;
   }

   public int readBytes(byte[] output, int offset, int length) {
      int bytesRead;
      int n;
      // Emits buffered bytes lowest first, one per pass; they come out as whole bytes only when
      // bitCount is a multiple of 8, as after alignToByte.
      for(bytesRead = 0; this.bitCount > 0 && length > 0; --length) {
         output[offset++] = (byte)this.bitBuffer;
         this.bitBuffer >>= 8;
         this.bitCount -= 8;
         ++bytesRead;
      }

      if (length == 0) {
         return bytesRead;
      } else {
         n = this.limit - this.position;
         if (length > n) {
            length = n;
         }

         System.arraycopy(this.buffer, this.position, output, offset, length);
         this.position += length;
         // position - limit is minus the bytes left, so when it is odd one byte moves into the bit
         // buffer and the rest stay in pairs.
         if ((this.position - this.limit & 1) != 0) {
            this.bitBuffer = this.buffer[this.position++] & 255;
            this.bitCount = 8;
         }

         return bytesRead + length;
      }
   }

   public void setInput(byte[] data, int offset, int length) throws SshException {
      // Prepend the bytes not yet consumed from the previous input
      if (this.position < this.limit) {
         byte[] newBuffer = new byte[length + this.limit - this.position];
         System.arraycopy(this.buffer, this.position, newBuffer, 0, this.limit - this.position);
         System.arraycopy(data, offset, newBuffer, this.limit - this.position, length);
         offset = 0;
         length = newBuffer.length;
         data = newBuffer;
      }

      int end = offset + length;
      if (offset >= 0 && end <= data.length && offset <= end) {
         // An odd length moves the first byte into the bit buffer, leaving an even number of array
         // bytes for peekBits to take in pairs.
         if ((length & 1) != 0) {
            this.bitBuffer |= (data[offset++] & 255) << this.bitCount;
            this.bitCount += 8;
         }

         this.buffer = data;
         this.position = offset;
         this.limit = end;
      } else {
         throw new SshException(199, "Argument out of range");
      }
   }
}
