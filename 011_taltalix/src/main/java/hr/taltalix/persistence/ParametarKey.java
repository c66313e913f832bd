/*
 * Enum of six parameter keys, declared in this fixed order.
 */
package hr.taltalix.persistence;

public enum ParametarKey {
    USER,
    PASS,
    CONNECTION_TIMEOUT,
    PROCESSING_TIMEOUT,
    SERVER,
    OFFLINE_SCHEMA;
}
