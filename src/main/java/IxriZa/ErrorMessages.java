package IxriZa;

/**
 * ErrorFactory under the name its callers use.
 */
public class ErrorMessages extends ErrorFactory {
}
