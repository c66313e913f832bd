/*
 * Declares an empty interface with no methods, usable only as a marker type.
 */
package hr.taltalix.pos.model;

public interface AlternativeConnection {

}
