package hr.taltalix.pos.ui.listpanel;

import java.util.EventListener;

/**
 * Told when the user picks an object in a list panel or cancels the choice.
 */
public interface SelectObjectListener<T> extends EventListener {

    void onObjectSelected(SelectObjectEvent<T> e);

    void onSelectCancelled(SelectObjectEvent<T> e);
}
