package IxriZa;

import java.sql.Types;

/**
 * The result type of a node: a java.sql.Types code with its precision and scale.
 */
public class Result {

    public static final Result BOOLEAN = new Result(Types.BOOLEAN);

    public final int type;
    public final int precision;
    public final int scale;

    public Result(int type, int precision, int scale) {
        this.type = type;
        this.precision = precision;
        this.scale = scale;
    }

    public Result(int type) {
        this(type, 0, 0);
    }
}
