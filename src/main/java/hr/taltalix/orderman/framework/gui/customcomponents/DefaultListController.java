/*
 * Ignores presses and sideways swipes and scrolls the list on vertical drags, with a drag up
 * calling scrollDown and a drag down calling scrollUp.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

public class DefaultListController implements OmanListController {

    public void pressed(OmanList list, int index) {
    }

    public void draggedLeft(OmanList list, int index) {
    }

    public void draggedRight(OmanList list, int index) {
    }

    public void draggedUp(OmanList list, int index) {
        list.scrollDown();
    }

    public void draggedDown(OmanList list, int index) {
        list.scrollUp();
    }

    public void wedeledLeft(OmanList list, int index, int touchModeModifier) {
    }

    public void wedeledRight(OmanList list, int index, int touchModeModifier) {
    }

}
