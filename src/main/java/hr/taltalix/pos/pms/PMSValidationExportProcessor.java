package hr.taltalix.pos.pms;

import hr.taltalix.pos.pms.opera.PMSValidationException;

/**
 * Checks before payment that a bill can be posted to the hotel PMS.
 */
public interface PMSValidationExportProcessor {

    void validate() throws PMSValidationException;
}
