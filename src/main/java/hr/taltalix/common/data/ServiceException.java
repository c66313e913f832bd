package hr.taltalix.common.data;

/**
 * Neprovjerena iznimka servisnog (podatkovnog) sloja: servisi njome prijavljuju neuspjeli pristup
 * podacima, uz poruku za korisnika i izvorni uzrok. Neprovjerena je, jer je pozivatelji hvataju i
 * ondje gdje ju nista ne deklarira (npr. AbstractCodableService.hasDuplicates).
 */
public class ServiceException extends RuntimeException
{
  public ServiceException()
  {
  }

  public ServiceException(String message)
  {
    super(message);
  }

  public ServiceException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public ServiceException(Throwable cause)
  {
    super(cause);
  }
}
