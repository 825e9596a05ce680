package IxriZa;

/**
 * HttpRequest under the name its callers use.
 */
public class WebRequest extends HttpRequest {

    public WebRequest(HttpRequest spec, JsonTransform transform, boolean scalar) {
        super(spec, transform, scalar);
    }
}
