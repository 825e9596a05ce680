package IxriZa;

/**
 * Forwards log lines to whichever of the two sinks was supplied, prefixing each with "SMIME: ".
 */
class SmimeLogger implements LogListener {
    private LogSink logSink = null;
    private AltLogSink altLogSink = null;

    public SmimeLogger(LogSink sink) {
        this.logSink = sink;
        this.altLogSink = null;
    }

    public SmimeLogger(AltLogSink sink) {
        this.logSink = null;
        this.altLogSink = sink;
    }

    @Override
    public void log(int level, String message) {
        if (logSink != null)
            logSink.log(level, "SMIME: " + message);

        if (altLogSink != null)
            altLogSink.log(level, "SMIME: " + message);
    }

    /**
     * Protocol text and binary events are ignored.
     */
    @Override
    public void onTextEvent(String protocol, String source,
            String eventName, String data) {
    }

    @Override
    public void onBinaryEvent(String protocol, String source,
            String eventName, byte[] data) {
    }
}
