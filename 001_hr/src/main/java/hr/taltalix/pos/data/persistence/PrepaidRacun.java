/*
 * Carries the data of one prepaid-card bill between JSON and a stored-procedure call. Each
 * Gson-exposed field also has a @StoredFPCall that pairs it with a parameter name and an
 * OracleTypes SQL type. The exceptions are racunId, which is JSON-only, and resultDetalj, which
 * has neither annotation. Instances are created only through the nested PrepaidRacunBuilder,
 * because the constructor is private. Values are read through getters, and there are no setters,
 * although Gson can still fill the private fields reflectively when deserializing.
 */
package hr.taltalix.pos.data.persistence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.multitenant.MultitenantResponseValidator;
import hr.taltalix.pos.data.DetaljiNaplateEnum;

import oracle.jdbc.OracleTypes;

import java.math.BigDecimal;
import java.util.Date;

public class PrepaidRacun implements MultitenantResponseValidator
{

	private static final String KARTICA_ID_NAME = "kartica_id";
	private static final String METCVOR_SIFRA_NAME = "metcvor_sifra";
	private static final String PIN_NAME = "pin";
	private static final String KASA_ID_NAME = "kasa_id";
	private static final String POSLOVNA_GODINAP_NAME = "poslovna_godinap";
	private static final String REDNI_BROJ_NAME = "redni_broj";
	private static final String DATUM_NAME = "datum";
	private static final String IZNOS_NAME = "iznos";
	private static final String OZNAKA_NAME = "oznaka";
	private static final String CJENIK_ID_NAME = "cjenik_id";
	private static final String IZNOS_RACUNA_NAME = "iznos_racuna";
	private static final String IZNOS_POPUSTA_NAME = "iznos_popusta";
	private static final String RACUN_ID_NAME = "racun_id";

	/**
	 * Sent as a NUMBER parameter; as a Long, a value never set on the builder arrives here as null
	 * rather than 0.
	 */
	@Expose
	@SerializedName(KARTICA_ID_NAME)
	@StoredFPCall(parametarName = "PKAKAR_ID_P", targetType = OracleTypes.NUMBER)
	private Long karticaId;

	@Expose
	@SerializedName(METCVOR_SIFRA_NAME)
	@StoredFPCall(parametarName = "METCVOR_SIFRA_P", targetType = OracleTypes.VARCHAR)
	private String sifraCvora;

	/**
	 * Held as a String and sent as VARCHAR, so a value such as 0042 keeps its leading zeros, which
	 * a numeric type would drop.
	 */
	@Expose
	@SerializedName(PIN_NAME)
	@StoredFPCall(parametarName = "PKAKAR_PIN4_P", targetType = OracleTypes.VARCHAR)
	private String pin;

	@Expose
	@SerializedName(KASA_ID_NAME)
	@StoredFPCall(parametarName = "GMPKAS_ID_P", targetType = OracleTypes.NUMBER)
	private Long kasaId;

	@Expose
	@SerializedName(POSLOVNA_GODINAP_NAME)
	@StoredFPCall(parametarName = "GOD_POSLOVNA_P", targetType = OracleTypes.NUMBER)
	private Integer poslovnaGodina;

	@Expose
	@SerializedName(REDNI_BROJ_NAME)
	@StoredFPCall(parametarName = "RBR_P", targetType = OracleTypes.NUMBER)
	private Integer redniBroj;

	@Expose
	@SerializedName(DATUM_NAME)
	@StoredFPCall(parametarName = "DATUM_P", targetType = OracleTypes.DATE)
	private Date datum;

	/**
	 * This and iznosRacuna and iznosPopusta use BigDecimal, so an amount such as 10.10 is kept
	 * exactly, with no binary floating-point rounding.
	 */
	@Expose
	@SerializedName(IZNOS_NAME)
	@StoredFPCall(parametarName = "IZNOS_P", targetType = OracleTypes.NUMBER)
	private BigDecimal iznos;

	@Expose
	@SerializedName(OZNAKA_NAME)
	@StoredFPCall(parametarName = "OZNAKA_P", targetType = OracleTypes.NUMBER)
	private Integer oznaka;

	@Expose
	@SerializedName(CJENIK_ID_NAME)
	@StoredFPCall(parametarName = "NAC_ID_P", targetType = OracleTypes.NUMBER)
	private Long cjenikId;

	@Expose
	@SerializedName(IZNOS_RACUNA_NAME)
	@StoredFPCall(parametarName = "IZN_RNK_P", targetType = OracleTypes.NUMBER)
	private BigDecimal iznosRacuna;

	@Expose
	@SerializedName(IZNOS_POPUSTA_NAME)
	@StoredFPCall(parametarName = "IZN_POPUSTA_P", targetType = OracleTypes.NUMBER)
	private BigDecimal iznosPopusta;

	@Expose
	@SerializedName(RACUN_ID_NAME)
	private String racunId;

	private DetaljiNaplateEnum resultDetalj;

	/**
	 * Stores every argument as given, with no checks. Null is accepted for each field, and the
	 * Date is kept by reference, so getDatum returns the same object the builder received.
	 */
	private PrepaidRacun( Long karticaId, String sifraCvora, String pin, Long kasaId, Integer poslovnaGodina, Integer redniBroj, Date datum, BigDecimal iznos, Integer oznaka, Long cjenikId, BigDecimal iznosRacuna, BigDecimal iznosPopusta, String racunId, DetaljiNaplateEnum resultDetalj )
	{
		this.karticaId = karticaId;
		this.sifraCvora = sifraCvora;
		this.pin = pin;
		this.kasaId = kasaId;
		this.poslovnaGodina = poslovnaGodina;
		this.redniBroj = redniBroj;
		this.datum = datum;
		this.iznos = iznos;
		this.oznaka = oznaka;
		this.cjenikId = cjenikId;
		this.iznosRacuna = iznosRacuna;
		this.iznosPopusta = iznosPopusta;
		this.racunId = racunId;
		this.resultDetalj = resultDetalj;
	}

	public Long getKarticaId()
	{
		return karticaId;
	}

	public String getSifraCvora()
	{
		return sifraCvora;
	}

	public String getPin()
	{
		return pin;
	}

	public Long getKasaId()
	{
		return kasaId;
	}

	public Integer getPoslovnaGodina()
	{
		return poslovnaGodina;
	}

	public Integer getRedniBroj()
	{
		return redniBroj;
	}

	public Date getDatum()
	{
		return datum;
	}

	public BigDecimal getIznos()
	{
		return iznos;
	}

	public Integer getOznaka()
	{
		return oznaka;
	}

	public Long getCjenikId()
	{
		return cjenikId;
	}

	public BigDecimal getIznosRacuna()
	{
		return iznosRacuna;
	}

	public BigDecimal getIznosPopusta()
	{
		return iznosPopusta;
	}

	public String getRacunId()
	{
		return racunId;
	}

	public DetaljiNaplateEnum getResultDetalj()
	{
		return resultDetalj;
	}

	/**
	 * Returns true for every instance, whatever the fields hold, including an object built with no
	 * fields set.
	 */
	public Boolean isFound()
	{
		return true;
	}

	/**
	 * Mutable collector for the fourteen values the constructor takes. All start as null, and any
	 * left unset stay null in the built object.
	 */
	public final static class PrepaidRacunBuilder
	{

		private Long karticaId;
		private String sifraCvora;
		private String pin;
		private Long kasaId;
		private Integer poslovnaGodina;
		private Integer redniBroj;
		private Date datum;
		private BigDecimal iznos;
		private Integer oznaka;
		private Long cjenikId;
		private BigDecimal iznosRacuna;
		private BigDecimal iznosPopusta;
		private String racunId;
		private DetaljiNaplateEnum resultDetalj;

		private PrepaidRacunBuilder()
		{

		}

		/**
		 * The only way to obtain a builder, since its constructor is private; each call returns a
		 * fresh, empty one.
		 */
		public static PrepaidRacunBuilder aPrepaidRacunBuilder()
		{
			return new PrepaidRacunBuilder();
		}

		/**
		 * Each with-method overwrites its field and returns this, so calls chain; calling the same
		 * one twice keeps the last value.
		 */
		public PrepaidRacunBuilder withKarticaId( Long karticaId )
		{
			this.karticaId = karticaId;
			return this;
		}

		public PrepaidRacunBuilder withSifraCvora( String sifraCvora )
		{
			this.sifraCvora = sifraCvora;
			return this;
		}

		public PrepaidRacunBuilder withPin( String pin )
		{
			this.pin = pin;
			return this;
		}

		public PrepaidRacunBuilder withKasaId( Long kasaId )
		{
			this.kasaId = kasaId;
			return this;
		}

		public PrepaidRacunBuilder withPoslovnaGodina( Integer poslovnaGodina )
		{
			this.poslovnaGodina = poslovnaGodina;
			return this;
		}

		public PrepaidRacunBuilder withRedniBroj( Integer redniBroj )
		{
			this.redniBroj = redniBroj;
			return this;
		}

		public PrepaidRacunBuilder withDatum( Date datum )
		{
			this.datum = datum;
			return this;
		}

		public PrepaidRacunBuilder withIznos( BigDecimal iznos )
		{
			this.iznos = iznos;
			return this;
		}

		public PrepaidRacunBuilder withOznaka( Integer oznaka )
		{
			this.oznaka = oznaka;
			return this;
		}

		public PrepaidRacunBuilder withCjenikId( Long cjenikId )
		{
			this.cjenikId = cjenikId;
			return this;
		}

		public PrepaidRacunBuilder withIznosRacuna( BigDecimal iznosRacuna )
		{
			this.iznosRacuna = iznosRacuna;
			return this;
		}

		public PrepaidRacunBuilder withIznosPopusta( BigDecimal iznosPopusta )
		{
			this.iznosPopusta = iznosPopusta;
			return this;
		}

		public PrepaidRacunBuilder withRacunId( String racunId )
		{
			this.racunId = racunId;
			return this;
		}

		public PrepaidRacunBuilder withResultDetalj( DetaljiNaplateEnum resultDetalj )
		{
			this.resultDetalj = resultDetalj;
			return this;
		}

		/**
		 * Passes the builder's fields by position, so their order must match the constructor's
		 * parameters. iznos, iznosRacuna and iznosPopusta are all BigDecimal, so a swap among them
		 * would still compile. build may be called more than once; each call makes a new object
		 * from the current values, and those objects share the same Date reference.
		 */
		public PrepaidRacun build()
		{
			PrepaidRacun prepaidRacun = new PrepaidRacun( karticaId, sifraCvora, pin, kasaId, poslovnaGodina, redniBroj, datum, iznos, oznaka, cjenikId, iznosRacuna, iznosPopusta, racunId, resultDetalj );
			return prepaidRacun;
		}

	}

}
