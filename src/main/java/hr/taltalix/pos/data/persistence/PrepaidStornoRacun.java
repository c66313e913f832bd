/*
 * Carries the data of a prepaid-card storno between JSON and a stored-procedure call, in the same
 * shape as PrepaidRacun. Gson-exposed fields are paired through @StoredFPCall with parameter names
 * and OracleTypes; racunId is JSON-only and resultDetalj is unannotated. A private constructor
 * makes the nested builder the only way to create instances. The card is identified by brojKartice
 * and organizacijskaJedinicaId instead of karticaId, sifraCvora and pin, and there are two
 * poslovnaGodina/redniBroj pairs, the second suffixed Ponistenog. Unlike PrepaidRacun, it
 * implements no interface and has no isFound.
 */
package hr.taltalix.pos.data.persistence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.pos.data.DetaljiNaplateEnum;

import oracle.jdbc.OracleTypes;

import java.math.BigDecimal;
import java.util.Date;

public class PrepaidStornoRacun
{

	private static final String BROJ_KARTICE_NAME = "broj_kartice";
	private static final String ORGANIZACIJSKA_JEDINICA_ID_NAME = "organizacijska_jedinica_id";
	private static final String KASA_ID_NAME = "kasa_id";
	private static final String POSLOVNA_GODINAPP_NAME = "poslovna_godinapp";
	private static final String RBRPP_NAME = "rbrpp";
	private static final String POSLOVNA_GODINAP_NAME = "poslovna_godinap";
	private static final String RBRP_NAME = "rbrp";
	private static final String DATUM_NAME = "datum";
	private static final String IZNOS_NAME = "iznos";
	private static final String OZNAKA_NAME = "oznaka";
	private static final String CJENIK_ID_NAME = "cjenik_id";
	private static final String IZNOS_RACUNA_NAME = "iznos_racuna";
	private static final String IZNOS_POPUSTA_NAME = "iznos_popusta";
	private static final String RACUN_ID_NAME = "racun_id";

	/**
	 * A String sent as VARCHAR, where PrepaidRacun uses a numeric karticaId; as a String it keeps
	 * any leading zeros.
	 */
	@Expose
	@SerializedName(BROJ_KARTICE_NAME)
	@StoredFPCall(parametarName = "PKAKAR_BROJ_P", targetType = OracleTypes.VARCHAR)
	private String brojKartice;

	/**
	 * Sent as NUMBER under ZMPOJR_ID_P; PrepaidRacun has no such field.
	 */
	@Expose
	@SerializedName(ORGANIZACIJSKA_JEDINICA_ID_NAME)
	@StoredFPCall(parametarName = "ZMPOJR_ID_P", targetType = OracleTypes.NUMBER)
	private Long organizacijskaJedinicaId;

	@Expose
	@SerializedName(KASA_ID_NAME)
	@StoredFPCall(parametarName = "GMPKAS_ID_P", targetType = OracleTypes.NUMBER)
	private Long kasaId;

	/**
	 * This pair differs from poslovnaGodina and redniBroj only by an extra p in the JSON key and
	 * an extra _P in the parameter name. For example, rbrpp with RBR_P_P sits beside rbrp with
	 * RBR_P, so an edit meant for one is easy to apply to the other.
	 */
	@Expose
	@SerializedName(POSLOVNA_GODINAPP_NAME)
	@StoredFPCall(parametarName = "GOD_POSLOVNA_P_P", targetType = OracleTypes.VARCHAR)
	private Integer poslovnaGodinaPonistenog;

	@Expose
	@SerializedName(RBRPP_NAME)
	@StoredFPCall(parametarName = "RBR_P_P", targetType = OracleTypes.VARCHAR)
	private Integer redniBrojPonistenog;

	/**
	 * Uses the same JSON key, poslovna_godinap, and the same parameter name, GOD_POSLOVNA_P, as
	 * poslovnaGodina in PrepaidRacun.
	 */
	@Expose
	@SerializedName(POSLOVNA_GODINAP_NAME)
	@StoredFPCall(parametarName = "GOD_POSLOVNA_P", targetType = OracleTypes.VARCHAR)
	private Integer poslovnaGodina;

	@Expose
	@SerializedName(RBRP_NAME)
	@StoredFPCall(parametarName = "RBR_P", targetType = OracleTypes.VARCHAR)
	private Integer redniBroj;

	@Expose
	@SerializedName(DATUM_NAME)
	@StoredFPCall(parametarName = "DATUM_P", targetType = OracleTypes.DATE)
	private Date datum;

	/**
	 * BigDecimal keeps the amount exact; nothing in this class changes its sign, so it holds
	 * whatever value the builder was given.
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
	 * Stores the arguments unchanged. Null is allowed for each field, and the Date is kept by
	 * reference, so getDatum returns the caller's own object.
	 */
	private PrepaidStornoRacun( String brojKartice, Long organizacijskaJedinicaId, Long kasaId, Integer poslovnaGodinaPonistenog, Integer redniBrojPonistenog, Integer poslovnaGodina, Integer redniBroj, Date datum, BigDecimal iznos, Integer oznaka, Long cjenikId, BigDecimal iznosRacuna, BigDecimal iznosPopusta, String racunId, DetaljiNaplateEnum resultDetalj )
	{
		this.brojKartice = brojKartice;
		this.organizacijskaJedinicaId = organizacijskaJedinicaId;
		this.kasaId = kasaId;
		this.poslovnaGodinaPonistenog = poslovnaGodinaPonistenog;
		this.redniBrojPonistenog = redniBrojPonistenog;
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

	public String getBrojKartice()
	{
		return brojKartice;
	}

	public Long getOrganizacijskaJedinicaId()
	{
		return organizacijskaJedinicaId;
	}

	public Long getKasaId()
	{
		return kasaId;
	}

	/**
	 * The Ponistenog getters return null when the builder never set them; nothing here checks that
	 * both fields of the pair are present.
	 */
	public Integer getPoslovnaGodinaPonistenog()
	{
		return poslovnaGodinaPonistenog;
	}

	public Integer getRedniBrojPonistenog()
	{
		return redniBrojPonistenog;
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
	 * Collects the fifteen constructor values, each starting as null. The with-methods overwrite a
	 * field and return this for chaining, and the last call for a field wins.
	 */
	public final static class PrepaidStornoRacunBuilder
	{

		private String brojKartice;
		private Long organizacijskaJedinicaId;
		private Long kasaId;
		private Integer poslovnaGodinaPonistenog;
		private Integer redniBrojPonistenog;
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

		private PrepaidStornoRacunBuilder()
		{

		}

		/**
		 * The only entry point to a builder, its constructor being private; each call gives a new,
		 * empty one.
		 */
		public static PrepaidStornoRacunBuilder aPrepaidStornoRacunBuilder()
		{
			return new PrepaidStornoRacunBuilder();
		}

		public PrepaidStornoRacunBuilder withBrojKartice( String brojKartice )
		{
			this.brojKartice = brojKartice;
			return this;
		}

		public PrepaidStornoRacunBuilder withOrganizacijskaJedinicaId( Long organizacijskaJedinicaId )
		{
			this.organizacijskaJedinicaId = organizacijskaJedinicaId;
			return this;
		}

		public PrepaidStornoRacunBuilder withKasaId( Long kasaId )
		{
			this.kasaId = kasaId;
			return this;
		}

		/**
		 * Fills poslovnaGodinaPonistenog; withPoslovnaGodina fills a different field of the same
		 * type, and passing a value to the wrong one still compiles.
		 */
		public PrepaidStornoRacunBuilder withPoslovnaGodinaPonistenog( Integer poslovnaGodinaPonistenog )
		{
			this.poslovnaGodinaPonistenog = poslovnaGodinaPonistenog;
			return this;
		}

		/**
		 * Fills redniBrojPonistenog, not redniBroj; both take an Integer, so the compiler cannot
		 * tell them apart.
		 */
		public PrepaidStornoRacunBuilder withRedniBrojPonistenog( Integer redniBrojPonistenog )
		{
			this.redniBrojPonistenog = redniBrojPonistenog;
			return this;
		}

		public PrepaidStornoRacunBuilder withPoslovnaGodina( Integer poslovnaGodina )
		{
			this.poslovnaGodina = poslovnaGodina;
			return this;
		}

		public PrepaidStornoRacunBuilder withRedniBroj( Integer redniBroj )
		{
			this.redniBroj = redniBroj;
			return this;
		}

		public PrepaidStornoRacunBuilder withDatum( Date datum )
		{
			this.datum = datum;
			return this;
		}

		public PrepaidStornoRacunBuilder withIznos( BigDecimal iznos )
		{
			this.iznos = iznos;
			return this;
		}

		public PrepaidStornoRacunBuilder withOznaka( Integer oznaka )
		{
			this.oznaka = oznaka;
			return this;
		}

		public PrepaidStornoRacunBuilder withCjenikId( Long cjenikId )
		{
			this.cjenikId = cjenikId;
			return this;
		}

		public PrepaidStornoRacunBuilder withIznosRacuna( BigDecimal iznosRacuna )
		{
			this.iznosRacuna = iznosRacuna;
			return this;
		}

		public PrepaidStornoRacunBuilder withIznosPopusta( BigDecimal iznosPopusta )
		{
			this.iznosPopusta = iznosPopusta;
			return this;
		}

		public PrepaidStornoRacunBuilder withRacunId( String racunId )
		{
			this.racunId = racunId;
			return this;
		}

		public PrepaidStornoRacunBuilder withResultDetalj( DetaljiNaplateEnum resultDetalj )
		{
			this.resultDetalj = resultDetalj;
			return this;
		}

		/**
		 * Arguments go by position: poslovnaGodinaPonistenog, redniBrojPonistenog, poslovnaGodina
		 * and redniBroj are four adjacent Integers. Their order must match the constructor
		 * exactly, or values land in the wrong field with no compile error. Each call yields a new
		 * object from the current builder state.
		 */
		public PrepaidStornoRacun build()
		{
			PrepaidStornoRacun prepaidStornoRacun = new PrepaidStornoRacun( brojKartice, organizacijskaJedinicaId, kasaId, poslovnaGodinaPonistenog, redniBrojPonistenog, poslovnaGodina, redniBroj, datum, iznos, oznaka, cjenikId, iznosRacuna, iznosPopusta, racunId, resultDetalj );
			return prepaidStornoRacun;
		}

	}

}
