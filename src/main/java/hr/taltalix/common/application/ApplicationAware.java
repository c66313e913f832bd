package hr.taltalix.common.application;

/**
 * Slusatelj koji pri registraciji dobiva referencu na aplikaciju.
 */
public interface ApplicationAware
{
  void setApplication(Application application);
}
