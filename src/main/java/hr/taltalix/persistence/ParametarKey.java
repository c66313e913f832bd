/*
 * Names a fixed set of parameter keys as plain enum constants with no fields or behaviour of their
 * own.
 */
package hr.taltalix.persistence;

public enum ParametarKey {
    
    USER,
    PASS,
    CONNECTION_TIMEOUT,
    PROCESSING_TIMEOUT,
    SERVER,
    OFFLINE_SCHEMA,
    MISH_SERVER,
    MISH_PORT,
    MISH_SERVICE,
    MISH_USERNAME,
    MISH_PASSWORD,
    CONNECTION_TYPE,
    MISH_USE_SERVICE_NAME,
    OSVJEZI_KASE_FILTER,
    POST_LICENCA_URL,
    POST_LICENCA_TIMEOUT
    ;
    
}
