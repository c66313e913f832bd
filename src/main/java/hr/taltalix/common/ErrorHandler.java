package hr.taltalix.common;

/**
 * Obradjuje pogresku prijavljenu kroz ErrorEvent.
 */
public interface ErrorHandler {

	void handle(ErrorEvent errorEvent);
}
