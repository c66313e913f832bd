/*
 * Defines the three EFT protocol variants as enum constants, with no behaviour.
 */
package hr.taltalix.eftpos;

public enum EftProtocol {
	PAYTEN, PBZ, ZABA;
}
