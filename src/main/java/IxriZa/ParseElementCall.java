package IxriZa;

import java.util.Set;

/**
 * The element for the call tag, which runs an operation.
 */
class ParseElementCall extends ParseElement {

    static final Set<String> KEYWORDS = Set.of("call");

    /** Set when it stands for a push with an op attribute: the items the call gives are pushed. */
    boolean fromPush;

    void setFromPush(boolean fromPush) {
        this.fromPush = fromPush;
    }

    ParseElementCall(ParseContext context) {
        super(context);
    }
}
