package hr.taltalix.common.data;

/**
 * Ishod zapisa koji nosi PosData (npr. izvrsavanja SQL naredbe pri nadogradnji baze).
 */
public enum DataStatus {

    SUCESS,
    FAIL;

}
