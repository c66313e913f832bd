/*
 * Claims error events whose cause chain contains an OrdermanException: it logs them as fatal and
 * calls resetServer, while any other event is handed back through errorEvent.handle().
 */
package hr.taltalix.pos.orderman.errors;

import hr.taltalix.common.ErrorEvent;
import hr.taltalix.common.ErrorHandler;
import hr.taltalix.common.ExceptionUtils;

public class OrdermanExceptionHandler implements ErrorHandler
{
    private static final String ERROR_MESSAGE = "Orderman error";


    public void handle(ErrorEvent errorEvent)
    {
        // The whole cause chain is checked, so an OrdermanException wrapped in other exceptions is
        // still handled here.
        final Throwable t = findOrdermanException(errorEvent.getThrowable());

        if (t instanceof OrdermanException){
            logError(errorEvent);
            resetServer((OrdermanException)t);
        }else{
            errorEvent.handle();
        }
    }


    private void logError(ErrorEvent errorEvent)
    {
        final Throwable throwable = errorEvent.getThrowable();

        // Logs the event's own throwable, not the OrdermanException found inside it, so the full
        // chain is kept.
        errorEvent.getLogger().fatal(ERROR_MESSAGE, throwable);
    }


    private void resetServer(OrdermanException e)
    {
    }


    private static Throwable findOrdermanException(Throwable throwable)
    {
        for (Throwable c = throwable; c != null; c = c.getCause()){
            if (c instanceof OrdermanException){
                return c;
            }
        }
        // With no OrdermanException in the chain, the root cause from ExceptionUtils is returned
        // instead.
        return ExceptionUtils.unnestToRoot(throwable);
    }
}
