/*
 * Runs as a Runnable that logs start-up and registers its listeners, then dispatches
 * ApplicationEvent objects synchronously to every registered ApplicationListener. Calling exit
 * sends a QUIT event along the same path.
 */
package hr.taltalix.common.application;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Aplikacija ima event listener queue i kreće kao podređeni objekt(i).
 */
public class Application implements Runnable
{
  private static final Log LOGGER = LogFactory.getLog(Application.class);

  protected EventListenerList listenerList = new EventListenerList();

  public Application()
  {
  }

  @Override
  public void run()
  {
    LOGGER.info("App start!");
    initListeners();
  }

  protected void initListeners()
  {
    // The quit listener is the only default registration, so an override that does not call super
    // drops it.
    addApplicationListener(new QuitApplicationListener());
  }

  public void addApplicationListener(ApplicationListener applicationListener)
  {
    // listeneri koji znaju za aplikaciju dobivaju referencu na nju
    if (applicationListener instanceof ApplicationAware)
    {
      ApplicationAware applicationAware = (ApplicationAware) applicationListener;
      // The application is injected before registration, so the listener already holds it when its
      // first event arrives.
      applicationAware.setApplication(this);
    }

    listenerList.add(ApplicationListener.class, applicationListener);
  }

  public void removeApplicationListener(ApplicationListener applicationListener)
  {
    listenerList.remove(ApplicationListener.class, applicationListener);
  }

  public void push(ApplicationEvent appEvent)
  {
    // getListeners returns a new array, so a listener may add or remove listeners during dispatch
    // without disturbing this loop.
    for (ApplicationListener listener : listenerList.getListeners(ApplicationListener.class))
    {
      listener.onApplicationEvent(appEvent);
    }
  }

  public void exit()
  {
    push(new ApplicationEvent(ApplicationEventNames.QUIT.toString()));
  }
}
