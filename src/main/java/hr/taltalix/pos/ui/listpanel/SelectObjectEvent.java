package hr.taltalix.pos.ui.listpanel;

import java.util.EventObject;

/**
 * A list panel's choice: the object the user committed, or a cancel (no object).
 */
public class SelectObjectEvent<T> extends EventObject {

    public enum Type {
        COMITTED,
        CANCELLED
    }

    private final T selectedObject;
    private final Type type;

    public SelectObjectEvent(Object source, T selectedObject, Type type) {
        super(source);
        this.selectedObject = selectedObject;
        this.type = type;
    }

    public T getSelectedObject() {
        return selectedObject;
    }

    public Type getType() {
        return type;
    }
}
