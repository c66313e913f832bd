/*
 * Enumerates the cash-register parameter categories as plain constants without fields or methods.
 * Each category is identified by its exact name, including letter case.
 */
package hr.taltalix.pos.data;

public enum ParametarKaseType {

    BACKUP,
    DALJINSKO,
    GRAFICKI_UNOS_STOLA,
    NAPLATA_SA_TOTAl_0,
    OGRANICENE_NARUDZBE,
    OPERA,
    PONDI_TICKET,
    PREPAID,
    PRIJEVOD,
    PRIJEVOD_DOD_INFO_RN,
    DOD_INFO_RACUNA,
    PROTEL,
    RAD_SA_STOLICAMA,
    RAD_S_PREDRACUNOM,
    RAZNO,
    REDOSLJED,
    REFRESH,
    TICKET,
    WELLNESS,
    WIRELESS,
    UCESTALOST_AUTO_FISK,
    DEFAULT_CJENIK_GOSTA,
    NARUDZBE_GOSTA;
}
