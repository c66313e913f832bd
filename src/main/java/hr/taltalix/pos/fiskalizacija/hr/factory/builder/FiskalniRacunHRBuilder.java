/*
 * Collects the fields of a fiscal receipt through chained setters and hands them to the
 * IIIFiskalniRacun constructor in one build call. Each setter only stores its argument and returns
 * the same builder, so calls may come in any order, and a later call for the same field replaces
 * the earlier one. Nothing is checked before build, so every field left unset reaches the
 * constructor as null, except the sequence mark, which starts as "N".
 */
package hr.taltalix.pos.fiskalizacija.hr.factory.builder;

import hr.taltalix.pos.fiskalizacija.FiskalniPorez;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalNaknada;
import hr.taltalix.pos.fiskalizacija.hr.IIIFiskalniRacun;

import java.util.Collection;

public class FiskalniRacunHRBuilder {

	private String idPoruke;
	private String datumVrijeme;
	private String oib;
	private Boolean uSustavuPdv;
	private String datumVrijemeRacuna;
	/**
	 * Starts as "N", so a receipt built without calling setOznakaSlijednostiBrojaRacuna still
	 * carries a value; passing null to that setter replaces the default with null.
	 */
	private String oznakaSlijednostiBrojaRacuna = "N";
	private Integer brojcanaOznakaRacuna;
	private String oznakaPoslovnogProstora;
	private String oznakaNaplatnogUredjaja;
	private Collection<FiskalniPorez> pdv;
	private Collection<FiskalniPorez> pnp;
	private String iznosOslobodjenaPdv_11_12_13;
	private String IznosNePodlOpor_10;
	private Collection<IIIFiskalNaknada> naknade;
	private String iznosUkupno;
	private String nacinPlacanjaSifra;
	private String oibOperatera;
	private String zastitniKod;
	private Boolean oznakaNaknadneDostave;
	private String paragonRacun;
	private String oibPrimateljaRacuna;
	private OznakaFiskalnogSustava oznakaFiskalnogSustava;

	/**
	 * Returns a fresh builder on each call, so two chains never share field values.
	 */
	public static FiskalniRacunHRBuilder aBuilder() {
		return new FiskalniRacunHRBuilder();
	}

	/**
	 * Like every setter here, stores the argument without validation, null included, and returns
	 * this so calls can be chained, for example aBuilder().setIdPoruke(id).setOib(oib).build().
	 */
	public FiskalniRacunHRBuilder setIdPoruke(String idPoruke) {
		this.idPoruke = idPoruke;
		return this;
	}

	public FiskalniRacunHRBuilder setDatumVrijeme(String datumVrijeme) {
		this.datumVrijeme = datumVrijeme;
		return this;
	}

	public FiskalniRacunHRBuilder setOib(String oib) {
		this.oib = oib;
		return this;
	}

	public FiskalniRacunHRBuilder setuSustavuPdv(Boolean uSustavuPdv) {
		this.uSustavuPdv = uSustavuPdv;
		return this;
	}

	public FiskalniRacunHRBuilder setDatumVrijemeRacuna(String datumVrijemeRacuna) {
		this.datumVrijemeRacuna = datumVrijemeRacuna;
		return this;
	}

	public FiskalniRacunHRBuilder setOznakaSlijednostiBrojaRacuna(String oznakaSlijednostiBrojaRacuna) {
		this.oznakaSlijednostiBrojaRacuna = oznakaSlijednostiBrojaRacuna;
		return this;
	}

	public FiskalniRacunHRBuilder setBrojcanaOznakaRacuna(Integer brojcanaOznakaRacuna) {
		this.brojcanaOznakaRacuna = brojcanaOznakaRacuna;
		return this;
	}

	public FiskalniRacunHRBuilder setOznakaPoslovnogProstora(String oznakaPoslovnogProstora) {
		this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
		return this;
	}

	public FiskalniRacunHRBuilder setOznakaNaplatnogUredjaja(String oznakaNaplatnogUredjaja) {
		this.oznakaNaplatnogUredjaja = oznakaNaplatnogUredjaja;
		return this;
	}

	/**
	 * Keeps a reference to the caller's collection rather than a copy, so changes the caller makes
	 * to it before build are seen by the built receipt.
	 */
	public FiskalniRacunHRBuilder setPdv(Collection<FiskalniPorez> pdv) {
		this.pdv = pdv;
		return this;
	}

	public FiskalniRacunHRBuilder setPnp(Collection<FiskalniPorez> pnp) {
		this.pnp = pnp;
		return this;
	}

	public FiskalniRacunHRBuilder setIznosOslobodjenaPdv_11_12_13(String iznosOslobodjenaPdv_11_12_13) {
		this.iznosOslobodjenaPdv_11_12_13 = iznosOslobodjenaPdv_11_12_13;
		return this;
	}

	public FiskalniRacunHRBuilder setIznosNePodlOpor_10(String iznosNePodlOpor_10) {
		IznosNePodlOpor_10 = iznosNePodlOpor_10;
		return this;
	}

	public FiskalniRacunHRBuilder setNaknade(Collection<IIIFiskalNaknada> naknade) {
		this.naknade = naknade;
		return this;
	}

	public FiskalniRacunHRBuilder setIznosUkupno(String iznosUkupno) {
		this.iznosUkupno = iznosUkupno;
		return this;
	}

	public FiskalniRacunHRBuilder setNacinPlacanjaSifra(String nacinPlacanjaSifra) {
		this.nacinPlacanjaSifra = nacinPlacanjaSifra;
		return this;
	}

	public FiskalniRacunHRBuilder setOibOperatera(String oibOperatera) {
		this.oibOperatera = oibOperatera;
		return this;
	}

	public FiskalniRacunHRBuilder setZastitniKod(String zastitniKod) {
		this.zastitniKod = zastitniKod;
		return this;
	}

	public FiskalniRacunHRBuilder setOznakaNaknadneDostave(Boolean oznakaNaknadneDostave) {
		this.oznakaNaknadneDostave = oznakaNaknadneDostave;
		return this;
	}

	public FiskalniRacunHRBuilder setParagonRacun(String paragonRacun) {
		this.paragonRacun = paragonRacun;
		return this;
	}

	public FiskalniRacunHRBuilder setOibPrimateljaRacuna(String oibPrimateljaRacuna) {
		this.oibPrimateljaRacuna = oibPrimateljaRacuna;
		return this;
	}

	public FiskalniRacunHRBuilder setOznakaFiskalnogSustava(OznakaFiskalnogSustava oznakaFiskalnogSustava) {
		this.oznakaFiskalnogSustava = oznakaFiskalnogSustava;
		return this;
	}

	/**
	 * Creates a new IIIFiskalniRacun on every call, so one builder can produce several receipts,
	 * but those receipts share any collection references set on the builder.
	 */
	public IIIFiskalniRacun build() {
		// Arguments are positional and many are String, so swapping two of them still compiles;
		// the order here must follow the constructor's parameter list, for example
		// oznakaSlijednostiBrojaRacuna before brojcanaOznakaRacuna.
		return new IIIFiskalniRacun(idPoruke, datumVrijeme, oib, uSustavuPdv, datumVrijemeRacuna, oznakaSlijednostiBrojaRacuna, brojcanaOznakaRacuna, oznakaPoslovnogProstora, oznakaNaplatnogUredjaja, pdv, pnp, iznosOslobodjenaPdv_11_12_13, IznosNePodlOpor_10, naknade, iznosUkupno, nacinPlacanjaSifra, oibOperatera, zastitniKod, oznakaNaknadneDostave,
				paragonRacun, oibPrimateljaRacuna);
	}
}
