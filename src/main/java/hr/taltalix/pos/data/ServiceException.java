package hr.taltalix.pos.data;

/**
 * Failure of a data service: a failed query, call or conversion, with the message shown to the
 * user and the cause. Unchecked: the services declare it, but many callers (UI listeners, HTTP
 * handlers, processors) let it pass without a handler. It can carry the Oracle error code:
 * remote clients pass the one the server reported in its "ora_error_code" header (-1 when there
 * was none), JDBC code sets the SQLException's code.
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private Integer errorCode;

    /** The bare error text a remote service sent, without the localized prefix of the message. */
    private String customServiceMessage;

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

    /** Keeps the database's own error code of the SQLException behind this failure. */
    public void setSqlErrorCode(int sqlErrorCode) {
        this.errorCode = sqlErrorCode;
    }

    public String getCustomServiceMessage() {
        return customServiceMessage;
    }

    public void setCustomServiceMessage(String customServiceMessage) {
        this.customServiceMessage = customServiceMessage;
    }
}
