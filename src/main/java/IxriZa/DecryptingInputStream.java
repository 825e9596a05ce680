/*
 * Wraps an encrypted stream and hands back its plaintext one byte at a time. The constructor reads
 * a little-endian header holding an IV (or builds one from sfuID and sfuHSS), key size and flags,
 * an encrypted session key and a data block. It derives an AES key from the SHA1 hash of the
 * password, decrypts the session key with it, and from that derives the key used for the body.
 * Reads then pull chunks of up to 64 KiB from the source, pass them through the cipher and serve
 * them from a buffer. The cipher is finished when the byte count reaches the expected encrypted
 * length.
 */
package IxriZa;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p/>
 * Decrypts an input stream.
 * </p>
 */
public class DecryptingInputStream extends InputStream
{
  /**
   * bufferPos and bufferLength track the decrypted bytes not yet returned; read refills once pos
   * reaches length.
   */
  private int bufferLength = 0;
  private int bufferPos = 0;
  private int totalRead = 0;
  private InputStream source;
  private CipherProvider cipher = null;
  private BlockCipher decryptor = null;
  private byte[] buffer = null;
  /**
   * Starts as the total size and has header lengths subtracted in the constructor. fillBuffer
   * compares the ciphertext count against it to spot the last chunk.
   */
  private long encryptedLength = 0;

  /**
   * Creates a new DecryptingInputStream object.
   *
   * @param in        the underlying InputStream
   * @param password  the key.
   * @param totalSize the total length of the stream
   * @param sfuID     value used for the first bytes of the default IV
   * @param sfuHSS    value used for the remaining bytes of the default IV
   * @throws IOException on an I/O exception
   * @throws SshException on an SshException
   */
  public DecryptingInputStream(InputStream in, byte[] password,
                               long totalSize, long sfuID, long sfuHSS) throws IOException, SshException
  {
    try
    {
      source = in;
      encryptedLength = totalSize;

      // A zero IV size means no IV is stored and a default is built; only its first 12 bytes are
      // then hashed.
      int ivSize = readUInt16();

      byte[] iv = null;

      if (ivSize == 0)
      {
        // Create default IV
        ivSize = 12;
        iv = new byte[16];
        // The low four bytes of sfuID and all eight of sfuHSS are laid out least significant
        // first; the last four of the 16 bytes stay zero.
        iv[0] = (byte) (sfuID & 255);
        iv[1] = (byte) ( (sfuID >> 8) & 255);
        iv[2] = (byte) ( (sfuID >> 16) & 255);
        iv[3] = (byte) ( (sfuID >> 24) & 255);
        iv[4] = (byte) (sfuHSS & 255);
        iv[5] = (byte) ( (sfuHSS >> 8) & 255);
        iv[6] = (byte) ( (sfuHSS >> 16) & 255);
        iv[7] = (byte) ( (sfuHSS >> 24) & 255);
        iv[8] = (byte) ( (sfuHSS >> 32) & 255);
        iv[9] = (byte) ( (sfuHSS >> 40) & 255);
        iv[10] = (byte) ( (sfuHSS >> 48) & 255);
        iv[11] = (byte) ( (sfuHSS >> 56) & 255);
      }
      else
      {
        // Read IV from stream
        iv = new byte[ivSize];
        new DataInputStream(in).readFully(iv);
        encryptedLength -= ivSize;
      }

      // Read the key header
      int hbSize = readUInt32();
      encryptedLength -= (6 + hbSize);

      readUInt16();
      readUInt16();
      int ks = readUInt16();
      int flags = readUInt16();

      // Only headers with bit 0 of the flags set are handled.
      if ( (flags & 1) != 1)
        throw new SshException(702, "Not implemented.");

      byte[] encSessionKey = new byte[readUInt16()];
      new DataInputStream(in).readFully(encSessionKey);

      // Skip four unused bytes
      byte[] checksum = new byte[4];
      new DataInputStream(in).readFully(checksum);

      byte[] data = new byte[readUInt16()];
      new DataInputStream(in).readFully(data);

      // Extract the session key
      cipher = CryptoFactory.getCipherProvider("aes");
      CryptoFactory.setMode(cipher, 1);

      Digest hash = CryptoFactory.getDigest("SHA1");
      hash.reset();
      hash.update(password, 0, password.length);

      // deriveHmac turns the 20-byte SHA1 digest into 40 bytes, and the first ks/8 of them form
      // the key, for example 32 bytes when ks is 256.
      byte[] key = ByteUtils.subArray(deriveHmac(hash.digest()), 0, ks / 8);

      decryptor = cipher.createCipher(key, iv);
      // The first key serves only to decrypt the session key; a second key is derived from that
      // session key for the body.
      byte[] sessionKey = decryptor.doFinal(encSessionKey, 0, encSessionKey.length);

      // Extract the actual local key
      hash.reset();
      hash.transformBlock(iv, 0, ivSize, iv, 0);
      // The hash is reset and fed from the IV and then from all of the decrypted session key but
      // its last 16 bytes.
      hash.update(sessionKey, 0, sessionKey.length - 16);

      key = ByteUtils.subArray(deriveHmac(hash.digest()), 0, ks / 8);

      // The data block is part of the CBC chain, but its plaintext is not kept: the body is
      // decrypted on from the data block's last cipher block.
      decryptor = cipher.createCipher(key, data.length >= 16 ? ByteUtils.subArray(data, data.length - 16, 16) : iv);
    }
    catch (Exception ex)
    {
      // Any failure while building keys, including a header cut short, surfaces as this one error
      // and the cause is dropped.
      throw new SshException(199, "Error creating keys.");
    }
  }

  /**
   * <p/>
   * Derive a key by hashing the supplied value with the HMAC inner and
   * outer pads and joining both hashes.
   *
   * @return derived key
   */
  private byte[] deriveHmac(byte[] digest)
  {
    // Twice the input length, for example 40 bytes for a 20-byte digest, holding the ipad hash
    // followed by the opad hash.
    byte[] key = new byte[digest.length * 2];

    try
    {
      // The input is XORed into a 64-byte block of 0x36 (and further down of 0x5c); bytes past the
      // input keep the plain pad value.
      byte[] ipad = new byte[64];
      for (int i = 0; i < ipad.length; i++)
      {
        ipad[i] = (byte) 0x36;
        if (i < digest.length)
        {
          ipad[i] ^= digest[i];
        }
      }

      Digest mac = CryptoFactory.getDigest("SHA1");

      byte[] hash = mac.digestOf(ipad);
      System.arraycopy(hash, 0, key, 0, hash.length);

      byte[] opad = new byte[64];
      for (int j = 0; j < opad.length; j++)
      {
        opad[j] = (byte) 0x5c;
        if (j < digest.length)
        {
          opad[j] ^= digest[j];
        }
      }

      byte[] outerHash = mac.digestOf(opad);
      System.arraycopy(outerHash, 0, key, hash.length, outerHash.length);

      return key;
    }
    catch (Exception ex)
    {
    }

    // Reached only when the digest work throws.
    throw new SshException(199, "Error creating keys.");
  }

  private int readUInt16() throws IOException
  {
    return readBytesAsInt(2);
  }

  private int readUInt32() throws IOException
  {
    return readBytesAsInt(4);
  }

  private int readBytesAsInt(int count) throws IOException
  {
    // A premature end of the source fails here instead of yielding a partial value.
    byte[] buf = new byte[count];
    for (int i = 0; i < count; i++)
    {
      int ch = source.read();
      if (ch == -1)
        throw new IOException("Could not read from underlying input stream.");
      buf[i] = (byte) ch;
    }
    return toLittleEndianInt(buf, 0, count);
  }

  /**
   * Helper method for converting a little endian byte array segment to an
   * integer
   *
   * @param buf    buffer containing the bytes to convert
   * @param offset offset in the  buffer
   * @param length length of the buffer
   * @return int equivalent
   */
  private int toLittleEndianInt(byte[] buf, int offset, int length)
      throws IOException
  {
    int buildInt = 0;
    // Bytes are taken last to first, so the first byte read is the least significant: 0x34 then
    // 0x12 gives 0x1234.
    for (int i = length - 1; i >= 0; i--)
    {
      buildInt <<= 8;
      buildInt += buf[offset + i] & 0xff;
    }
    return buildInt;
  }

  /**
   * Method read
   *
   * @param bytes an array of bytes
   * @param off   an offset
   * @param len   a length
   * @return an int
   * @throws IOException on an Ioexception
   */
  @Override
  public int read(byte[] bytes, int off, int len) throws IOException
  {
    // Fills byte by byte through read() and stops early at the end. It returns -1 only when len
    // was positive and nothing was read, and 0 when len is 0.
    int i = 0;
    while (i < len)
    {
      int ch = read();
      if (ch == -1)
      {
        break;
      }
      bytes[off + i] = (byte) ch;
      i++;
    }
    if (i == 0 && len > 0)
    {
      return -1;
    }
    return i;
  }

  /**
   * Method read
   *
   * @return an int
   * @throws IOException on an Ioexception
   */
  @Override
  public int read() throws IOException
  {
    // Refills only once every buffered byte has been returned. A refill may yield no bytes (the
    // decryptor holds back a block), so it is repeated until bytes come or the input ends.
    while (bufferPos >= bufferLength)
    {
      // Emptied first, so that reads after the end find nothing stale.
      bufferPos = bufferLength = 0;
      if (!fillBuffer())
      {
        return -1;
      }
    }
    return (buffer[bufferPos++] & 0xFF);
  }

  /**
   * Closes the underlying stream.
   *
   * @throws IOException on an Ioexception
   */
  @Override
  public void close() throws IOException
  {
    source.close();
  }

  private boolean fillBuffer() throws IOException
  {
    byte[] chunk = new byte[0x10000];

    // One read of up to 64 KiB; a short read is fine because totalRead counts how much ciphertext
    // has arrived so far.
    int read = source.read(chunk, 0, chunk.length);

    if (read < 0)
      return false;

    totalRead += read;

    // The chunk that brings totalRead to the expected length is the last one, so it goes through
    // doFinal. Earlier chunks use update into a buffer sized 16 bytes over the chunk.
    if (totalRead == encryptedLength)
    {
      try
      {
        buffer = decryptor.doFinal(chunk, 0, read);
      }
      catch (Exception ex)
      {
        throw new SshException(199, "Error decrypting data.");
      }
      bufferLength = buffer.length;
    }
    else
    {
      buffer = new byte[0x10000 + 16];
      try
      {
        bufferLength = decryptor.update(chunk, 0, read, buffer, 0);
      }
      catch (Exception ex)
      {
        throw new SshException(199, "Error decrypting data.");
      }
    }
    return true;
  }
}
