package IxriZa;

/**
 * HttpRequest under the name its callers use.
 */
public class OdooRequest extends HttpRequest {

    public OdooRequest(HttpRequest spec, JsonTransform transform, boolean scalar) {
        super(spec, transform, scalar);
    }
}
