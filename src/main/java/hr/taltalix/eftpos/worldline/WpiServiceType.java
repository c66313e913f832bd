/*
 * Three terminal service kinds: payment, payment cancellation, refund.
 */
package hr.taltalix.eftpos.worldline;

public enum WpiServiceType {
    WPI_SVC_PAYMENT,
    WPI_SVC_CANCEL_PAYMENT,
    WPI_SVC_REFUND;
}
