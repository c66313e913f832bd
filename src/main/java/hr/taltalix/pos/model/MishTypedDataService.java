package hr.taltalix.pos.model;

import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.util.Collection;

/**
 * A data service bound to the kinds of connection to the MISH back office (and the reception
 * systems) it can work over, so the application can check that the configured connection is
 * one the wired beans support.
 */
public interface MishTypedDataService {

    Collection<ConnectionType> getConnectionType();

    Collection<RecType> getRecType();
}
