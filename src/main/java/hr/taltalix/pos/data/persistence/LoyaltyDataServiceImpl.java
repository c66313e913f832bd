/*
 * Looks up a LoyaltyClan by card id through a PraPosPkaService chosen once at construction, the
 * remote one in multitenant mode and the direct one otherwise. It also reports the fixed
 * connection and record types it supports.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.pos.data.LoyaltyClan;
import hr.taltalix.pos.data.LoyaltyDataService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.util.Arrays;
import java.util.Collection;

public class LoyaltyDataServiceImpl extends AbstractOracleService implements LoyaltyDataService, MishTypedDataService {

    /**
     * Set once by the constructor, and every lookup goes through it.
     */
    private PraPosPkaService praPosPkaService = null;

    /**
     * Odabire udaljeni ili izravni PKA servis ovisno o multitenant nacinu rada.
     */
    public LoyaltyDataServiceImpl(final MultitenantSupport multitenantSupport, final PraPosPkaService praPosPkaDirectService,
            final PraPosPkaService praPosPkaRemoteService) {
        if (multitenantSupport.isMultitenant()) {
            praPosPkaService = praPosPkaRemoteService;
        } else {
            praPosPkaService = praPosPkaDirectService;
        }
    }

    public LoyaltyClan findClanByLoyaltyCardId(final String loyaltyCardId) throws ServiceException {
        // Passes the card id straight through, with no caching or validation at this level.
        return praPosPkaService.findClanByLoyaltyCardId(loyaltyCardId);
    }

    @Override
    public Collection<ConnectionType> getConnectionType() {
        // A fixed list of three connection types, built anew on each call; Arrays.asList gives a
        // fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(ConnectionType.FILE, ConnectionType.NOVA_VEZA, ConnectionType.POSTOJECA_VEZA);
    }

    @Override
    public Collection<RecType> getRecType() {
        // MISH_REC is the only record type offered.
        return Arrays.asList(RecType.MISH_REC);
    }

}
