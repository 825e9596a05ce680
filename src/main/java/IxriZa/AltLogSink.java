package IxriZa;

/**
 * LogSink under its other name; a distinct type so that both SmimeLogger constructors stay.
 */
interface AltLogSink extends LogSink {
}
