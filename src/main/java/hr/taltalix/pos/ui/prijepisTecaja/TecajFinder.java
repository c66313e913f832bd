/*
 * Lookup contract for exchange rates: all banks, and the currency entries a given bank has for a
 * date. Failures are reported as ServiceException.
 */
package hr.taltalix.pos.ui.prijepisTecaja;

import hr.taltalix.pos.model.data.Banka;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.data.Valuta;

import java.util.Collection;
import java.util.Date;

public interface TecajFinder {

        Collection<Valuta> findValute(Banka banka, Date date) throws hr.taltalix.pos.data.ServiceException;

        Collection<Banka> findBankeAll() throws hr.taltalix.pos.data.ServiceException;

}
