package hr.taltalix.pos.data;

/**
 * How a discount is given: as a percentage of the amount or as a fixed amount.
 */
public enum PopustTip {
    POSTOTAK,
    IZNOS
}
