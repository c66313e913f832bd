/*
 * Holds one bill in the shape the AT fiscal service expects when Gson writes it. The receipt type
 * sits at the top level and everything else is nested under schema.standard_v1. The private Shema
 * and Podaci classes exist only to produce that nesting, and the outer getters, setters and add
 * methods reach through shema.podaci so callers never deal with it. The three lists start empty
 * and are filled by the add calls. The nested AtStavka, AtPorez and AtNaplata take their values
 * once, in the constructor, with amounts already formatted as text.
 */
package hr.taltalix.pos.fiskalizacija;

import hr.taltalix.pos.fiskalizacija.at.util.AtVat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A bill as sent to the AT fiscal service (JSON, by Gson): the receipt type and, in the
 * standard_v1 schema, the bill number and time, its lines, the tax per VAT group and the amount
 * per payment type. Amounts are sent as text with two decimals.
 */
public class AtFiskalniRacun {

	/**
	 * Every new bill starts with this receipt type until setTipRacuna replaces it.
	 */
	public static final String NORMAL = "NORMAL";

	@SerializedName("receipt_type")
	private String tipRacuna = NORMAL;

	/**
	 * Final and created eagerly, so the nested path always exists and the delegating setters never
	 * meet null.
	 */
	@SerializedName("schema")
	private final Shema shema = new Shema();

	private static class Shema {
		@SerializedName("standard_v1")
		private final Podaci podaci = new Podaci();
	}

	private static class Podaci {
		@SerializedName("receipt_number")
		private String brojRacuna;
		/**
		 * No field adapter is attached here, so how this Date is written depends on how the Gson
		 * instance is set up.
		 */
		@SerializedName("receipt_date")
		private Date datumVrijeme;
		@SerializedName("cashier")
		private String blagajnik;
		@SerializedName("currency")
		private String valuta;
		/**
		 * These lists are created empty, so a bill with no lines is written with empty arrays
		 * rather than missing keys.
		 */
		@SerializedName("line_items")
		private final List<AtStavka> stavke = new ArrayList<AtStavka>();
		@SerializedName("amounts_per_vat_rate")
		private final List<AtPorez> porezi = new ArrayList<AtPorez>();
		@SerializedName("amounts_per_payment_type")
		private final List<AtNaplata> naplate = new ArrayList<AtNaplata>();
	}

	/** One line of the bill. */
	public static class AtStavka {
		@SerializedName("text")
		private final String naziv;
		@SerializedName("quantity")
		private final String kolicina;
		@SerializedName("price_per_unit")
		private final String cijena;
		@SerializedName("full_amount")
		private final String iznos;
		@SerializedName("vat_rate")
		private final AtVat vat;

		/**
		 * Values are stored exactly as given, and nothing here rounds or checks the amount
		 * strings.
		 */
		public AtStavka(String naziv, String kolicina, String cijena, String iznos, AtVat vat) {
			this.naziv = naziv;
			this.kolicina = kolicina;
			this.cijena = cijena;
			this.iznos = iznos;
			this.vat = vat;
		}

		public String getNaziv() {
			return naziv;
		}

		public String getKolicina() {
			return kolicina;
		}

		public String getCijena() {
			return cijena;
		}

		public String getIznos() {
			return iznos;
		}

		public AtVat getVat() {
			return vat;
		}
	}

	/** Tax of one VAT group: base (net) and tax amount. */
	public static class AtPorez implements FiskalniPorez {
		@SerializedName("vat_rate")
		private final AtVat vat;
		@SerializedName("net_amount")
		private final String osnovica;
		@SerializedName("vat_amount")
		private final String iznos;

		public AtPorez(AtVat vat, String osnovica, String iznos) {
			this.vat = vat;
			this.osnovica = osnovica;
			this.iznos = iznos;
		}

		public AtVat getVat() {
			return vat;
		}

		/** The group's rate in percent, e.g. "20.00". */
		@Override
		public String getStopa() {
			// A tax line without a VAT group gives a null rate instead of failing. Otherwise
			// toPlainString keeps the enum's scale, so SPECIAL gives "2.50", not "2.5".
			return null == vat ? null : vat.getStopa().toPlainString();
		}

		@Override
		public String getOsnovica() {
			return osnovica;
		}

		@Override
		public String getIznos() {
			return iznos;
		}
	}

	/** The amount paid with one payment type. */
	public static class AtNaplata {
		@SerializedName("payment_type")
		private final String vrstaNaplate;
		@SerializedName("amount")
		private final String iznos;

		public AtNaplata(String vrstaNaplate, String iznos) {
			this.vrstaNaplate = vrstaNaplate;
			this.iznos = iznos;
		}

		public String getVrstaNaplate() {
			return vrstaNaplate;
		}

		public String getIznos() {
			return iznos;
		}
	}

	public String getTipRacuna() {
		return tipRacuna;
	}

	public void setTipRacuna(String tipRacuna) {
		this.tipRacuna = tipRacuna;
	}

	public String getBrojRacuna() {
		return shema.podaci.brojRacuna;
	}

	public void setBrojRacuna(String brojRacuna) {
		shema.podaci.brojRacuna = brojRacuna;
	}

	public Date getDatumVrijeme() {
		return shema.podaci.datumVrijeme;
	}

	public void setDatumVrijeme(Date datumVrijeme) {
		shema.podaci.datumVrijeme = datumVrijeme;
	}

	public String getBlagajnik() {
		return shema.podaci.blagajnik;
	}

	public void setBlagajnik(String blagajnik) {
		shema.podaci.blagajnik = blagajnik;
	}

	public String getValuta() {
		return shema.podaci.valuta;
	}

	public void setValuta(String valuta) {
		shema.podaci.valuta = valuta;
	}

	/**
	 * Returns the live list, not a copy, so adding to it has the same effect as addStavka.
	 */
	public List<AtStavka> getStavke() {
		return shema.podaci.stavke;
	}

	public void addStavka(AtStavka stavka) {
		shema.podaci.stavke.add(stavka);
	}

	public List<AtPorez> getPorezi() {
		return shema.podaci.porezi;
	}

	public void addPorez(AtPorez porez) {
		shema.podaci.porezi.add(porez);
	}

	public List<AtNaplata> getNaplate() {
		return shema.podaci.naplate;
	}

	public void addNaplata(AtNaplata naplata) {
		shema.podaci.naplate.add(naplata);
	}
}
