/*
 * Holds one named detail of a bill payment: a naziv/vrijednost string pair, optionally tied to a
 * NaplataRacuna. It answers the inherited contract with fixed values. Constructors that take
 * values reject null input with a message built from CommonsBundle texts; the copy and no-arg
 * constructors make no such check. Equality and hashing depend on naplataRacuna and naziv, and
 * sorting on naziv alone, so vrijednost, id and commonDetalj affect neither. The gas id is the own
 * id, an update is always reported as needed, and the activity flags are ignored.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;

import java.util.Objects;
import java.util.ResourceBundle;

/**
 * equals and hashCode use naplataRacuna, which may be null, and naziv, which must be non-null. compareTo orders by
 * naziv only, so it can return 0 for details that equals treats as different.
 */
public class DetaljNaplate extends VersionControl implements Comparable<DetaljNaplate>, NaplataRacunaDependent {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    /**
     * Stays -1 until an id is set, and getGasId returns this same value.
     */
    protected long id = -1;
    protected NaplataRacuna naplataRacuna;
    protected String naziv;
    protected String vrijednost;
    /**
     * Marked transient, so serialization that honours transient skips it. Only the Boolean-taking
     * constructor or the setter move it away from false, and either can set it to null.
     */
    private transient Boolean commonDetalj = false;

    /**
     * Shares the same naplataRacuna reference rather than copying it, and takes naziv and
     * vrijednost as they are. id stays -1, commonDetalj stays false, and no null check is made.
     */
    public DetaljNaplate(DetaljNaplate detaljNaplate) {
        this.naplataRacuna = detaljNaplate.naplataRacuna;
        this.naziv = detaljNaplate.naziv;
        this.vrijednost = detaljNaplate.vrijednost;
    }

    public DetaljNaplate() {
    }

    public DetaljNaplate(String naziv, String vrijednost) {
        if (null == naziv || null == vrijednost) {
            // Each value is appended as given, so a null argument appears in the message as the
            // text null.
            throw new IllegalArgumentException(
                    BUNDLE.getString("error.detaljNaplateNaziv") + naziv + " "
                    + BUNDLE.getString("error.detaljNaplateVrijednost") + vrijednost);
        }
        this.setNaziv(naziv);
        this.setVrijednost(vrijednost);
    }

    public DetaljNaplate(String naziv, String vrijednost, Boolean commonDetalj) {
        this(naziv, vrijednost);
        this.commonDetalj = commonDetalj;
    }

    public DetaljNaplate(String naziv, String vrijednost, NaplataRacuna naplataRacuna) {
        if (null == naziv || null == vrijednost || null == naplataRacuna) {
            // naplataRacuna is asked for its payment-means name only when present; otherwise null
            // is appended to the message.
            throw new IllegalArgumentException(BUNDLE.getString("error.detaljNaplateNaziv") + naziv + " "
                    + BUNDLE.getString("error.detaljNaplateVrijednost") + vrijednost + " "
                    + BUNDLE.getString("error.detaljNaplateNaplataRacuna")
                    + (naplataRacuna != null ? naplataRacuna.getSredstvoPlacanjaNaziv() : null));
        }
        this.setNaziv(naziv);
        this.setVrijednost(vrijednost);
        this.setNaplataRacuna(naplataRacuna);
    }

    @Override
    public Long getId() {
        return id;
    }

    /**
     * A null argument throws NullPointerException when it is unboxed into the primitive long
     * field.
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public NaplataRacuna getNaplataRacuna() {
        return naplataRacuna;
    }

    @Override
    public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
        this.naplataRacuna = naplataRacuna;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getVrijednost() {
        return vrijednost;
    }

    public void setVrijednost(String vrijednost) {
        this.vrijednost = vrijednost;
    }

    public Boolean getCommonDetalj() {
        return commonDetalj;
    }

    public void setCommonDetalj(Boolean commonDetalj) {
        this.commonDetalj = commonDetalj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DetaljNaplate)) {
            return false;
        }

        DetaljNaplate detaljNaplate = (DetaljNaplate) o;

        if (!Objects.equals(naplataRacuna, detaljNaplate.naplataRacuna)) {
            return false;
        }
        if (!naziv.equals(detaljNaplate.naziv)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. With no naplataRacuna the result is 29 * 0 +
        // naziv.hashCode(), which is just the hash of naziv.
        int result = Objects.hashCode(naplataRacuna);
        result = 29 * result + naziv.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // id and naplataRacuna are left out of the text.
        final StringBuilder sb = new StringBuilder("DetaljNaplate{");
        sb.append("naziv='").append(naziv).append('\'');
        sb.append(", vrijednost='").append(vrijednost).append('\'');
        sb.append(", commonDetalj=").append(commonDetalj);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int compareTo(DetaljNaplate detaljNaplate) {
        // Orders lexicographically by naziv, so "Iznos" sorts before "Kartica". A null naziv on
        // either side throws NullPointerException.
        return this.getNaziv().compareTo(detaljNaplate.getNaziv());
    }

    @Override
    public boolean updateNeeded(Object baseObject) {
        // Always true, so callers treat every detail as changed.
        return true;
    }

    /**
     * The argument is ignored because the gas id is read from id.
     */
    @Override
    public void setGasId(Long gasId) {
    }

    @Override
    public Long getGasId() {
        return id;
    }

    /**
     * Does nothing. isAktivno always returns true and setAktivno ignores its argument, so a detail
     * can never become inactive.
     */
    @Override
    public void deactivate() {
    }

    @Override
    public boolean isAktivno() {
        return true;
    }

    @Override
    public void setAktivno(boolean aktivno) {
    }
}
