package hr.taltalix.orderman.framework.event;

/**
 * OmanMessageBoxListener that ignores every button; subclasses override the buttons they need.
 */
public abstract class OmanMessageBoxAdapter implements OmanMessageBoxListener {

	public void onOK() {
	}

	public void onCancel() {
	}

	public void onYes() {
	}

	public void onNo() {
	}
}
