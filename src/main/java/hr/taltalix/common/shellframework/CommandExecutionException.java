package hr.taltalix.common.shellframework;

/**
 * Naredba ljuske nije se mogla izvrsiti (kriva sintaksa, nedostaje parametar, greska pri citanju).
 */
public class CommandExecutionException extends RuntimeException
{
	public CommandExecutionException(String message)
	{
		super(message);
	}
}
