package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;

/**
 * Izvor broja otvorenih sesija prema bazi, koji prikazuje monitor aplikacije.
 */
public interface SessionMonitorDataService {

    int findSessionCount() throws ServiceException;
}
