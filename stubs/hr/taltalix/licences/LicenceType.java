/*
 * Stand-in for the maker's licensing library (hr.taltalix.licences), which no registry serves.
 * The feature licences the POS checks, by the names its callers use.
 */
package hr.taltalix.licences;

public enum LicenceType {
    OPERA, PROTEL, ORDERMAN, PAYCARD, GARTNER
}
