package hr.taltalix.pos.data;

/**
 * Failure of a data service: a failed query, call or conversion, with the message shown to the
 * user and the cause. Unchecked: the services declare it, but many callers (UI listeners, HTTP
 * handlers, processors) let it pass without a handler. Remote clients also pass the Oracle
 * error code the server reported in its "ora_error_code" header (-1 when there was none).
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final Integer errorCode;

    public ServiceException(String message) {
        this(message, (Throwable) null);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = null;
    }

    public ServiceException(String message, Integer errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public Integer getErrorCode() {
        return errorCode;
    }
}
