package IxriZa;

/**
 * JsonResponseHandler under the name its callers use.
 */
public class JsonResponseParser extends JsonResponseHandler {
}
