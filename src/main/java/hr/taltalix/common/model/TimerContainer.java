package hr.taltalix.common.model;

/**
 * Objekt koji drzi timere; TimerContainerRegistry.reload() ih trazi da ih ponovno ucita.
 */
public interface TimerContainer {

    void reloadTimers();
}
