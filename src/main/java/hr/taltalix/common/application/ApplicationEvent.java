package hr.taltalix.common.application;

/**
 * Dogadaj aplikacije: nosi naziv naredbe (vidi ApplicationEventNames); slusatelj koji ga obradi
 * moze ga oznaciti potrosenim.
 */
public class ApplicationEvent
{
  private final String command;

  private boolean consumed;

  public ApplicationEvent(String command)
  {
    this.command = command;
  }

  public String getCommand()
  {
    return command;
  }

  public void consume()
  {
    consumed = true;
  }

  public boolean isConsumed()
  {
    return consumed;
  }
}
