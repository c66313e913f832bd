package hr.taltalix.common;

/**
 * RuntimeException koja nudi iste javne konstruktore kao i RuntimeException.
 */
public class RuntimeUserException extends RuntimeException
{
  /**
   * Message and cause both stay null.
   */
  public RuntimeUserException()
  {
  }

  public RuntimeUserException(String message)
  {
    super(message);
  }

  public RuntimeUserException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * The message becomes cause.toString() when cause is non-null.
   */
  public RuntimeUserException(Throwable cause)
  {
    super(cause);
  }
}
