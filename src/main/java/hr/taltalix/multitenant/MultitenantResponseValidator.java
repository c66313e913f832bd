package hr.taltalix.multitenant;

/**
 * An object the multitenant service returns; found means the service knew the requested record.
 */
public interface MultitenantResponseValidator {

    Boolean isFound();
}
