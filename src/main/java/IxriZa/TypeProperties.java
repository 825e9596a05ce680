package IxriZa;

/**
 * The type limits of a connection: the largest width (precision) and height (scale) of a type,
 * and the Result of a type from the sizes known of it.
 */
public class TypeProperties {

    public int maxWidth(int type) {
        return SqlTypes.hasScale(type) ? 38 : Integer.MAX_VALUE;
    }

    public int maxHeight(int type) {
        return maxWidth(type);
    }

    /**
     * Width is the precision; height the scale, else the given scale; what is null takes the
     * type's default.
     */
    public Result createType(int type, Integer scale, Integer width, Integer height) {
        int[] defaults = SqlTypes.defaultProperties(null, type, width, height != null ? height : scale, null, false);
        return new Result(type, defaults[0], defaults[1]);
    }
}
