/*
 * Finds NaplataAgencija records and agency Kupac records through a PraPosPkaService picked at
 * construction, the remote one in multitenant mode and the direct one otherwise. Single lookups
 * and filter queries go straight to that service. The list-taking overloads filter locally: they
 * fetch a fresh list only when the given one is empty, and keep entries whose getSifra or getNaziv
 * passes containsFilter.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.ServiceException;

import java.util.LinkedList;
import java.util.List;

public class NaplataAgencijaDataServiceImpl extends AbstractOracleService implements
        NaplataAgencijaDataService {

    private PraPosPkaService praPosPkaService = null;

    /**
     * Odabire udaljeni ili izravni PKA servis ovisno o multitenant nacinu rada.
     */
    public NaplataAgencijaDataServiceImpl(final MultitenantSupport multitenantSupport,
            final PraPosPkaService praPosPkaDirectService, final PraPosPkaService praPosPkaRemoteService) {
        if (multitenantSupport.isMultitenant()) {
            praPosPkaService = praPosPkaRemoteService;
        } else {
            praPosPkaService = praPosPkaDirectService;
        }
    }

    public NaplataAgencija findAgencijaById(final Long agencijaId) throws ServiceException {
        return praPosPkaService.findAgencijaById(agencijaId);
    }

    public List<NaplataAgencija> findNaplataAgencijaByFilter(
            final String filter) throws ServiceException {
        return praPosPkaService.findNaplataAgencijaByFilter(filter);
    }

    public List<NaplataAgencija> findNaplataAgencijaByFilter(
            List<NaplataAgencija> allAdrese, String filter) throws ServiceException {
        LinkedList<NaplataAgencija> retList = new LinkedList<NaplataAgencija>();
        // A non-empty list is filtered as given, without a fetch. An empty one is replaced by the
        // service result for the same filter, which then also passes through the local filter. The
        // caller's list is left as it was, and a null list fails on isEmpty.
        if (allAdrese.isEmpty()) {
            allAdrese = findNaplataAgencijaByFilter(filter);
        }
        for (NaplataAgencija naplataAgencija : allAdrese) {
            // Either field matching is enough; an agency whose getSifra and getNaziv both fail is
            // dropped.
            if (containsFilter(naplataAgencija.getSifra(), filter) || containsFilter(naplataAgencija.getNaziv(), filter) ) {
                retList.add(naplataAgencija);
            }
        }
        return retList;
    }

    public List<Kupac> findAgencijaKupacByFilter(final String filter)
            throws ServiceException {
        return praPosPkaService.findAgencijaKupacByFilter(filter);
    }

    public List<Kupac> findAgencijaKupacByFilter(List<Kupac> allKupci, String filter)
            throws ServiceException {
        LinkedList<Kupac> retList = new LinkedList<Kupac>();
        // Same reuse-or-fetch rule as for agencies, applied to agency Kupac records.
        if (allKupci.isEmpty()) {
            allKupci = findAgencijaKupacByFilter(filter);
        }
        for (Kupac kupac : allKupci) {
            if (containsFilter(kupac.getSifra(), filter) || containsFilter(kupac.getNaziv(), filter) ) {
                retList.add(kupac);
            }
        }
        return retList;
    }

}
