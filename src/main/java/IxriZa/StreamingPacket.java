package IxriZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A packet whose body can be streamed instead of held. startRead takes the header from a stream
 * and read() serves the rest through the subclass's fillInputBuffer; startWrite sends the header
 * (writeBody while streaming), then write() and finishWrite() send the rest through flushOutput
 * and closeOutput. streamBuffer serves both directions.
 */
abstract class StreamingPacket extends PgpPacket {
    protected byte[] streamBuffer = new byte[131072];
    protected int bufferOffset;
    protected int bufferCount;
    private boolean streaming;
    private boolean ended;
    private long streamLength = -1;
    private long remaining;
    private InputStream source;
    private OutputStream sink;

    public abstract int getTypeId();

    /** Decodes raw body bytes into streamBuffer[0..bufferCount); none are left at the end. */
    protected abstract void fillInputBuffer();

    /** Encodes streamBuffer[0..bufferCount) to the raw body and empties it. */
    protected abstract void flushOutput();

    /** Ends the raw body. */
    protected abstract void closeOutput();

    boolean isStreaming() {
        return streaming;
    }

    boolean hasStreamLength() {
        return streamLength >= 0;
    }

    long getStreamLength() {
        return streamLength;
    }

    /** Reads headerLength body octets as the header; the body is bodyLength long, or -1 to the end of in. */
    void startRead(InputStream in, int headerLength, long bodyLength) throws IOException {
        byte[] header = in.readNBytes(headerLength);
        load(header, header.length);
        ensureParsed();
        streaming = true;
        ended = false;
        source = in;
        streamLength = bodyLength;
        remaining = bodyLength < 0 ? Long.MAX_VALUE : bodyLength - headerLength;
        bufferOffset = bufferCount = 0;
    }

    /** Reads decoded body bytes; -1 at the end. */
    int read(byte[] b, int off, int len) {
        if (bufferOffset >= bufferCount && !ended) {
            fillInputBuffer();
            ended = bufferCount == 0;
        }
        if (ended) {
            return -1;
        }
        int n = Math.min(len, bufferCount - bufferOffset);
        System.arraycopy(streamBuffer, bufferOffset, b, off, n);
        bufferOffset += n;
        return n;
    }

    /** Reads raw body bytes for the decoder. */
    int readRaw(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int n = source.read(b, off, (int) Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    void startWrite(OutputStream out) throws IOException {
        streaming = true;
        sink = out;
        bufferCount = 0;
        ByteBuilder header = new ByteBuilder();
        writeBody(header);
        out.write(header.getBytes());
    }

    void write(byte[] b, int off, int len) {
        while (len > 0) {
            int n = Math.min(len, streamBuffer.length - bufferCount);
            System.arraycopy(b, off, streamBuffer, bufferCount, n);
            bufferCount += n;
            off += n;
            len -= n;
            if (bufferCount == streamBuffer.length) {
                flushOutput();
            }
        }
    }

    void finishWrite() {
        flushOutput();
        closeOutput();
    }

    /** Writes raw body bytes for the encoder. */
    void writeRaw(byte[] b, int off, int len) throws IOException {
        sink.write(b, off, len);
    }
}
