/*
 * Builds Protel PMS close-invoice objects from a POS receipt, its register and its revenue items,
 * through one lazily created shared factory instance. Both public methods start from a common
 * builder, which fills in the register code, waiter, receipt timestamp and items. The cash variant
 * then adds the plain receipt number and a payment type string. The guest variant adds the receipt
 * number with its ZKI code and charges the reservation.
 */
package hr.taltalix.pos.pms.protel.factory;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.pms.protel.ProtelPMSCloseInvoice;
import hr.taltalix.pos.pms.protel.ProtelPMSReservation;
import hr.taltalix.pos.pms.protel.ProtelPMSRevenueStavkaItem;
import hr.taltalix.pos.pms.protel.factory.builder.ProtelPMSCloseInvoiceBuilder;

import java.util.List;

public final class ProtelPMSInvoiceFactory {

	private static ProtelPMSInvoiceFactory INSTANCE;

	private ProtelPMSInvoiceFactory() {
	}

	public static ProtelPMSInvoiceFactory getFactory() {
		if (INSTANCE == null)
			INSTANCE = new ProtelPMSInvoiceFactory();
		return INSTANCE;
	}

	public ProtelPMSCloseInvoice buildProtelCloseCashInvoice(Racun racun, Kasa kasa, String vrstaPlacanja, List<ProtelPMSRevenueStavkaItem> stavke) {
		return getCommonBuilder(racun, kasa, stavke)
				.withRbr(racun.getRedniBrojRacuna().toString())
				.withVrstaPlacanja(vrstaPlacanja, racun.getTotal())
				.build();
	}

	public ProtelPMSCloseInvoice buildProtelCloseGuestInvoice(Racun racun, Kasa kasa, ProtelPMSReservation reservation, List<ProtelPMSRevenueStavkaItem> stavke) {
		return getCommonBuilder(racun, kasa, stavke)
				.withRbr(generateProtelRbrWithZki(racun))
				.withVrstaPlacanja(reservation, racun.getTotal())
				.build();
	}

	private ProtelPMSCloseInvoiceBuilder getCommonBuilder(Racun racun, Kasa kasa, List<ProtelPMSRevenueStavkaItem> stavke) {
		// Returns an unfinished builder, so callers must still set the invoice number and payment
		// before build; the timestamp is a 14-digit yyyyMMddHHmmss string.
		return ProtelPMSCloseInvoiceBuilder.aBuilder()
				.withKasa(Integer.valueOf(kasa.getSifra()))
				.withKonobar(racun.getKonobarId())
				.withDatum(UtilitiesDate.getFormatted(racun.getDatumVrijeme(), "yyyyMMddHHmmss"))
				.withItems(stavke);
	}

    // Guest invoice number: receipt number followed by its ZKI code
    private String generateProtelRbrWithZki(Racun racun) {
        // For example, receipt 15 with ZKI "ab12" yields "15 ZKI:ab12"; a null ZKI is formatted as
        // the text "null".
        return String.format("%1$s ZKI:%2$s", racun.getRedniBrojRacuna(), racun.getPdZKI());
    }
}
