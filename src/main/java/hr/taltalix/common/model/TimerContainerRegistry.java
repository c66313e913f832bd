/*
 * Keeps one process-wide set of timer containers that other code adds and removes, and on reload
 * asks every registered container to reload its timers. The containers sit in a HashSet, so
 * registering equal containers twice keeps one entry, and reload calls it once.
 */
package hr.taltalix.common.model;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class TimerContainerRegistry {
    private static TimerContainerRegistry instance;

    private Set<TimerContainer> timerContainers = new HashSet<TimerContainer>();

    private TimerContainerRegistry() {
        // nema potrebe za instanciranjem
    }

    /**
     * Creates the single instance lazily on the first call, and later calls return that same
     * object.
     */
    public static TimerContainerRegistry getInstance() {
        if (instance == null) {
            instance = new TimerContainerRegistry();
        }
        return instance;
    }

    public void register(TimerContainer timerContainer) {
        timerContainers.add(timerContainer);
    }

    public void unregister(TimerContainer timerContainer) {
        timerContainers.remove(timerContainer);
    }

    /**
     * Osvježava timere na svim kontejnerima.
     */
    public void reload() {
        // Iterates over a copy, so a container may register or unregister during its reloadTimers
        // without the loop over the set throwing ConcurrentModificationException.
        for (TimerContainer timerContainer : new LinkedList<TimerContainer>(timerContainers)) {
            timerContainer.reloadTimers();
        }
    }
}
