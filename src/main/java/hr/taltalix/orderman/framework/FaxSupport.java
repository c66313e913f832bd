package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.framework.gui.OmanControl;

public interface FaxSupport extends OmanControl {

    /**
     * Postavlja komponentu koja će primati događaje o primljenim porukama.
     */
    public void setTargetListener(FaxListener listener);

    public FaxListener getTargetListener();
    
    void setEnabled(boolean enabled);
}
