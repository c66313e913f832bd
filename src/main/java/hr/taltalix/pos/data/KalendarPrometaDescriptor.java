/*
 * Describes one calendar day's turnover as reported by two sources. The gas side (sum, receipt
 * count, lowest and highest receipt number, unfiscalized count) is mapped by Gson from snake_case
 * keys. The matching pos fields are filled afterwards through setPosData or setPosDataNoExists.
 * The comparison methods and getStatus set the two sides against each other to pick one of five
 * STATUS_COLORS, each holding separate colours for regular days and Sundays. Days are identified
 * by date alone in equals and hashCode.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.multitenant.MultitenantResponseValidator;
import hr.taltalix.plaf.AbstractApplicationUIManager;

import java.awt.Color;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class KalendarPrometaDescriptor implements MultitenantResponseValidator, Serializable {


	private static final String DATUM_NAME = "datum";
	private static final String SUMA_NAME = "suma";
	private static final String BROJ_RACUNA_NAME = "br_racuna";
	private static final String MIN_BROJ_RACUNA_NAME = "min_rbr";
	private static final String MAX_BROJ_RACUNA_NAME = "max_rbr";
	private static final String BR_NEFISK_RC = "br_nefis_rn";


	@Expose
	@SerializedName(DATUM_NAME)
	private Date datum;

	@Expose
	@SerializedName(SUMA_NAME)
	private BigDecimal suma;


	@Expose
	@SerializedName(BROJ_RACUNA_NAME)
	private Integer brojRacuna;


	@Expose
	@SerializedName(MIN_BROJ_RACUNA_NAME)
	private Integer minimalniRacun;

	@Expose
	@SerializedName(MAX_BROJ_RACUNA_NAME)
	private Integer maksimalniRacun;

	@Expose
	@SerializedName(BR_NEFISK_RC)
	private Integer gasNefiskaliziraniRacuni = 0;

	/**
	 * These fields have no Gson annotations. promet is set by the full constructors or setPromet,
	 * and the pos values by setPosData or setPosDataNoExists.
	 */
	private Boolean promet;
	private Boolean posPromet;
	private BigDecimal posSuma;
	private Integer posBrojRacuna;
	private Integer posMinimalniRacun;
	private Integer posMaksimalniRacun;
    private Integer posNefiskaliziraniRacuni = 0;

	public KalendarPrometaDescriptor() {
	}

	/**
	 * A day without turnover data: only its date is known.
	 */
	public KalendarPrometaDescriptor(Date datum) {
		this.datum = datum;
	}

	public KalendarPrometaDescriptor(Date datum, BigDecimal suma, Integer brojRacuna, Integer minimalniRacun, Integer maksimalniRacun, Integer gasNefiskaliziraniRacuni) {
		this.brojRacuna = brojRacuna;
		this.datum = datum;
		this.suma = suma;
		this.minimalniRacun = minimalniRacun;
		this.maksimalniRacun = maksimalniRacun;
		// Turnover exists when at least one receipt was counted; brojRacuna must be non-null here,
		// because it is unboxed.
		this.promet = brojRacuna > 0;
		this.gasNefiskaliziraniRacuni = gasNefiskaliziraniRacuni;
	}

	public KalendarPrometaDescriptor(Date datum, BigDecimal suma, Integer brojRacuna, Integer minimalniRacun, Integer maksimalniRacun) {
		this.brojRacuna = brojRacuna;
		this.datum = datum;
		this.suma = suma;
		this.minimalniRacun = minimalniRacun;
		this.maksimalniRacun = maksimalniRacun;
		this.promet = brojRacuna > 0;
	}

	public Date getDatum() {
		return this.datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	/**
	 * Recomputed from brojRacuna on every call instead of reading the promet field, so it is false
	 * for a null or zero count even after setPromet(true).
	 */
	public Boolean getPromet() {
		return brojRacuna != null && brojRacuna > 0;
	}

	public void setPromet(Boolean promet) {
		this.promet = promet;
	}

	public BigDecimal getSuma() {
		return this.suma;
	}

	public void setSuma(BigDecimal suma) {
		this.suma = suma;
	}

	/**
	 * Returns the count as a BigDecimal; the count must be set, since a null Integer cannot be
	 * unboxed.
	 */
	public BigDecimal getBrojRacuna() {
		return BigDecimal.valueOf(brojRacuna);
	}

	public void setBrojRacuna(Integer brojRacuna) {
		this.brojRacuna = brojRacuna;
	}

	public Integer getMinimalniRacun() {
		return minimalniRacun;
	}

	public Integer getMaksimalniRacun() {
		return maksimalniRacun;
	}

	public void setPosData(Boolean posPromet, BigDecimal posBrojRacuna, BigDecimal posSuma, Integer minimalniPosRacun, Integer maksimalniPosRacun, Integer posNefiskaliziraniRacuni) {
		this.posPromet = posPromet;
		// intValue drops any fraction, so a count passed as 12.0 or 12.9 is stored as 12.
		this.posBrojRacuna = posBrojRacuna.intValue();
		this.posSuma = posSuma;
		this.posMinimalniRacun = minimalniPosRacun;
		this.posMaksimalniRacun = maksimalniPosRacun;
		this.posNefiskaliziraniRacuni = posNefiskaliziraniRacuni;
	}

	/**
	 * Marks a day with no pos data: no turnover and zeros everywhere, so getPosRasponFormated
	 * prints a dash.
	 */
	public void setPosDataNoExists() {
		this.posPromet = false;
		this.posBrojRacuna = 0;
		this.posSuma = BigDecimal.ZERO;
		this.posMinimalniRacun = 0;
		this.posMaksimalniRacun = 0;
		this.posNefiskaliziraniRacuni = 0;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests on the date only, matching hashCode.
		KalendarPrometaDescriptor gastroObj = (KalendarPrometaDescriptor) obj;
		return gastroObj.getDatum().equals(this.getDatum());
	}

	public Boolean getPosPromet() {
		return null != posPromet && posPromet;
	}

	public BigDecimal getPosSuma() {
		return posSuma;
	}

	public Integer getPosBrojRacuna() {
		return posBrojRacuna;
	}

	public Boolean isSumaEqual() {
		// compareTo ignores scale, so 100.00 and 100.0 count as equal; both sums must be set.
		return posSuma.compareTo(this.suma) == 0;
	}

	public Boolean isPrometEqual() {
		// Reads the stored promet field, not getPromet, so promet must be set by a full
		// constructor or setPromet, and posPromet by either pos setter.
		return posPromet.booleanValue() == this.promet.booleanValue();
	}

	public Boolean isBrojRacunaEqual() {
		return posBrojRacuna.equals(this.brojRacuna);
	}

	public String getPosRasponFormated() {
		// A lowest number of 0 means no receipts and prints a dash; otherwise 12 and 18 print as
		// 12 - 18.
		if (posMinimalniRacun.compareTo(0) == 0) return "-";
		return String.format("%1$s - %2$s", posMinimalniRacun, posMaksimalniRacun);
	}

	public String getGasRasponFormated() {
		if (minimalniRacun.compareTo(0) == 0) return "-";
		return String.format("%1$s - %2$s", minimalniRacun, maksimalniRacun);
	}

	@Override
	public int hashCode() {
		return datum != null ? datum.hashCode() : 0;
	}

	@Override
	public  Boolean isFound() {
		return true;
	}

	public  boolean postojeGasNefiskaliziraniRacuni() {
		return gasNefiskaliziraniRacuni > 0;
	}

    public STATUS_COLORS getStatus() {
        // Pos and gas turnover with sums 100.00 and 100.0 and counts 5 and 5 give IZVEZEN, and a
        // differing sum or count gives DJELOMICNO_IZVEZEN. Pos turnover alone gives NIJE_IZVEZEN,
        // gas turnover alone gives ALTERNATIVNA_VEZA, and neither gives NE_POSTOJI_PROMET.
        if (this.getPosPromet()) {
            if (this.getPromet()) {
                if (this.isSumaEqual() && this.isBrojRacunaEqual()) {
                    return STATUS_COLORS.IZVEZEN;
                } else {
                    return STATUS_COLORS.DJELOMICNO_IZVEZEN;
                }
            } else {
                return STATUS_COLORS.NIJE_IZVEZEN;
            }
        } else {
            if (this.getPromet()) {
                return STATUS_COLORS.ALTERNATIVNA_VEZA;
            } else {
                return STATUS_COLORS.NE_POSTOJI_PROMET;
            }
        }
    }

    public Integer getPosNefiskaliziraniRacuni() {
        return posNefiskaliziraniRacuni;
    }

    public Integer getGasNefiskaliziraniRacuni() {
        return gasNefiskaliziraniRacuni;
    }

	public enum STATUS_COLORS {
        NE_POSTOJI_PROMET(new Color(179, 179, 179), new Color(179, 179, 179), Color.BLACK, new Color(175, 63, 58)),
        DJELOMICNO_IZVEZEN(new Color(175, 63, 58), new Color(175, 63, 58), Color.BLACK, Color.BLACK),
        IZVEZEN(new Color(31, 169, 133), new Color(31,169,133), Color.BLACK, new Color(175, 63,
                58)),
        NIJE_IZVEZEN(new Color(223, 178, 82), new Color(223, 178, 82), Color.BLACK, new Color(175,
                63, 58)),
        ALTERNATIVNA_VEZA(new Color(32, 133, 161), new Color(32,133,161), Color.BLACK, new Color
                (175, 63, 58));

		private Color regularBackground;
		private Color sundayBackground;
		private Color regularForeground;
		private Color sundayForeground;

        STATUS_COLORS(Color regularBackground, Color sundayBackground, Color regularForeground,
                              Color sundayForeground) {
			this.regularBackground = regularBackground;
			this.sundayBackground = sundayBackground;
			// Foregrounds are the same for every constant: white for regular days and COLOR_PURPLE
			// for Sundays.
			this.regularForeground = new Color(255, 255, 255);
			this.sundayForeground = AbstractApplicationUIManager.COLOR_PURPLE;
		}

		public Color getRegularBackground() {
			return regularBackground;
		}

		public Color getSundayBackground() {
			return sundayBackground;
		}

		public Color getRegularForeground() {
			return regularForeground;
		}

		public Color getSundayForeground() {
			return sundayForeground;
		}
	}

}
