/*
 * Unchecked exception for failed HTTP requests. The constructor that takes an OperaPMSPostAnswer
 * passes on only the message and does not store the answer.
 */
package hr.taltalix.pos.remote;

import hr.taltalix.pos.pms.opera.OperaPMSPostAnswer;

public class HttpRequestException extends RuntimeException {

    public HttpRequestException() {
        super();

    }

    public HttpRequestException(Throwable cause) {
        super(cause);
    }

    public HttpRequestException(String message) {
        super(message);
    }

    public HttpRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpRequestException(String s, OperaPMSPostAnswer answer) {
        super(s);

    }
}
