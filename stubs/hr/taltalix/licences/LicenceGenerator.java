/*
 * Stand-in for the maker's licensing library (hr.taltalix.licences), which no registry serves.
 * It makes no key: no stored licence value ever equals what it returns, so every feature
 * licence check (Opera, Protel, Orderman, Paycard, Gantner) refuses, as without the real library.
 */
package hr.taltalix.licences;

public final class LicenceGenerator {

    private LicenceGenerator() {
    }

    /** Always refuses: there is no key for any till and licence type. */
    public static String createLicenseKey(String sifraKase, LicenceType type) {
        return null;
    }
}
