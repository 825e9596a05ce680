package IxriZa;

import java.awt.event.MouseEvent;

/**
 * The host panel of a table whose cells react to clicks; given by the caller.
 */
public interface TablePanel {

    void handleMouseEvent(MouseEvent e);
}
