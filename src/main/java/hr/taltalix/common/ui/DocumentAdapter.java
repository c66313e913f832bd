package hr.taltalix.common.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DocumentListener koji svaku promjenu dokumenta (unos, brisanje, promjena atributa) javlja jednom
 * metodom textChange.
 */
public abstract class DocumentAdapter implements DocumentListener {

    public abstract void textChange(DocumentEvent e);

    @Override
    public void insertUpdate(DocumentEvent e) {
        textChange(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        textChange(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        textChange(e);
    }
}
