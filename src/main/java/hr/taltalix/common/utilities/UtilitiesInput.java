/*
 * Binds keyboard keys to Swing actions through each component's InputMap and ActionMap: a
 * keystroke maps to a string key, and the ActionMap maps that key to the action. The Enter and
 * Escape helpers bind for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the key fires while focus is
 * anywhere inside the component. The dispose helpers bind on a window's layered pane, so Escape
 * closes the window whatever holds focus.
 */
package hr.taltalix.common.utilities;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.KeyStroke;

public final class UtilitiesInput {

    private UtilitiesInput() {
    }

    /**
     * Register JComponent action mapping into actionMap
     *
     * @param component
     * @param ACTION_MAP_KEY
     * @param action
     * @param keyStroke
     */
    public static void registerKeyAction(JComponent component, String ACTION_MAP_KEY, javax.swing.Action action, KeyStroke keyStroke) {
        // The string key joins the two maps; reusing a key on the same component replaces the
        // earlier action.
        ActionMap actionMap = component.getActionMap();
        actionMap.put(ACTION_MAP_KEY, action);
        InputMap map = component.getInputMap();
        map.put(keyStroke, ACTION_MAP_KEY);
        // The no-argument getInputMap() is the WHEN_FOCUSED map, and installing that same map for
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes both conditions share it, so the binding also
        // fires when a child of the component has focus.
        component.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, map);
    }

    public static void runActionOnEscapeKey(JComponent comp, javax.swing.Action action) {
        final String ACTION_MAP_KEY_ESCAPE = "ESCAPE";
        InputMap inputMap = comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // The false flag binds the key press, not the release; a second call on the same component
        // replaces the action stored under "ESCAPE".
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), ACTION_MAP_KEY_ESCAPE);
        comp.getActionMap().put(ACTION_MAP_KEY_ESCAPE, action);
    }

    public static void runActionOnEnterKey(JComponent comp, javax.swing.Action action) {
        final String ACTION_MAP_KEY_ENTER = "ENTER";
        InputMap inputMap = comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), ACTION_MAP_KEY_ENTER);
        comp.getActionMap().put(ACTION_MAP_KEY_ENTER, action);
    }

    public static void setEscKeyStrokeDisposes(final JDialog dialog) {
        // bind ESC on the layered pane to dispose the dialog
        JLayeredPane layeredPane = dialog.getLayeredPane();

        KeyStroke escKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW covers any focused component in the dialog, and the WHEN_FOCUSED
        // entry covers the layered pane itself holding focus.
        layeredPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escKeyStroke, "close-it");
        layeredPane.getInputMap(JComponent.WHEN_FOCUSED).put(escKeyStroke, "close-it");
        layeredPane.getActionMap().put("close-it", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dialog.dispose();
            }
        });
    }

    public static void setEscKeyStrokeDisposes(final JFrame frame) {
        // bind ESC on the layered pane to dispose the frame
        JLayeredPane layeredPane = frame.getLayeredPane();

        KeyStroke escKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        layeredPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escKeyStroke, "close-it");
        layeredPane.getInputMap(JComponent.WHEN_FOCUSED).put(escKeyStroke, "close-it");
        layeredPane.getActionMap().put("close-it", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                frame.dispose();
            }
        });
    }
}
