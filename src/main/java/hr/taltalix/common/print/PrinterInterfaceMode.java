package hr.taltalix.common.print;

/**
 * Nacin spajanja na printer: preko upravljackog programa (driver) ili izravno na port.
 */
public enum PrinterInterfaceMode {
    DRIVER_MODE,
    DIRECT_MODE
}
