/*
 * Serves SmjestajniObjekt lookups by delegating to one PraPosPkaService, chosen once at
 * construction: the remote one when the setup is multitenant, otherwise the direct one. Every
 * lookup by id, code or filter fetches the whole list through findSOAll and scans it in memory, so
 * each call costs one full fetch. The class also reports the ConnectionType and RecType values it
 * works with.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.data.SmjestajniObjektDataService;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SmjestajniObjektDataServiceImpl extends AbstractOracleService implements SmjestajniObjektDataService,
        MishTypedDataService {

    /**
     * Set only in the constructor; the rest of the class reads it and never replaces it.
     */
    private PraPosPkaService praPosPkaService;

    public SmjestajniObjektDataServiceImpl(final MultitenantSupport multitenantSupport,
            final PraPosPkaService praPosPkaDirectService, final PraPosPkaService praPosPkaRemoteService) {

        super();

        // The multitenant flag is read once here, so a later change to it does not affect this
        // instance.
        if (multitenantSupport.isMultitenant()) {
            praPosPkaService = praPosPkaRemoteService;
        } else {
            praPosPkaService = praPosPkaDirectService;
        }
    }

    public List<SmjestajniObjekt> findSOAll() throws ServiceException {
        return praPosPkaService.findSOAll();
    }

    public Map<String, String> findSOAllSifraNaziv() throws ServiceException {
        return praPosPkaService.findSOAllSifraNaziv();
    }

    /**
     * A linear scan of a fresh findSOAll result that returns the first match. It returns null when
     * nothing matches, and also when id is null, because equals(null) is false.
     */
    public SmjestajniObjekt findSOById(final Long id) throws ServiceException {
        for (SmjestajniObjekt smjestajniObjekt : findSOAll()) {
            if (smjestajniObjekt.getId().equals(id)) {
                return smjestajniObjekt;
            }
        }
        return null;
    }

    /**
     * An exact, case-sensitive match on the code, unlike the upper-cased comparison in
     * findSOByFilter; null when nothing matches.
     */
    public SmjestajniObjekt findSOByCode(final String sifra) throws ServiceException {
        for (SmjestajniObjekt smjestajniObjekt : findSOAll()) {
            if (smjestajniObjekt.getSifra().equals(sifra)) {
                return smjestajniObjekt;
            }
        }
        return null;
    }

    public List<SmjestajniObjekt> findSOByFilter(final String filter) throws ServiceException {
        // A new list on each call, kept in findSOAll order; it is empty rather than null when
        // nothing matches.
        List<SmjestajniObjekt> list = new LinkedList<SmjestajniObjekt>();
        for (SmjestajniObjekt smjestajniObjekt : findSOAll()) {
            // The code and the filter are both upper-cased, so the code matches a filter of any
            // case. A null filter makes toUpperCase throw.
            if (smjestajniObjekt.getSifra().toUpperCase().contains(filter.toUpperCase())
                    || containsFilter(smjestajniObjekt.getNaziv(), filter)) {
                list.add(smjestajniObjekt);
            }
        }
        return list;
    }

    @Override
    public Collection<ConnectionType> getConnectionType() {
        return Arrays.asList(ConnectionType.NOVA_VEZA, ConnectionType.POSTOJECA_VEZA, ConnectionType.FILE);
    }

    @Override
    public Collection<RecType> getRecType() {
        return Arrays.asList(RecType.MISH_REC, RecType.PROTEL_REC);
    }
}
