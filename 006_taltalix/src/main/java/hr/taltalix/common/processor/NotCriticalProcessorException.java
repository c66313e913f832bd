/*
 * Marks a processor failure as not critical; each of its three constructors only passes the
 * message and cause on to ProcessorException.
 */
package hr.taltalix.common.processor;

public class NotCriticalProcessorException extends ProcessorException
{
   public NotCriticalProcessorException(Throwable cause)
   {
      super(cause);
   }

   public NotCriticalProcessorException(String message)
   {
      super(message);
   }

   public NotCriticalProcessorException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
