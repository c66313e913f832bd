/*
 * Setters give the processor the guest order id, the guest count, the PSO table number, the
 * default and current price lists and three price flags; getRacun and getCjenik read back the bill
 * and its price list.
 */
package hr.taltalix.pos.guestordering;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.KasaKonobarProcessor;

/**
 * Preuzima narudzbu gosta (PSO) u novi racun kase.
 */
public interface PreuzimanjeNarudzbeGostaProcessor extends KasaKonobarProcessor {

	void setOrderId(Long orderId);

	void setBrojGostiju(int brojGostiju);

	void setBrojStolaPSO(String brojStolaPSO);

	void setDefaultCjenik(Cjenik defaultCjenik);

	void setTrenutniCjenik(Cjenik trenutniCjenik);

	void setKoristiZadaniCjenikPSO(boolean koristiZadaniCjenikPSO);

	void setIgnorePriceDifference(boolean ignorePriceDifference);

	void setPrihvatCijenaIzPSONarudzbi(boolean prihvatCijenaIzPSONarudzbi);

	Racun getRacun();

	/** Cjenik racuna preuzete narudzbe. */
	Cjenik getCjenik();
}
