/*
 * Price-list entry that links one Artikal to a price list, kept by id, with a price, a maximum and
 * a mandatory discount, an optional cost centre and a kpd code. Fields exposed to Gson use the
 * serialized names held in the constants. Three comparisons serve different purposes. equals and
 * hashCode identify an entry by artikal, cjenikId and kpd. equalsByGasId matches entries by
 * artikal gas ids and cjenikId. compareTo checks every synced value, and updateNeeded inverts it
 * to decide whether a stored entry must be rewritten.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

public class ArtikalCjenika extends VersionControl implements GasLinkedKasaDependent, MultitenantResponseValidator {

	private static final String CIJENA = "pc";
	private static final String MAX_POPUST = "doz_popust";
	private static final String OBAVEZAN_POPUST = "popust";
	private static final String ID_PROIZVODA = "gas_pro_id";
	private static final String ID_MJESTA_TROSKA = "gas_mt_id";
	private static final String ID_NACINA_POTROSNJE = "gas_nac_id";
	private static final String KPD = "kpd_sifra";

	/**
	 * The value -1 marks an entry with no id yet. getId boxes the value and setId unboxes it, so
	 * setId(null) throws a NullPointerException.
	 */
	protected long id = -1L;

	protected boolean aktivno;

	@StoredFPCall(parametarName = "", innerObject = Artikal.class, targetType = 2000)
	protected Artikal artikal;

	/**
	 * Only the price list's id is stored, not the Cjenik itself. The Cjenik constructor reads
	 * cjenik.getId() once, so passing a null cjenik throws there.
	 */
	protected Long cjenikId;

	protected MjestoTroska mjestoTroska;

	// iz GAS-a  
	@Expose
	@SerializedName(value = CIJENA)
	@StoredFPCall(parametarName = CIJENA, targetType = 2)
	protected BigDecimal cijena = new BigDecimal("0");

	// iz GAS-a  
	@Expose
	@SerializedName(value = MAX_POPUST)
	@StoredFPCall(parametarName = MAX_POPUST, targetType = 2)
	protected BigDecimal maksimalanPopust = new BigDecimal("0");

	// iz GAS-a  
	@Expose
	@SerializedName(value = OBAVEZAN_POPUST)
	@StoredFPCall(parametarName = OBAVEZAN_POPUST, targetType = 2)
	protected BigDecimal obavezanPopust = new BigDecimal("0");

	// iz GAS-a
	@Expose
	@SerializedName(value = ID_PROIZVODA)
	@StoredFPCall(parametarName = ID_PROIZVODA, targetType = 2)
	private Long artikalGasId;

	// iz GAS-a
	@Expose
	@SerializedName(value = ID_MJESTA_TROSKA)
	@StoredFPCall(parametarName = ID_MJESTA_TROSKA, targetType = 2)
	private Long mtGasId;

	// iz GAS-a
	@Expose
	@SerializedName(value = ID_NACINA_POTROSNJE)
	@StoredFPCall(parametarName = ID_NACINA_POTROSNJE, targetType = 2)
	private Long cjenikGasId;

	@Expose
	@SerializedName(value = KPD)
	@StoredFPCall(parametarName = KPD, targetType = 12)
	private String kpd;

	/**
	 * A default entry is active, with price and both discounts at zero and no artikal. getKasaId
	 * cannot be called until setArtikal has been called.
	 */
	public ArtikalCjenika() {
		this.aktivno = true;
	}

	public ArtikalCjenika(Artikal artikal, Cjenik cjenik, BigDecimal cijena) {
		this.artikal = artikal;
		this.cjenikId = cjenik.getId();
		this.cijena = cijena;
		this.aktivno = true;
	}

	public ArtikalCjenika(Artikal artikal, Long cjenikId, BigDecimal cijena) {
		this.artikal = artikal;
		this.cjenikId = cjenikId;
		this.cijena = cijena;
		this.aktivno = true;
	}

	/**
	 * artikal and mjestoTroska are deep-copied. The copy never carries id, the gas ids, the
	 * discounts or kpd; the discounts stay at zero.
	 */
	public ArtikalCjenika(ArtikalCjenika artikalCjenika) {
		this.aktivno = artikalCjenika.aktivno;
		this.cijena = artikalCjenika.cijena;
		if (null != artikalCjenika.artikal) {
			this.artikal = new Artikal(artikalCjenika.artikal);
		}
		if (null != artikalCjenika.cjenikId) {
			this.cjenikId = artikalCjenika.cjenikId;
		}
		if (null != artikalCjenika.mjestoTroska) {
			this.mjestoTroska = new MjestoTroska(artikalCjenika.mjestoTroska);
		}
	}

	public Long getArtikalGasId() {
		return this.artikalGasId;
	}

	public Long getMtGasId() {
		return this.mtGasId;
	}

	public Long getCjenikGasId() {
		return this.cjenikGasId;
	}

	public Long getId() {
		return id;
	}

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

	public boolean isAktivno() {
		return aktivno;
	}

	public void setAktivno(boolean aktivno) {
		this.aktivno = aktivno;
	}

	/**
	 * The register is always read from the artikal, so the artikal must be set; a null artikal
	 * throws a NullPointerException.
	 */
	@Override
	public Long getKasaId() {
		return this.getArtikal().getKasaId();
	}

	/**
	 * Empty, because getKasaId always derives the register from the artikal instead of a field.
	 */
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
	 * Returns null, and setGasId and deactivate do nothing, so the entry keeps no gas id of its
	 * own. Its GAS links are artikalGasId, mtGasId and cjenikGasId, which have getters but no
	 * setters in this class.
	 */
	@Override
	public Long getGasId() {
		return null;
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void setGasId(Long gasId) {}

	/**
	 * Returns false for anything that is not an ArtikalCjenika. Returns true whenever this entry
	 * has no artikal. Otherwise returns true as soon as compareTo finds a difference. Example:
	 * prices of 10.00 and 10.0 need no update, because the BigDecimal check ignores scale.
	 */
	@Override
	public boolean updateNeeded(Object o) {
		if (!(o instanceof ArtikalCjenika)) {
			return false;
		}
		ArtikalCjenika artikalCjenika = (ArtikalCjenika) o;
		if (Objects.isNull(this.artikal)) {
			return true;
		}
		return !this.compareTo(artikalCjenika);
	}

	/**
	 * Compares values and returns true when nothing relevant differs; id, the three gas ids and
	 * any Cjenik object are not compared. The artikal check returns false when
	 * Artikal.updateNeeded reports true, or when only one side has an artikal. Cost centres are
	 * matched by gas id.
	 */
	public boolean compareTo(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ArtikalCjenika)) {
			return false;
		}

		ArtikalCjenika artikalCjenika = (ArtikalCjenika) o;

		if (aktivno != artikalCjenika.aktivno) {
			return false;
		}
		if (artikal != null ? artikal.updateNeeded(artikalCjenika.artikal) : artikalCjenika.artikal != null) {
			return false;
		}
		if (!isEqual(cijena, artikalCjenika.cijena)) {
			return false;
		}
		if (cjenikId != null ? !cjenikId.equals(artikalCjenika.cjenikId) : artikalCjenika.cjenikId != null) {
			return false;
		}
		if (!isEqual(this.obavezanPopust, artikalCjenika.obavezanPopust)) {
			return false;
		}
		if (!isEqual(this.maksimalanPopust, artikalCjenika.maksimalanPopust)) {
			return false;
		}
		if (mjestoTroska != null ? !mjestoTroska.equalsByGasId(artikalCjenika.mjestoTroska) : artikalCjenika.mjestoTroska != null) {
			return false;
		}
		if (!isEqual(kpd, artikalCjenika.kpd)) {
			return false;
		}

		return true;
	}

	/**
	 * Null equals only null. Otherwise compareTo ignores scale, so 2.5 and 2.50 count as equal
	 * here, although BigDecimal.equals would treat them as different.
	 */
	private boolean isEqual(BigDecimal thisValue, BigDecimal artikalCjenikaValue) {
		if (Objects.isNull(thisValue)) {
			return Objects.isNull(artikalCjenikaValue);
		}
		return artikalCjenikaValue != null && thisValue.compareTo(artikalCjenikaValue) == 0;
	}

	/**
	 * Null and empty count as the same value, and the match ignores case, so "ab" matches "AB"
	 * here. equals, by contrast, compares kpd case-sensitively.
	 */
	private boolean isEqual(String thisValue, String artikalCjenikaValue) {
		if (UtilitiesText.isNullOrEmpty(thisValue)) {
			return UtilitiesText.isNullOrEmpty(artikalCjenikaValue);
		}
		return thisValue.equalsIgnoreCase(artikalCjenikaValue);
	}

	/**
	 * Matches two entries by identity only: the artikal through its gas ids, plus the price-list
	 * id. Price, discounts, active state and kpd are ignored.
	 */
	public boolean equalsByGasId(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ArtikalCjenika)) {
			return false;
		}

		ArtikalCjenika artikalCjenika = (ArtikalCjenika) o;

		if (artikal != null ? !artikal.equalsByGasId(artikalCjenika.artikal) : artikalCjenika.artikal != null) {
			return false;
		}
		if (cjenikId != null ? !cjenikId.equals(artikalCjenika.cjenikId) : artikalCjenika.cjenikId != null) {
			return false;
		}

		return true;
	}

	/**
	 * Ignores id, price and discounts, so two entries with different prices for the same artikal,
	 * list and kpd are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ArtikalCjenika)) {
			return false;
		}
		ArtikalCjenika artikalCjenika = (ArtikalCjenika) o;

		if (artikal != null ? !artikal.equals(artikalCjenika.artikal) : artikalCjenika.artikal != null) {
			return false;
		}
		if (cjenikId != null ? !cjenikId.equals(artikalCjenika.cjenikId) : artikalCjenika.cjenikId != null) {
			return false;
		}

		if (kpd != null ? !kpd.equals(artikalCjenika.kpd) : artikalCjenika.kpd != null) {
			return false;
		}

		return true;
	}

	/**
	 * Hashes exactly the fields that equals compares, so equal entries always get the same hash
	 * code.
	 */
	@Override
	public int hashCode() {
		int result;

		result = artikal != null ? artikal.hashCode() : 0;
		result = 29 * result + (cjenikId != null ? cjenikId.hashCode() : 0);
		result = 29 * result + (kpd != null ? kpd.hashCode() : 0);
		return result;
	}

	public String getKpd() {
		return kpd;
	}

	public void setKpd(String kpd) {
		this.kpd = kpd;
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
				", kpd=" + kpd +
				'}';
	}

	/**
	 * Returns the price raised by 0.01 when it is zero at any scale: 0 or 0.00 gives 0.01, while
	 * 5.50 stays 5.50. A zero price is also printed to standard output with the artikal name, so
	 * both cijena and artikal must be set. new BigDecimal(0.01) is not exactly 0.01, so
	 * setScale(2, HALF_UP) rounds it to exactly 0.01 before the addition.
	 */
	public BigDecimal getCijenaGartnerNulaKuna() {
		if(BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP).compareTo(cijena) == 0) {
			System.out.println("Artikal Cjenika sa 0 kn povecenaje za 1 lipu, stavka: " + this.artikal.getNaziv());
			return cijena.add(new BigDecimal(0.01).setScale(2, RoundingMode.HALF_UP));
		}

		return cijena;
	}

	/**
	 * Always true: an entry counts as found without any check of its id.
	 */
	@Override
	public Boolean isFound() {
		return true;
	}
}
