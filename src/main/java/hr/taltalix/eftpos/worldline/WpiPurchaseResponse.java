package hr.taltalix.eftpos.worldline;

/**
 * Terminal response to a purchase (payment) request, read with Gson from the terminal data stored
 * with the payment. It carries the fields of every terminal response.
 */
public class WpiPurchaseResponse extends WpiResponse {
}
