package hr.taltalix.pos.remote.funkcije.print;

import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.Collection;

/**
 * Printeri racuna koje mobilni uredjaji (POS-T) mogu odabrati, bean "posTPrinterProvider".
 */
public interface PosTPrinterProvider {

	Collection<RacunPrinter> getAllPrinters() throws ServiceException;
}
