/*
 * Holds the price an article has in one price list, with its discount limits, active flag and
 * optional cost centre, and maps the price, the discounts and three foreign ids to JSON through
 * Gson annotations. Three comparisons serve different purposes. equals and hashCode identify an
 * entry by its article and price-list id. equalsByGasId matches the same pair but checks the
 * article through its own gas-id comparison. compareTo checks every business field, so
 * updateNeeded can tell whether a stored copy differs from an incoming one. The kasa id is read
 * from the attached article, so an entry without an article cannot supply it.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.math.BigDecimal;

public class ArtikalCjenika extends VersionControl
        implements GasLinkedKasaDependent, MultitenantResponseValidator {

    private static final String CIJENA = "pc";
    private static final String MAX_POPUST = "doz_popust";
    private static final String OBAVEZAN_POPUST = "popust";
    private static final String ID_PROIZVODA = "gas_pro_id";
    private static final String ID_MJESTA_TROSKA = "gas_mt_id";
    private static final String ID_NACINA_POTROSNJE = "gas_nac_id";

    /**
     * Primitive, with -1 meaning no id yet; setId unboxes its argument, so it must not be given
     * null.
     */
    protected long id = -1;
    protected Artikal artikal = null;

    protected Long cjenikId = null;
    protected MjestoTroska mjestoTroska = null;

    /**
     * Price and both discounts default to zero, so a newly built entry has non-null amounts for
     * comparison and serialization.
     */
    @Expose
    @SerializedName(CIJENA)
    protected BigDecimal cijena = new BigDecimal("0");

    @Expose
    @SerializedName(MAX_POPUST)
    protected BigDecimal maksimalanPopust = new BigDecimal("0");

    @Expose
    @SerializedName(OBAVEZAN_POPUST)
    protected BigDecimal obavezanPopust = new BigDecimal("0");

    protected boolean aktivno = true;

    /**
     * The three gas ids are filled only through Gson deserialization; they have getters but no
     * setters, and none of the comparisons look at them.
     */
    @Expose
    @SerializedName(ID_PROIZVODA)
    private Long artikalGasId;

    @Expose
    @SerializedName(ID_MJESTA_TROSKA)
    private Long mtGasId;

    @Expose
    @SerializedName(ID_NACINA_POTROSNJE)
    private Long cjenikGasId;

    public ArtikalCjenika() {
    }

    /**
     * The price list must be non-null, since only its id is read and kept.
     */
    public ArtikalCjenika(Artikal artikal, Cjenik cjenik, BigDecimal cijena) {
        this.artikal = artikal;
        this.cjenikId = cjenik.getId();
        this.cijena = cijena;
    }

    public ArtikalCjenika(Artikal artikal, Long cjenikId, BigDecimal cijena) {
        this.artikal = artikal;
        this.cjenikId = cjenikId;
        this.cijena = cijena;
    }

    /**
     * Copies the article and the cost centre through their copy constructors and shares the
     * immutable BigDecimal price; in the copy, id stays -1, both discounts stay zero and the gas
     * ids stay null.
     */
    public ArtikalCjenika(ArtikalCjenika artikalCjenika) {
        aktivno = artikalCjenika.aktivno;
        cijena = artikalCjenika.cijena;
        if (null != artikalCjenika.artikal) {
            artikal = new Artikal(artikalCjenika.artikal);
        }
        if (null != artikalCjenika.cjenikId) {
            cjenikId = artikalCjenika.cjenikId;
        }
        if (null != artikalCjenika.mjestoTroska) {
            mjestoTroska = new MjestoTroska(artikalCjenika.mjestoTroska);
        }
    }

    public Long getArtikalGasId() {
        return artikalGasId;
    }

    public Long getMtGasId() {
        return mtGasId;
    }

    public Long getCjenikGasId() {
        return cjenikGasId;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Artikal getArtikal() {
        return artikal;
    }

    public void setArtikal(Artikal artikal) {
        this.artikal = artikal;
    }

    public Long getCjenikId() {
        return cjenikId;
    }

    public void setCjenikId(Long cjenikId) {
        this.cjenikId = cjenikId;
    }

    public MjestoTroska getMjestoTroska() {
        return mjestoTroska;
    }

    public void setMjestoTroska(MjestoTroska mjestoTroska) {
        this.mjestoTroska = mjestoTroska;
    }

    public BigDecimal getCijena() {
        return cijena;
    }

    public void setCijena(BigDecimal cijena) {
        this.cijena = cijena;
    }

    @Override
    public boolean isAktivno() {
        return aktivno;
    }

    @Override
    public void setAktivno(boolean aktivno) {
        this.aktivno = aktivno;
    }

    /**
     * Delegates to the article, so artikal must be set before this is called; the matching setter
     * ignores its argument.
     */
    @Override
    public Long getKasaId() {
        return getArtikal().getKasaId();
    }

    @Override
    public void setKasaId(Long kasaId) {
    }

    public BigDecimal getMaksimalanPopust() {
        return maksimalanPopust;
    }

    public void setMaksimalanPopust(BigDecimal maksimalanPopust) {
        this.maksimalanPopust = maksimalanPopust;
    }

    public BigDecimal getObavezanPopust() {
        return obavezanPopust;
    }

    public void setObavezanPopust(BigDecimal obavezanPopust) {
        this.obavezanPopust = obavezanPopust;
    }

    /**
     * Always returns null, and the setter discards its value; only the separate article,
     * cost-centre and price-list gas ids are carried.
     */
    @Override
    public Long getGasId() {
        return null;
    }

    @Override
    public void setGasId(Long gasId) {
    }

    /**
     * True when any compared field differs; for example, a stored price of 1.0 against an incoming
     * 1.00 counts as a change, because BigDecimal.equals also compares scale.
     */
    @Override
    public boolean updateNeeded(Object object) {
        return !compareTo(object);
    }

    /**
     * Leaves out id and the gas ids. Article and cost centre match through their equalsByGasId,
     * while price, discounts and price-list id use plain equals, so a scale difference alone makes
     * two entries differ.
     */
    public boolean compareTo(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArtikalCjenika)) {
            return false;
        }

        final ArtikalCjenika that = (ArtikalCjenika) o;

        if (aktivno != that.aktivno) {
            return false;
        }
        if (artikal != null ? !artikal.equalsByGasId(that.artikal) : that.artikal
                != null)
            return false;
        if (cijena != null ? !cijena.equals(that.cijena) : that.cijena != null) {
            return false;
        }
        if (cjenikId != null ? !cjenikId.equals(that.cjenikId) : that.cjenikId
                != null)
            return false;
        if (obavezanPopust != null ? !obavezanPopust.equals(that.obavezanPopust) :
                that.obavezanPopust != null) {
            return false;
        }
        if (maksimalanPopust != null ? !maksimalanPopust.equals(that.maksimalanPopust) :
                that.maksimalanPopust != null) {
            return false;
        }
        if (mjestoTroska != null ? !mjestoTroska.equalsByGasId(that.mjestoTroska) :
                that.mjestoTroska != null) {
            return false;
        }

        return true;
    }

    /**
     * Same fields as equals, except that the article is compared with its equalsByGasId instead of
     * Artikal.equals.
     */
    public boolean equalsByGasId(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArtikalCjenika)) {
            return false;
        }
        final ArtikalCjenika that = (ArtikalCjenika) o;
        if (artikal != null ? !artikal.equalsByGasId(that.artikal) : that.artikal
                != null) {
            return false;
        }
        if (cjenikId != null ? !cjenikId.equals(that.cjenikId) : that.cjenikId
                != null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArtikalCjenika)) {
            return false;
        }
        final ArtikalCjenika that = (ArtikalCjenika) o;
        if (artikal != null ? !artikal.equals(that.artikal) : that.artikal != null) {
            return false;
        }
        if (cjenikId != null ? !cjenikId.equals(that.cjenikId) : that.cjenikId
                != null) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same two fields as equals, so equal entries hash alike; for example, no article and
     * price-list id 5 give 29 * 0 + 5 = 5.
     */
    @Override
    public int hashCode() {
        int result;
        result = (artikal != null ? artikal.hashCode() : 0);
        result = 29 * result + (cjenikId != null ? cjenikId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ArtikalCjenika{" +
                "aktivno=" + aktivno +
                ", id=" + id +
                ", artikal=" + artikal +
                ", cjenikId=" + cjenikId +
                ", mjestoTroska=" + mjestoTroska +
                ", cijena=" + cijena +
                ", maksimalanPopust=" + maksimalanPopust +
                ", obavezanPopust=" + obavezanPopust +
                '}';
    }

    /**
     * Copy of getCijena that changes a price of 0 to 0.01 for artikal
     * cjenika
     *
     * @return BigDecimal price
     */
    public BigDecimal getCijenaGartnerNulaKuna() {
        // compareTo ignores scale, so a price of 0, 0.00 or 0.000 takes this branch. cijena must
        // be non-null, and so must artikal here, because its name is printed.
        if (BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP).compareTo
                (cijena) == 0) {
            System.out.println("Artikal Cjenika sa 0 kn povecenaje za 1 lipu, " +
                    "stavka: " +
                    artikal.getNaziv());
            // new BigDecimal(.01d) holds the binary approximation of 0.01; rounding it to two
            // places HALF_UP makes it exactly 0.01, so a zero price is returned as 0.01.
            return cijena.add(new BigDecimal(.01d).setScale(2, BigDecimal
                    .ROUND_HALF_UP));
        } else {
            return cijena;
        }
    }

    /**
     * Always reports true.
     */
    @Override
    public Boolean isFound() {
        return true;
    }

}
