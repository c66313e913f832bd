package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.framework.event.OmanDisposeListener;

public interface Disposable {

    /**
     * Moze se zvati vise puta, tako da implementacija za vise poziva treba
     * imati iste efekte
     */
    public void dispose();

    public void addDisposeListener(OmanDisposeListener listener);

    public void removeDisposeListener(OmanDisposeListener listener);
}
