/*
 * Models one name/value detail of a NaplataRacuna payment. The value is stored as text and can
 * also be read as a long. Details sort by naziv and are equal by owner plus naziv, so a set keeps
 * one detail per name per payment. The VersionControl and NaplataRacunaDependent methods at the
 * end always report the detail as active and as needing an update, and they return id as the gas
 * id.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.ResourceBundle;

public class DetaljNaplate extends VersionControl implements Comparable<DetaljNaplate>, NaplataRacunaDependent {
    /**
     * An instance field used by the constructors' error messages; field initializers run before
     * constructor bodies, so it is ready when the null checks run.
     */
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    private static final String OPERA_SUBTOTAL_NAME = "Subtotal";
    /**
     * Stays -1 until setId is called; setId unboxes its argument, so setId(null) throws
     * NullPointerException.
     */
    protected long id = -1L;
    protected NaplataRacuna naplataRacuna;
    protected String naziv;
    protected String vrijednost;
    /**
     * Transient and left out of equals and compareTo.
     */
    private transient Boolean commonDetalj = false;

    public DetaljNaplate() {
    }

    public DetaljNaplate(DetaljNaplate detaljNaplate) {
        // Copies only owner, naziv and vrijednost, so the copy keeps id -1 and commonDetalj false
        // while sharing the same NaplataRacuna reference.
        this.naplataRacuna = detaljNaplate.naplataRacuna;
        this.naziv = detaljNaplate.naziv;
        this.vrijednost = detaljNaplate.vrijednost;
    }

    public DetaljNaplate(String naziv, String vrijednost) {
        if (null == naziv || null == vrijednost) {
            // Both values are required, but the message is formatted with vrijednost only.
            throw new IllegalArgumentException(MessageFormat.format(BUNDLE.getString("error.detaljNaplateNaziv"), vrijednost));
        }
        setNaziv(naziv);
        setVrijednost(vrijednost);
    }

    public DetaljNaplate(String naziv, String vrijednost, Boolean commonDetalj) {
        this(naziv, vrijednost);
        this.commonDetalj = commonDetalj;
    }

    public DetaljNaplate(String naziv, String vrijednost, NaplataRacuna naplataRacuna) {
        if (null == naziv || null == vrijednost || null == naplataRacuna) {
            throw new IllegalArgumentException(MessageFormat.format(BUNDLE.getString("error.detaljNaplateNaplataRacuna"), naziv, vrijednost,
                    naplataRacuna == null ? null : naplataRacuna.getSredstvoPlacanjaNaziv()));
        }
        setNaziv(naziv);
        setVrijednost(vrijednost);
        setNaplataRacuna(naplataRacuna);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public NaplataRacuna getNaplataRacuna() {
        return naplataRacuna;
    }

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

    public Long getLongValue() {
        if (Objects.isNull(vrijednost)) {
            return null;
        }
        try {
            // No trimming, so "42" gives 42, while " 42" or "4.2" gives null.
            return Long.parseLong(vrijednost);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void setVrijednost(String vrijednost) {
        this.vrijednost = vrijednost;
    }

    public boolean isOperaSubtotal() {
        // This is a prefix match, so "Subtotal2" also counts; a null naziv, as left by the no-arg
        // constructor, throws NullPointerException.
        return naziv.startsWith(OPERA_SUBTOTAL_NAME);
    }

    public Boolean getCommonDetalj() {
        return commonDetalj;
    }

    public void setCommonDetalj(Boolean commonDetalj) {
        this.commonDetalj = commonDetalj;
    }

    /**
     * Two details are equal when owner and naziv match; vrijednost and id are ignored. The owner
     * may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof DetaljNaplate)) return false;

        DetaljNaplate detaljNaplate = (DetaljNaplate) o;

        if (!Objects.equals(naplataRacuna, detaljNaplate.naplataRacuna)) return false;
        // Throws NullPointerException when this detail's naziv is null.
        if (!naziv.equals(detaljNaplate.naziv)) return false;

        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DetaljNaplate{");
        sb.append("naziv='").append(naziv).append('\'');
        sb.append(", vrijednost='").append(vrijednost).append('\'');
        sb.append(", commonDetalj=").append(commonDetalj);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int compareTo(DetaljNaplate o) {
        // Case-sensitive natural String order, so "Subtotal" sorts before "subtotal".
        return this.getNaziv().compareTo(o.getNaziv());
    }

    @Override
    public boolean updateNeeded(Object o) {
        return true;
    }

    @Override
    public void setGasId(Long gasId) {

    }

    @Override
    public Long getGasId() {
        // The gas id is the row id; setGasId has an empty body, so the two cannot diverge.
        return id;
    }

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
