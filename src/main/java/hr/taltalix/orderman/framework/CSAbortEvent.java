/*
 * Event holding a MagneticCardReader source and its orderman, passed to CardSwipeListener.onAbort;
 * getSource returns the reader type.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.framework.gui.customcomponents.OmanEventObject;

public class CSAbortEvent extends OmanEventObject {

    public CSAbortEvent(MagneticCardReader source, OrdermanDevice orderman) {
        super(source, orderman);
    }

    @Override
    public MagneticCardReader getSource() {
        return (MagneticCardReader) super.getSource();
    }
}
