package IxriZa;

import java.util.ArrayList;
import java.util.List;

/**
 * A collecting state: add takes a row's operand, and complete makes the state's value the list
 * of the values taken, typed as the result column. Null while nothing is taken.
 */
public class EmptyWindowState extends WindowState {

    private final List<Operand> items = new ArrayList<>();

    public EmptyWindowState() {
        super(null);
    }

    @Override
    public boolean isNull() {
        return items.isEmpty();
    }

    @Override
    public void add(Operand item) {
        items.add(item);
    }

    public void complete(CompileContext context, RangeVariable range) {
        List<Object> list = new ArrayList<>();
        items.forEach(item -> list.add(item.getValue()));
        setValue(list);
        type = range.getType();
    }
}
