package hr.taltalix.pos.model;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;

import java.math.BigDecimal;
import java.util.List;

/**
 * Podaci racuna iz predloska za ispis (Racun80ReportBuilder), ali neformatirani: iznosi kao
 * BigDecimal i ostali podaci kako su postavljeni, za slanje racuna kao podataka (invoice
 * preview).
 */
public class PureRacunData extends Racun80ReportBuilder {

	public PureRacunData(boolean boldSupport, OznakaFiskalnogSustava oznakaFiskalnogSustava) {
		super(boldSupport, oznakaFiskalnogSustava);
	}

	public String getRacunKonobar() {
		return racunKonobar;
	}

	public boolean isR1() {
		return r1;
	}

	public BigDecimal getPureStranaValutaIznos() {
		return iznosStrana;
	}

	public BigDecimal getPureIznosBezPrepaida() {
		return totalIznosBezPrepaida;
	}

	public String getPureTotalNaziv() {
		return getTotalNaziv();
	}

	public List<NaplataRacuna> getSveNaplateRacuna() {
		return sveNaplateRacuna;
	}

	public Boolean getIsUredajZaPotpisivanjeUKvaru() {
		return isUredajZaPotpisivanjeUKvaru;
	}
}
