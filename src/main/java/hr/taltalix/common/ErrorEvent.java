package hr.taltalix.common;

import java.util.EventObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Pogreska predana handlerima: izuzetak, logger izvora i zadana obrada. Handler koji pogresku ne
 * prepoznaje poziva handle(), koja je preda zadanoj obradi; bez nje se pogreska logira.
 */
public class ErrorEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Throwable throwable;

	private final transient Log logger;

	private final transient ErrorHandler defaultHandler;

	public ErrorEvent(Object source, Throwable throwable, Log logger, ErrorHandler defaultHandler) {
		super(source);
		this.throwable = throwable;
		this.logger = logger != null ? logger : LogFactory.getLog(source.getClass());
		this.defaultHandler = defaultHandler;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public Log getLogger() {
		return logger;
	}

	/**
	 * Zadana obrada pogreske.
	 */
	public void handle() {
		if (defaultHandler != null) {
			defaultHandler.handle(this);
		} else {
			logger.error(throwable.getMessage(), throwable);
		}
	}
}
