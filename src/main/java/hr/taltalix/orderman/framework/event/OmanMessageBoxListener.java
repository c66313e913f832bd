package hr.taltalix.orderman.framework.event;

import java.util.EventListener;

/**
 * Told which button closed an OmanMessageBox.
 */
public interface OmanMessageBoxListener extends EventListener {

    public void onOK();

    public void onCancel();

    public void onYes();

    public void onNo();
}
