package IxriZa;

/**
 * A LogSink that also receives protocol text and binary events.
 */
interface LogListener extends LogSink {
    void onTextEvent(String protocol, String source, String eventName, String data);

    void onBinaryEvent(String protocol, String source, String eventName, byte[] data);
}
