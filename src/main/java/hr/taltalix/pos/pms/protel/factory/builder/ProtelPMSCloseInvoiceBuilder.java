package hr.taltalix.pos.pms.protel.factory.builder;

import hr.taltalix.pos.pms.protel.ProtelPMSCloseInvoice;
import hr.taltalix.pos.pms.protel.ProtelPMSPaymentItem;
import hr.taltalix.pos.pms.protel.ProtelPMSReservation;
import hr.taltalix.pos.pms.protel.ProtelPMSRevenueStavkaItem;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the Protel message that closes a bill: invoice number, outlet (the kasa), user (the
 * waiter), creation time, revenue lines and the payment, either by a payment type code or onto a
 * guest's reservation.
 */
public final class ProtelPMSCloseInvoiceBuilder {

	private String rbr;
	private Integer kasa;
	private Long konobar;
	private String datum;
	private List<ProtelPMSRevenueStavkaItem> items = new ArrayList<ProtelPMSRevenueStavkaItem>();
	private ProtelPMSPaymentItem vrstaPlacanja;

	private ProtelPMSCloseInvoiceBuilder() {
	}

	public static ProtelPMSCloseInvoiceBuilder aBuilder() {
		return new ProtelPMSCloseInvoiceBuilder();
	}

	public ProtelPMSCloseInvoiceBuilder withRbr(String rbr) {
		this.rbr = rbr;
		return this;
	}

	public ProtelPMSCloseInvoiceBuilder withKasa(Integer kasa) {
		this.kasa = kasa;
		return this;
	}

	public ProtelPMSCloseInvoiceBuilder withKonobar(Long konobar) {
		this.konobar = konobar;
		return this;
	}

	/** The creation time, already formatted as yyyyMMddHHmmss. */
	public ProtelPMSCloseInvoiceBuilder withDatum(String datum) {
		this.datum = datum;
		return this;
	}

	public ProtelPMSCloseInvoiceBuilder withItems(List<ProtelPMSRevenueStavkaItem> items) {
		this.items = items;
		return this;
	}

	/** Payment of the total with the Protel payment type whose numeric code is vrstaPlacanja. */
	public ProtelPMSCloseInvoiceBuilder withVrstaPlacanja(String vrstaPlacanja, BigDecimal total) {
		this.vrstaPlacanja = new ProtelPMSPaymentItem(total, Integer.valueOf(vrstaPlacanja.trim()));
		return this;
	}

	/** The total charged to the guest's reservation (its ResNo). */
	public ProtelPMSCloseInvoiceBuilder withVrstaPlacanja(ProtelPMSReservation reservation, BigDecimal total) {
		this.vrstaPlacanja = new ProtelPMSPaymentItem(total, new BigInteger(reservation.getResNo().trim()));
		return this;
	}

	public ProtelPMSCloseInvoice build() {
		return new ProtelPMSCloseInvoice(rbr, kasa, konobar, datum, items, vrstaPlacanja);
	}
}
