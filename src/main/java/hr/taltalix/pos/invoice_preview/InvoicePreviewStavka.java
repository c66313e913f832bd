/*
 * One bill line for the preview JSON, filled by one of two static factories that copy values field
 * by field, either from a report builder row or from a bill item. There are no setters. The
 * implicit no-argument constructor leaves every field null, and after a factory returns the values
 * change only through reflection such as Gson's.
 */
package hr.taltalix.pos.invoice_preview;

import com.google.gson.annotations.Expose;

import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.StavkeReportBuilder;

import java.math.BigDecimal;

/**
 * Jedna stavka racuna za invoice preview (JSON), iz predloska ispisa ili izravno iz stavke.
 */
public class InvoicePreviewStavka {

	@Expose private String grupa;
	@Expose private String naziv;
	@Expose private BigDecimal kolicina;
	@Expose private BigDecimal cijena;
	@Expose private BigDecimal stopaPopust;
	@Expose private BigDecimal iznos;
	@Expose private String poreznaOznaka;

	/**
	 * Takes the numeric forms of quantity, price and amount from the builder (getKolicinaNumber,
	 * getCijenaNumber, getIznosNumber). It is the only factory that fills grupa.
	 */
	public static InvoicePreviewStavka createFromStavkaReportBuilder(StavkeReportBuilder builder) {
		InvoicePreviewStavka stavka = new InvoicePreviewStavka();
		stavka.grupa = builder.getGrupa();
		stavka.naziv = builder.getNaziv();
		stavka.kolicina = builder.getKolicinaNumber();
		stavka.cijena = builder.getCijenaNumber();
		stavka.stopaPopust = builder.getStopaPopust();
		stavka.iznos = builder.getIznosNumber();
		stavka.poreznaOznaka = builder.getPoreznaOznaka();
		return stavka;
	}

	/**
	 * Leaves grupa null, so lines built this way have no group key in default Gson output. cijena
	 * is taken from the item's unit price.
	 */
	public static InvoicePreviewStavka createFromStavka(Stavka s) {
		InvoicePreviewStavka stavka = new InvoicePreviewStavka();
		stavka.naziv = s.getNaziv();
		stavka.kolicina = s.getKolicina();
		stavka.cijena = s.getJedinicnaCijena();
		stavka.stopaPopust = s.getStopaPopust();
		stavka.iznos = s.getIznos();
		stavka.poreznaOznaka = s.getPoreznaOznaka();
		return stavka;
	}

	public String getGrupa() {
		return grupa;
	}

	public String getNaziv() {
		return naziv;
	}

	public BigDecimal getKolicina() {
		return kolicina;
	}

	public BigDecimal getCijena() {
		return cijena;
	}

	public BigDecimal getStopaPopust() {
		return stopaPopust;
	}

	public BigDecimal getIznos() {
		return iznos;
	}

	public String getPoreznaOznaka() {
		return poreznaOznaka;
	}
}
