package IxriZa;

/**
 * JsonWriter under the name its callers use.
 */
public class JsonBuilder extends JsonWriter {
}
