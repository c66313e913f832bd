/*
 * Lists the bill printers a remote device may choose from: every RacunPrinter bean in the Spring
 * context that this bean receives through setApplicationContext.
 */
package hr.taltalix.pos.remote.funkcije.print;

import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Printeri racuna za POS-T uredjaje (bean "posTPrinterProvider"): svi RacunPrinter beanovi
 * konteksta aplikacije.
 */
public class PosTPrinterProviderImpl implements PosTPrinterProvider, ApplicationContextAware {

	/**
	 * Set by Spring before use. getAllPrinters needs it to be non-null.
	 */
	private ApplicationContext applicationContext;

	@Override
	public Collection<RacunPrinter> getAllPrinters() throws ServiceException {
		try {
			// Copies the bean map's values into a new list, subclasses of RacunPrinter included.
			// Lookup failures come back as ServiceException.
			return new ArrayList<RacunPrinter>(applicationContext.getBeansOfType(RacunPrinter.class).values());
		} catch (BeansException e) {
			throw new ServiceException("Printere racuna nije moguce dohvatiti", e);
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
