package IxriZa;

import java.sql.Types;

/**
 * The kinds of operand values that are made of other values, by java.sql.Types code.
 */
public final class OperandKinds {

    public enum Kind {
        ARRAY(Types.ARRAY), OBJECT(Types.JAVA_OBJECT), TEXT(Types.LONGVARCHAR);

        private final int code;

        Kind(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }

        /**
         * Types whose values are records or documents of named parts.
         */
        public static boolean isStructured(int type) {
            return type == Types.STRUCT || type == Types.SQLXML;
        }
    }
}
