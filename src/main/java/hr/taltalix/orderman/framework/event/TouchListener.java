package hr.taltalix.orderman.framework.event;

import java.util.EventListener;

/**
 * Receives the gestures made on a touch area: a press, a drag in one of four directions, or a
 * wedel (a zigzag stroke) to the left or right.
 */
public interface TouchListener extends EventListener {

    public void pressed(OmanTouchEvent e);

    public void draggedLeft(OmanTouchEvent e);

    public void draggedRight(OmanTouchEvent e);

    public void draggedUp(OmanTouchEvent e);

    public void draggedDown(OmanTouchEvent e);

    public void wedeledLeft(OmanTouchEvent e);

    public void wedeledRight(OmanTouchEvent e);
}
