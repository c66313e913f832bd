/*
 * Looks up accommodation units for a till, object and date by delegating to a PraPosPkaService
 * chosen once in the constructor from the tenancy mode. Fetching goes through
 * findByKasaAndSmjestajniObjektIdAndDatum. The filter, number and id lookups then narrow that
 * fetched list in memory with static helpers, so each lookup makes one service call. The class
 * also reports the connection types and record type it serves.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajnaJedinicaDataService;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SmjestajnaJedinicaDataServiceImpl extends AbstractOracleService implements SmjestajnaJedinicaDataService, MishTypedDataService {

    /**
     * Set once in the constructor and never reassigned, so the tenancy choice holds for the life
     * of the instance.
     */
    private PraPosPkaService praPosPkaService;

    public SmjestajnaJedinicaDataServiceImpl(MultitenantSupport multitenantSupport, PraPosPkaService praPosPkaDirectService,
                                             PraPosPkaService praPosPkaRemoteService) {
        // Multitenant setups use the remote service and single-tenant setups use the direct one;
        // the other service passed in is not kept.
        if (multitenantSupport.isMultitenant()) {
            this.praPosPkaService = praPosPkaRemoteService;
        } else {
            this.praPosPkaService = praPosPkaDirectService;
        }
    }

    public List<SmjestajnaJedinica> findByKasaAndSmjestajniObjektIdAndDatum(Kasa kasa, Long smjestajniObjektId, Date datum)
            throws ServiceException {
        return praPosPkaService.findByKasaAndSmjestajniObjektIdAndDatum(kasa, smjestajniObjektId, datum);
    }

    /**
     * Filters after a full fetch, so the service call happens even when the filter matches
     * nothing.
     */
    public List<SmjestajnaJedinica> findByKasaSmjestajniObjektIdDatumAndFilter(Kasa kasa, Long smjestajniObjektId, Date datum, String filter)
            throws ServiceException {
        return findByFilter(filter, findByKasaAndSmjestajniObjektIdAndDatum(kasa, smjestajniObjektId, datum));
    }

    /**
     * This overload and the next share one name. Java picks by argument type: a String selects
     * lookup by broj, a Long selects lookup by id. A bare null literal for that argument does not
     * compile because it fits both.
     */
    public SmjestajnaJedinica findByKasaSmjestajniObjektIdBrojAndDatum(Kasa kasa, Long smjestajniObjektId, String sjBroj, Date datum)
            throws ServiceException {
        List<SmjestajnaJedinica> sjList = findByKasaAndSmjestajniObjektIdAndDatum(kasa, smjestajniObjektId, datum);
        return findByBroj(sjBroj, sjList);
    }

    public SmjestajnaJedinica findByKasaSmjestajniObjektIdBrojAndDatum(Kasa kasa, Long smjestajniObjektId, Long sjId, Date datum)
            throws ServiceException {
        List<SmjestajnaJedinica> sjList = findByKasaAndSmjestajniObjektIdAndDatum(kasa, smjestajniObjektId, datum);
        return findById(sjId, sjList);
    }


    /**
     * Builds a new list in input order with each unit whose broj or opis satisfies containsFilter;
     * an empty input gives an empty list.
     */
    public static List<SmjestajnaJedinica> findByFilter(String filter, List<SmjestajnaJedinica> sjList) {
        LinkedList<SmjestajnaJedinica> list = new LinkedList<>();

        for (SmjestajnaJedinica smjestajnaJedinica : sjList) {
            if (containsFilter(smjestajnaJedinica.getBroj(), filter) || containsFilter(smjestajnaJedinica.getOpis(), filter)) {
                list.add(smjestajnaJedinica);
            }

        }
        return list;
    }

    /**
     * Returns the first unit whose broj equals sjBroj, or null when none matches. broj is
     * dereferenced on every unit scanned, so each must be non-null; a null sjBroj returns null.
     */
    public static SmjestajnaJedinica findByBroj(String sjBroj, List<SmjestajnaJedinica> sjList) {
        for (SmjestajnaJedinica smjestajnaJedinica : sjList) {
            if (smjestajnaJedinica.getBroj().equals(sjBroj)) {
                return smjestajnaJedinica;
            }
        }
        return null;
    }

    /**
     * Uses Long.equals, which compares values, so ids such as 1000L match even when they are
     * different boxed objects, where == could fail. getId must be non-null for each unit scanned.
     */
    private static SmjestajnaJedinica findById(Long sjId, List<SmjestajnaJedinica> sjList) {
        for (SmjestajnaJedinica smjestajnaJedinica : sjList) {
            if (smjestajnaJedinica.getId().equals(sjId)) {
                return smjestajnaJedinica;
            }
        }
        return null;
    }

    /**
     * Passes straight through to the chosen service, with no in-memory step.
     */
    @Override
    public Long findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice(Long smjestajniObjektId, String brojSmjestajneJedinice) throws ServiceException {
        return praPosPkaService.findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice(smjestajniObjektId, brojSmjestajneJedinice);
    }

    @Override
    public Collection<ConnectionType> getConnectionType() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(ConnectionType.FILE, ConnectionType.NOVA_VEZA, ConnectionType.POSTOJECA_VEZA);
    }

    @Override
    public Collection<RecType> getRecType() {
        return Arrays.asList(RecType.MISH_REC);
    }
}
