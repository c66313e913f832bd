/*
 * Base for orderman contexts bound to an OrdermanKonobar, which supplies the device, the bill
 * controller, the service provider and the kasa controller. newContext disposes this context and
 * makes the konobar activate the given one. getPermittedVrsteNaplate filters the payment types of
 * a racun's price list.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.ServiceProvider;

import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

public abstract class AbstractContext implements Context {
	protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(AbstractContext.class);

	protected OrdermanKonobar ordermanKonobar;

	/**
	 * Leaves ordermanKonobar null, so setOrdermanKonobar must be called before any method that
	 * dereferences it.
	 */
	protected AbstractContext() {
	}

	protected AbstractContext(OrdermanKonobar ordermanKonobar) {
		this.ordermanKonobar = ordermanKonobar;
	}

	public OrdermanDevice getOrderman() {
		return ordermanKonobar.getOrdermanDevice();
	}

	public OrdermanRacuniController getController() {
		return ordermanKonobar.getOrdermanRacuniController();
	}

	protected void newContext(Context context) {
		// This context is disposed before the next one is installed and activated.
		dispose();
		ordermanKonobar.setContext(context);
		ordermanKonobar.activateContext();
	}

	public OrdermanKonobar getOrdermanKonobar() {
		return ordermanKonobar;
	}

	public void setOrdermanKonobar(OrdermanKonobar ordermanKonobar) {
		this.ordermanKonobar = ordermanKonobar;
	}

	public Collection<VrstaNaplate> getPermittedVrsteNaplate(Racun racun) {
		ServiceProvider serviceProvider = ordermanKonobar.getServiceProvider();
		// Copying into a HashSet drops duplicate payment types and leaves the returned collection
		// untouched.
		Set<VrstaNaplate> vrste = new HashSet<VrstaNaplate>(ordermanKonobar.getKasaController().getCjeniciVrstaNaplate(racun.getCjenikId()));
		Set<VrstaNaplate> permittedVrste = new HashSet<VrstaNaplate>();

		for (VrstaNaplate vrstaNaplate : vrste) {
			// Keeps only types whose plugin type has a registered naplata listener; the result is
			// a new set and may be empty.
			if (serviceProvider.getNaplataListenerByTip(vrstaNaplate.getPluginTip()) != null) {
				permittedVrste.add(vrstaNaplate);
			}
		}
		return permittedVrste;
	}
}
