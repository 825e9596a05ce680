package IxriZa;

/**
 * JsonResponseHandler under the name its callers use.
 */
public class ResponseCollector extends JsonResponseHandler {
}
