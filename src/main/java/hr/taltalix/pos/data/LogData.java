/*
 * Five named constants with no fields or behaviour.
 */
package hr.taltalix.pos.data;

public enum LogData
{
    BR_RACUNA,
    PRVI_RACUN,
    ZADNJI_RACUN,
    SUMA,
    NEFISK_RACUNI
}
