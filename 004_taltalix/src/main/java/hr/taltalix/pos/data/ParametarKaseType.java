/*
 * Lists register parameter kinds as bare enum constants with no fields or methods. Their names and
 * ordinals follow declaration order, so reordering or renaming constants changes both.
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
    NARUDZBE_GOSTA,
    REZERVACIJE_STOLA,
    NOTIFICATIONS,
    SOUND_NOTIFICATIONS,
    POZIV_KONOBARA,
    ORDERS_PANEL,
    RAD_S_NAPOJNICOM,
    AUTORIZACIJA_STORNA,
    ISPIS_EFT_SLIPA;
}
