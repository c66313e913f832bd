/*
 * Lists the parameter key names as enum constants with no fields or methods, so each key is known
 * only by its name and ordinal. Inserting or reordering constants shifts every later ordinal.
 */
package hr.taltalix.pos.data;

public enum ParametarKaseKeyType {
    BROJ_NITI,
    BR_DANA_ODSTUPANJA,
    DEFAULT,
    DEFAULT_PCARD_VN,
    DOZVOLJENI_OJ,
    ENABLED,
    FILTER_NUMBER,
    GUEST_NUMBER,
    KONTROLA,
    MENI,
    MENI_HEIGHT,
    MENI_WIDTH,
    NAZIV,
    PARAMETAR,
    PASSWORD,
    PATH,
    PICTURE_PATH,
    PORT,
    PORT2,
    PRINT_ENABLED,
    PRINT_FUNKCIJA_ENABLED,
    PROVJERI_PAYCARD,
    REMOTE_PATH,
    SERVER,
    SERVER2,
    SIFRA_POVRAT_SREDSTAVA,
    SIFRE_PREPAID_ARTIKALA,
    SIFRE_VN_NEPLACANJE,
    SLANJE_GOTOVINSKIH,
    SUBVENCIJA,
    TEKST,
    TIMEOUT,
    TOTAL_IZNOS_BEZ_PREPAIDA,
    TOTAL_NAZIV,
    URL,
    USERNAME,
    VALUE,
    VRIJEME_RADA,
    DOD_INFO_RACUNA_MESSAGE,
    SIFRE_VEZANIH_VN

}
