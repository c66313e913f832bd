/*
 * Event describing the outcome of an edit: the edited object, whether it was committed or
 * cancelled, and a delete flag.
 */
package hr.taltalix.common.ui;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.EventObject;

public class EditEvent extends EventObject {

    private Object editedObject;
    private Type editType; // CANCELLED, COMITTED
    private boolean delete;

    public EditEvent(Object source, Object editedObject, Type type, boolean deleted) {
        super(source);
        this.editedObject = editedObject;
        this.editType = type;
        this.delete = deleted;
    }

    public Object getEditedObject() {
        return editedObject;
    }

    public Type getEditType() {
        return editType;
    }
    
    public boolean isDelete() {
        return delete;
    }

    /**
     * Type keeps its instances unique even across serialization, because readResolve swaps a
     * deserialized copy for the shared instance at VALUES[id].
     */
    public static final class Type implements Serializable {

        private Type(int id, String s) {
            this.id = id;
            description = s;
        }

        private Object readResolve() throws ObjectStreamException {
            return VALUES[id];
        }

        public static int index = 0;
        /**
         * Static fields initialise in order, so index++ gives COMITTED id 0 and CANCELLED id 1.
         * These match their positions in VALUES, which is declared after them.
         */
        public static final Type COMITTED = new Type(index++, "COMITTED");
        public static final Type CANCELLED = new Type(index++, "CANCELLED");
        
        private int id;
        private String description;
        private static final Type VALUES[] = {
            COMITTED, CANCELLED
        };
    }
}
