/*
 * Gives Orderman code one point of access to the POS data services, the receipt printers usable by
 * a given device, the Orderman functions, the payment-type detail contexts and the payment
 * listener for a payment type.
 */
package hr.taltalix.pos.orderman;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.pos.data.AkcijaKonobaraService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.MjestoTroskaService;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.SmjestajniObjektDataService;
import hr.taltalix.pos.model.event.naplata.NaplataListener;
import hr.taltalix.pos.orderman.data.OrdermanService;
import hr.taltalix.pos.orderman.model.vrsteNaplate.PromjenaVrsteNaplateDetaljiContext;
import hr.taltalix.pos.orderman.model.vrsteNaplate.VrstaNaplateDetaljiContext;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.Collection;

public interface ServiceProvider {

	OrganizacijskaJedinicaDataService getOrganizacijskaJedinicaDataService();

	SmjestajniObjektDataService getSmjestajniObjektDataService();

	MjestoTroskaService getMjestoTroskaService();

	AkcijaKonobaraService getAkcijaKonobaraService();

	OrdermanService getOrdermanService();

	/**
	 * Takes the device so that an implementation can filter printers by what the device offers,
	 * such as a Bluetooth interface.
	 */
	Collection<RacunPrinter> getPrinteri(OrdermanDevice ordermanDevice);

	Collection<Funkcija> getFunkcije();

	Collection<VrstaNaplateDetaljiContext> getNaplateContexts();

	Collection<PromjenaVrsteNaplateDetaljiContext> getPromjenaNaplateContexts();

	/**
	 * Looks up the listener by its numeric payment type.
	 */
	NaplataListener getNaplataListenerByTip(int tipNaplate);

	RacunService getRacunService();

}
