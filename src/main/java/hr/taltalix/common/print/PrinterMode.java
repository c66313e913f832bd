package hr.taltalix.common.print;

/**
 * Ispis tekstualnog izvjestaja ili graficki (Jasper) ispis.
 */
public enum PrinterMode {
    TEXT_MODE,
    GRAPHIC_MODE
}
