package hr.taltalix.eftpos.worldline;

/**
 * Result of a terminal request.
 */
public enum WpiResponseStatus {
	WPI_RESULT_SUCCESS,
	WPI_RESULT_FAILURE
}
