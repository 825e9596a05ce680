package IxriZa;

/**
 * Receives log lines with their level.
 */
interface LogSink {
    void log(int level, String message);
}
