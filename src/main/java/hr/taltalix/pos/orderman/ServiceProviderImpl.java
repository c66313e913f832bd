/*
 * Implements ServiceProvider by looking up services in the Spring ApplicationContext that Spring
 * passes to setApplicationContext, which must happen before any getter is used. Single services
 * are fetched by bean name and cast, while collections are gathered by bean type. Printer
 * selection also reads a Preferences node, checking for a key made of "racun" plus the printer
 * name.
 */
package hr.taltalix.pos.orderman;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.pos.data.AkcijaKonobaraService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.MjestoTroskaService;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Plugins;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.SmjestajniObjektDataService;
import hr.taltalix.pos.model.event.naplata.NaplataListener;
import hr.taltalix.pos.orderman.data.OrdermanService;
import hr.taltalix.pos.orderman.model.vrsteNaplate.PromjenaVrsteNaplateDetaljiContext;
import hr.taltalix.pos.orderman.model.vrsteNaplate.VrstaNaplateDetaljiContext;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ServiceProviderImpl implements ServiceProvider, ApplicationContextAware {
	
	/**
	 * The node is obtained for KonfiguracijaPrintera rather than for this class, so printer
	 * entries are read from that class's node.
	 */
	private static final Preferences PREFS = UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class);
	
	private ApplicationContext applicationContext;

	public OrganizacijskaJedinicaDataService getOrganizacijskaJedinicaDataService() {
		return (OrganizacijskaJedinicaDataService) applicationContext.getBean("organizacijskaJedinicaDataService");
	}

	public SmjestajniObjektDataService getSmjestajniObjektDataService() {
		return (SmjestajniObjektDataService) applicationContext.getBean("smjestajniObjektDataService");
	}
	
	public MjestoTroskaService getMjestoTroskaService() {
		return (MjestoTroskaService) applicationContext.getBean("mjestoTroskaService");
	}
	
	public AkcijaKonobaraService getAkcijaKonobaraService() {
		return (AkcijaKonobaraService) applicationContext.getBean("akcijaKonobaraService");
	}
	
	public OrdermanService getOrdermanService() {
		return (OrdermanService) applicationContext.getBean("ordermanService");
	}
	
	@Override
	public Collection<RacunPrinter> getPrinteri(OrdermanDevice ordermanDevice) {
		Set<RacunPrinter> result = new HashSet<RacunPrinter>();
		for (String beanName : applicationContext.getBeanNamesForType(RacunPrinter.class)) {
			RacunPrinter printer = (RacunPrinter) applicationContext.getBean(beanName);
			String printerName = printer.getNaziv();
			// Printers without a name are skipped because the name forms the preference key.
			if (null != printerName) {
				// A printer qualifies only if it is a payment printer and either has a preference
				// entry or is the bean named "beltRacunPrinter" on a device that reports
				// Bluetooth; for example, the belt printer with no entry on a device without
				// Bluetooth is left out.
				if (printer.isNaplataPrinter() && (isInPreferences(printerName) || (isBeltPrinter(beanName) && ordermanDevice.isBluetoothInterfacePresent()))) {
					result.add(printer);
				}
			}
		}
		return result;
	}
	
	private boolean isBeltPrinter(String beanName) {
		return beanName.equals("beltRacunPrinter");
	}
	
	private boolean isInPreferences(String printerName) {
		// Presence test only: any stored value counts, and the null default signals that the key
		// is absent.
		return null != PREFS.get("racun".concat(printerName), null);
	}
	
	public Collection<Funkcija> getFunkcije() {
		// The two true flags make Spring include non-singleton beans and allow eager
		// initialisation when matching by type.
		Map<?, Funkcija> funkcije = applicationContext.getBeansOfType(Funkcija.class, true, true);
		List<Funkcija> result = new ArrayList<Funkcija>();

		for (Object name : funkcije.keySet()) {
			
			Funkcija f = funkcije.get(name);
			// Keeps only beans whose name starts with "OMAN", for example "OMAN_X".
			if (name.toString().substring(0, 4).equals("OMAN")) {
				result.add(f);
			}
		}
		// Sorting by display text gives callers an alphabetical order regardless of the map's
		// iteration order.
		Collections.sort(result, new Comparator<Funkcija>() {
			@Override
			public int compare(Funkcija first, Funkcija second) {
				return first.getDisplayText().compareTo(second.getDisplayText());
			}
		});
		return result;
	}

	@Override
	public Collection<VrstaNaplateDetaljiContext> getNaplateContexts() {
		return getBeansOfType(VrstaNaplateDetaljiContext.class);
	}
	
	private <T> Collection<T> getBeansOfType(Class<T> clazz) {
		// Returns the values of the bean map in no defined order.
		return applicationContext.getBeansOfType(clazz).values();
	}
	
	@Override
	public Collection<PromjenaVrsteNaplateDetaljiContext> getPromjenaNaplateContexts() {
		return getBeansOfType(PromjenaVrsteNaplateDetaljiContext.class);
	}
	
	@Override
	public NaplataListener getNaplataListenerByTip(int tipNaplate){
		// Delegates the lookup to Plugins, passing this context.
		return Plugins.getNaplataListenerByTip(applicationContext, tipNaplate);
	}
	
	@Override
	public RacunService getRacunService(){
		return (RacunService) applicationContext.getBean("racunService");
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
