package hr.taltalix.common.application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuitApplicationListener implements ApplicationListener
{
  private static final Log LOGGER
          = LogFactory.getLog(QuitApplicationListener.class);

  @Override
  public void onApplicationEvent(
    ApplicationEvent appEvent)
  {
    // Every command other than QUIT is ignored.
    if (appEvent.getCommand().equals(ApplicationEventNames.QUIT.toString()))
    {
      try
      {
        // A failure in beforeQuit is only logged. The exit in finally still ends the process with
        // status 0.
        beforeQuit();
      }
      catch (Exception e)
      {
        LOGGER.fatal("Before quit error!", e);
      }
      finally
      {
        System.exit(0);
        appEvent.consume();
      }
    }
  }

  /**
   * Metoda pomoću koje se mogu napraviti određene akcije prije samog quita.
   *
   * @throws Exception ako akcija prije quita ne uspije
   */
  protected void beforeQuit() throws Exception
  {
    // Základna ničero... ako treba, overridaj.
  }
}
