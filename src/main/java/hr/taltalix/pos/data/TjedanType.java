package hr.taltalix.pos.data;

/**
 * Days of the week as a chron job stores them (Croatian abbreviations), Sunday first like
 * Calendar.DAY_OF_WEEK.
 */
public enum TjedanType {
    NED,
    PON,
    UTO,
    SRI,
    CET,
    PET,
    SUB
}
