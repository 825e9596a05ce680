package IxriZa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packet with tag 8. Algorithm codes are: 0 for no compression, 1 for deflate, 2 for gzip and 3
 * for LZMA. The defaults are deflate at level 4.
 */
public class CompressionPacket extends StreamingPacket
{
    private byte algorithm;

    private DataBuffer data = new DataBuffer();

    private int level;

    InputStream inputStream;

    OutputStream outputStream;

    public CompressionPacket() {
        setTag(8);
        algorithm = 1;
        level = 4;
        this.inputStream = null;
        this.outputStream = null;
    }

    public byte getAlgorithm() {
        ensureParsed();
        return algorithm;
    }

    public void setAlgorithm(byte algorithmValue) {
        if(algorithm != algorithmValue) {
            algorithm = algorithmValue;
            markDirty();
        }
    }

    public byte[] getData() {
        ensureParsed();
        return data.getBytes();
    }

    public int getDataLength() {
        ensureParsed();
        return data.getLength();
    }

    /**
     * Replaces the data with the first length bytes of bytes; despite the name, nothing is
     * appended.
     */
    public void appendData(byte[] bytes, int length) {
        data.set(bytes, length);
        markDirty();
    }

    /**
     * This does not mark the packet modified. It only affects compressors created after the call,
     * because a streaming compressor is built once.
     */
    public void setLevel(int compressionLevel) {
        this.level = compressionLevel;
    }

    @Override
    public int getTypeId() {
        return 1;
    }

    /**
     * An algorithm code outside 1 to 3, including 0, leaves the bytes uncompressed, so they are
     * copied as they are.
     */
    public void decompressInto(DataBuffer destination) {
        InputStream decompressor = new ByteArrayInputStream(getData());
        try {
            switch (getAlgorithm()) {
                case 1:
                    decompressor = new DeflateInputStream(decompressor);
                    break;
                case 2:
                    decompressor = new GzipInputStream(decompressor);
                    break;
                case 3:
                    decompressor = new LzmaInputStream(decompressor, new LzmaOptions(), 4096, 0, false);
                    break;
            }

            int bytesRead = 0;
            byte[] buffer = new byte[65536];
            // The loop stops on the first read that returns zero or a negative count.
            while ((bytesRead = decompressor.read(buffer, 0, buffer.length)) > 0) {
                destination.append(buffer, bytesRead);
            }

            decompressor.close();
        }
        catch (IOException e) {
            throw new SshException(e, 132, "Decompress data failed.");
        }
    }

    public void compressData(byte[] input, int inputLength) {
        // Null or empty input leaves the packet unchanged.
        if (input != null && inputLength > 0) {
            ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();

            try {
                OutputStream compressor = null;

                switch (getAlgorithm()) {
                    case 1:
                        compressor = new DeflateOutputStream(compressedStream);
                        ((DeflateOutputStream) compressor).setLevel(level);
                        break;
                    case 2:
                        compressor = new GzipOutputStream(compressedStream);
                        ((GzipOutputStream) compressor).setLevel(level);
                        break;
                    case 3:
                        compressor = new LzmaOutputStream(compressedStream, level, null);
                        break;
                    default:
                        // Code 0 or any unknown code stores the input uncompressed.
                        appendData(input, inputLength);
                        return;
                }

                compressor.write(input, 0, inputLength);
                // Closing the compressor flushes its trailing data, so it must happen before the
                // bytes are taken.
                compressor.close();

                input = compressedStream.toByteArray();
                appendData(input, input.length);
            }
            catch (IOException e) {
                throw new SshException(e, 133, "Decompress data failed.");
            }
        }
    }

    @Override
    protected void fillInputBuffer() {
        try {
            // The decompressor wraps the packet input once and is then reused, so compressor state
            // carries across calls.
            if (inputStream == null) {
                PacketInputSource packetInput = new PacketInputSource(this);
                switch (getAlgorithm()) {
                    case 0:
                        inputStream = packetInput;
                        break;
                    case 1:
                        inputStream = new DeflateInputStream(packetInput);
                        break;
                    case 2:
                        inputStream = new GzipInputStream(packetInput);
                        break;
                    case 3:
                        inputStream = new LzmaInputStream(packetInput, new LzmaOptions(), 4096, 0, false);
                        break;
                    default:
                        throw new SshException(132, "Unsupported compression algorithm.");
                }
            }

            // The counts are cleared before reading, so at end of stream bufferCount stays 0.
            // streamBuffer must hold at least 131072 bytes.
            bufferOffset = 0;
            bufferCount = 0;

            int readCount = inputStream.read(streamBuffer, 0, 131072);
            if (readCount > 0) {
                bufferCount = readCount;
            }
            else if (readCount < 0) {
                inputStream.close();
            }
        }
        catch (IOException e) {
            throw new SshException(e, 132, "Decompress data failed.");
        }
    }

    @Override
    protected void flushOutput() {
        try {
            if (outputStream == null) {
                PacketOutputSink packetOutput = new PacketOutputSink(this);
                switch (getAlgorithm()) {
                    case 0:
                        outputStream = packetOutput;
                        break;
                    case 1:
                        outputStream = new DeflateOutputStream(packetOutput);
                        ((DeflateOutputStream) outputStream).setLevel(level);
                        break;
                    case 2:
                        outputStream = new GzipOutputStream(packetOutput);
                        ((GzipOutputStream) outputStream).setLevel(level);
                        break;
                    case 3:
                        outputStream = new LzmaOutputStream(packetOutput, level, null);
                        break;
                    default:
                        throw new SshException(133, "Unsupported compression algorithm.");
                }
            }

            // Writes whatever is pending and empties the buffer.
            outputStream.write(streamBuffer, 0, bufferCount);
            bufferCount = 0;
        }
        catch (IOException e) {
            throw new SshException(e, 133, "Decompress data failed.");
        }
    }

    @Override
    protected void closeOutput() {
        try {
            outputStream.close();
        }
        catch (IOException e) {
            throw new SshException(e, 133, "Decompress data failed.");
        }
    }

    @Override
    protected void writeBody(ByteBuilder buffer) throws SshException {
        // The algorithm byte always comes first. A non-streaming packet with no data cannot be
        // written.
        writeInt(buffer, algorithm, 1);

        if (!isStreaming()) {
            if(data.getLength() > 0)
                buffer.append(data.getBytes(), data.getLength());
            else
                throw new SshException(131, PacketUtils.getErrorMessage(131));
        }
    }

    @Override
    protected void readBody() throws SshException {
        algorithm = (byte) readInt(1);

        data.clear();
        readBytes(data, -1);
    }

    @Override
    public String toString() {
        // Called only for what it writes into description; its return value is not used.
        super.toString();

        description.append("\r\n\tCompression Algorithm: ");
        description.append(PacketUtils.getCompressionName(getAlgorithm()));

        description.append("\r\n\tCompressed Data: ");

        // Streamed bodies are not held in memory, so only their length, when known, can be shown.
        if (hasStreamLength() || isStreaming()) {
            description.append("[Dynamic Data]");
            if (hasStreamLength())
            {
                description.append(", len = ");
                description.append(getStreamLength());
            }
        }
        else {
            PacketUtils.appendHex(getData(), getDataLength(), description);
        }

        return description.asString();
    }
}
