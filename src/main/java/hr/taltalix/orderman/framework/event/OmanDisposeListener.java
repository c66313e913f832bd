package hr.taltalix.orderman.framework.event;

import hr.taltalix.orderman.framework.gui.customcomponents.OmanEventObject;

import java.util.EventListener;

/**
 * Told once a component has been disposed; the event's source is the disposed component.
 */
public interface OmanDisposeListener extends EventListener {

    public void disposed(OmanEventObject event);
}
