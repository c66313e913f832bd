package hr.taltalix.common.data;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;

import java.util.Date;

/**
 * Implementacija DateTimeDataService-a koji koristi bilo koju bazu podataka.
 */
public class DatabaseDateTimeDataService implements DateTimeDataService {
    /** Instanca. */
    private DateTimeDataService delegate;
    /** DateTimeDataService za Oracle. */
    private DateTimeDataService oracleDateTimeDataService;
    /** DateTimeDataService za localhost. */
    private DateTimeDataService localDateTimeDataService;
    
    /*
     * (non-Javadoc)
     * @see hr.taltalix.common.data.DateTimeDataService#getDate()
     */
    public Date getDate() {
        return getDelegate().getDate();
    }
    
    /* (non-Javadoc)
     * @see hr.taltalix.common.data.DateTimeDataService#isEqualToLocal()
     */
    public boolean isEqualToLocal() {
    	return getDelegate().isEqualToLocal();
    }

    /**
     * Vraca delegata na osnovu podataka za bazu podataka.
     * @return delegat.
     */
    private DateTimeDataService getDelegate() {
        // The choice is made on the first call and then kept; later driver changes or setter calls
        // do not replace it. If the chosen service was never set, delegate stays null and the
        // choice is repeated on the next call.
        if (null == delegate) {
            // Any driver other than the Oracle one uses the local service.
            if (Database.ORACLE.getDriver().equals(DbUtil.getDriver())) {
                delegate = oracleDateTimeDataService;
            } else {
                delegate = localDateTimeDataService;
            }
        }
        return delegate;
    }

    /**
     * Setter za DateTimeDataService za localhost.
     * @param localDateTimeDataService DateTimeDataService za localhost
     */
    public void setLocalDateTimeDataService(DateTimeDataService localDateTimeDataService) {
        this.localDateTimeDataService = localDateTimeDataService;
    }

    /**
     * Setter za DateTimeDataService za Oracle.
     * @param oracleDateTimeDataService DateTimeDataService za Oracle.
     */
    public void setOracleDateTimeDataService(DateTimeDataService oracleDateTimeDataService) {
        this.oracleDateTimeDataService = oracleDateTimeDataService;
    }
}
