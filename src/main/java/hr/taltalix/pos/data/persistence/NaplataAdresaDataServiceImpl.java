/*
 * Finds NaplataAdresa and Kupac records for an organizacijskaJedinicaId through a PraPosPkaService
 * picked at construction, the remote one in multitenant mode and the direct one otherwise. Plain
 * lookups go straight to that service. The list-taking variants filter locally. They reuse a
 * caller-supplied list when it has entries and otherwise fetch one with the same filter. They then
 * keep only the entries that pass containsFilter on either of two fields.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.ServiceException;

import java.util.LinkedList;
import java.util.List;

public class NaplataAdresaDataServiceImpl extends AbstractOracleService implements
        NaplataAdresaDataService {

    private PraPosPkaService praPosPkaService = null;

    /**
     * Odabire udaljeni ili izravni PKA servis ovisno o multitenant nacinu rada.
     */
    public NaplataAdresaDataServiceImpl(final MultitenantSupport multitenantSupport,
            final PraPosPkaService praPosPkaDirectService, final PraPosPkaService praPosPkaRemoteService) {
        if (multitenantSupport.isMultitenant()) {
            praPosPkaService = praPosPkaRemoteService;
        } else {
            praPosPkaService = praPosPkaDirectService;
        }
    }

    public List<NaplataAdresa> findNaplataAdresaByOrganizacijskaJedinicaId(
            final Long organizacijskaJedinicaId, final String filter) throws ServiceException {
        return praPosPkaService.findNaplataAdresaByOrganizacijskaJedinicaId(organizacijskaJedinicaId, filter);
    }

    public NaplataAdresa findNaplataAdresaById(final String cvor, final Long id) throws ServiceException {
        // Looks up by the cvor string; the overload further down does the same by
        // organizacijskaJedinicaId.
        return praPosPkaService.findNaplataAdresaById(cvor, id);
    }

    public List<NaplataAdresa> findNaplataAdresaByOrganizacijskaJedinicaIdAndFilter(List<NaplataAdresa> allAdrese,
            Long organizacijskaJedinicaId, String filter) throws ServiceException {
        LinkedList<NaplataAdresa> retList = new LinkedList<NaplataAdresa>();
        // An empty list triggers a fetch from the service. The reassignment is local and the
        // result is a new list, so the caller's list is never changed. A null list fails here with
        // a NullPointerException.
        if (allAdrese.isEmpty()) {
            allAdrese = findNaplataAdresaByOrganizacijskaJedinicaId(organizacijskaJedinicaId, filter);
        }
        for (NaplataAdresa naplataAdresa : allAdrese) {
            // An entry is kept when either getRbr or getNaziv passes the filter; for example, with
            // two addresses where only the second one's getNaziv matches, just that one is
            // returned.
            if (containsFilter(naplataAdresa.getRbr(), filter) || containsFilter(naplataAdresa.getNaziv(), filter)) {
                retList.add(naplataAdresa);
            }
        }
        return retList;
    }

    public NaplataAdresa findNaplataAdresaById(final Long organizacijskaJedinicaId, final Long id)
            throws ServiceException {
        return praPosPkaService.findNaplataAdresaById(organizacijskaJedinicaId, id);
    }

    public List<Kupac> findKupacByOrganizacijskaJedinicaId(final Long organizacijskaJedinicaId, final String filter)
            throws ServiceException {
        return praPosPkaService.findKupacByOrganizacijskaJedinicaId(organizacijskaJedinicaId, filter);
    }

    public List<Kupac> findKupacByOrganizacijskaJedinicaId(List<Kupac> allKupci, final Long organizacijskaJedinicaId, final String filter)
            throws ServiceException {
        LinkedList<Kupac> retList = new LinkedList<Kupac>();
        // Same reuse-or-fetch rule as for addresses: a non-empty list is filtered as given and not
        // refreshed, so entries missing from it are found only when the caller passes an empty
        // list.
        if (allKupci.isEmpty()) {
            allKupci = findKupacByOrganizacijskaJedinicaId(organizacijskaJedinicaId, filter);
        }
        for (Kupac kupac : allKupci) {
            // A Kupac is matched on getSifra or getNaziv.
            if (containsFilter(kupac.getSifra(), filter) || containsFilter(kupac.getNaziv(), filter) ) {
                retList.add(kupac);
            }
        }
        return retList;
    }

}
