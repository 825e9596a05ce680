package IxriZa;

import java.sql.Types;

/**
 * The result type of a node, as a java.sql.Types code.
 */
public class Result {

    public static final Result BOOLEAN = new Result(Types.BOOLEAN);

    public final int type;

    public Result(int type) {
        this.type = type;
    }
}
