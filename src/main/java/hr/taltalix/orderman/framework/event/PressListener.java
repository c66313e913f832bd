package hr.taltalix.orderman.framework.event;

/**
 * TouchListener for areas that only react to a press: drags and wedels are ignored unless a
 * subclass overrides them.
 */
public abstract class PressListener implements TouchListener {

	public abstract void pressed(OmanTouchEvent e);

	public void draggedLeft(OmanTouchEvent e) {
	}

	public void draggedRight(OmanTouchEvent e) {
	}

	public void draggedUp(OmanTouchEvent e) {
	}

	public void draggedDown(OmanTouchEvent e) {
	}

	public void wedeledLeft(OmanTouchEvent e) {
	}

	public void wedeledRight(OmanTouchEvent e) {
	}
}
