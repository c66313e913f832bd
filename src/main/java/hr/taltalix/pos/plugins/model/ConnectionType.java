/*
 * Enumerates five connection kinds, one of them UNDEFINED.
 */
package hr.taltalix.pos.plugins.model;

public enum ConnectionType {
    POSTOJECA_VEZA,
    NOVA_VEZA,
    FILE,
    MULTITENANT,
    UNDEFINED;
}
