/*
 * Finds the context registered with the service provider whose plugin type matches a payment type,
 * fills it with the bill, payment type and waiter, and returns it. There are two lookups: one for
 * taking a payment and one for changing a payment method. Each returns null when no registered
 * context matches.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.orderman.framework.gui.OrdermanDeviceAware;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.Collection;

public class VrstaNaplateContextFactory {

	/**
	 * Fixed at construction and given to every context this factory builds.
	 */
	private final Racun racun;

	private OrdermanKonobar ordermanKonobar;

	public VrstaNaplateContextFactory(OrdermanKonobar ordermanKonobar, Racun racun) {
		this.ordermanKonobar = ordermanKonobar;
		this.racun = racun;
	}

	/**
	 * Returns the first registered context whose plugin type equals the payment type's; a null
	 * result means there is no match, and callers must handle it.
	 */
	public VrstaNaplateDetaljiContext buildNaplata(VrstaNaplate vrstaNaplate) {
		Collection<VrstaNaplateDetaljiContext> naplateContexts = ordermanKonobar.getServiceProvider().getNaplateContexts();
		for (VrstaNaplateDetaljiContext context : naplateContexts) {
			if (context.getPluginTip() == vrstaNaplate.getPluginTip()) {
				// The printer list is built only after a match is found.
				context.setPrinteri(getPrinteri());
				context.setVrstaNaplate(vrstaNaplate);
				context.setRacun(racun);
				context.setOrdermanKonobar(ordermanKonobar);
				return context;
			}
		}
		return null;
	}

	/**
	 * Binds each printer that implements OrdermanDeviceAware to the waiter's device, then returns
	 * the provider's collection.
	 */
	private Collection<RacunPrinter> getPrinteri() {
		Collection<RacunPrinter> printeri = ordermanKonobar.getServiceProvider().getPrinteri(ordermanKonobar.getOrdermanDevice());
		for (RacunPrinter printer : printeri) {
			if (printer instanceof OrdermanDeviceAware) {
				((OrdermanDeviceAware) printer).setOrderman(ordermanKonobar.getOrdermanDevice());
			}
		}
		return printeri;
	}

	/**
	 * Unlike buildNaplata, this sets no printers; the change contexts take the waiter's default
	 * printer when they commit.
	 */
	public PromjenaVrsteNaplateDetaljiContext buildPromjenaNaplate(VrstaNaplate vrstaNaplate) {
		Collection<PromjenaVrsteNaplateDetaljiContext> naplateContexts = ordermanKonobar.getServiceProvider().getPromjenaNaplateContexts();
		for (PromjenaVrsteNaplateDetaljiContext context : naplateContexts) {
			if (context.getPluginTip() == vrstaNaplate.getPluginTip()) {
				context.setVrstaNaplate(vrstaNaplate);
				context.setRacun(racun);
				context.setOrdermanKonobar(ordermanKonobar);
				return context;
			}
		}
		return null;
	}
}
