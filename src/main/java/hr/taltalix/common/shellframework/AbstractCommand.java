package hr.taltalix.common.shellframework;

import java.util.regex.Pattern;

/**
 * Osnova naredbe ljuske: redak naredbe mora odgovarati sintaksi (regularni izraz) zadanoj u
 * konstruktoru; rijeci iza naziva naredbe su njezini parametri. Naredba se izvrsava u okviru
 * skriptnog stroja (scriptEngine), koji ima konzolu za ispis i izvrsava pojedine retke.
 */
public abstract class AbstractCommand
{
	/**
	 * Konzola na koju naredbe ispisuju.
	 */
	public interface Console
	{
		void output(String text);
	}

	/**
	 * Skriptni stroj koji izvrsava retke naredbi.
	 */
	public interface ScriptEngine
	{
		Console getConsole();

		void executeLine(String line) throws CommandExecutionException;
	}

	private final Pattern syntax;

	protected ScriptEngine scriptEngine;

	private String[] params = new String[0];

	protected AbstractCommand(String syntax)
	{
		this.syntax = Pattern.compile(syntax);
	}

	public abstract String getHelp();

	public abstract String getCommand();

	protected abstract void _execute() throws CommandExecutionException;

	/**
	 * Odgovara li redak sintaksi ove naredbe.
	 */
	public boolean matches(String line)
	{
		return null != line && syntax.matcher(line.trim()).matches();
	}

	/**
	 * Provjerava sintaksu retka, izdvaja parametre i izvrsava naredbu u zadanom stroju.
	 */
	public void execute(ScriptEngine engine, String line) throws CommandExecutionException
	{
		if (!matches(line))
		{
			throw new CommandExecutionException("Syntax error: " + line + "\n" + getHelp());
		}
		String[] words = line.trim().split("\\s+");
		String[] newParams = new String[words.length - 1];
		System.arraycopy(words, 1, newParams, 0, newParams.length);
		this.params = newParams;
		this.scriptEngine = engine;
		_execute();
	}

	/**
	 * Parametar naredbe po redu (od 0).
	 */
	protected String getParam(int index) throws CommandExecutionException
	{
		if (index < 0 || index >= params.length)
		{
			throw new CommandExecutionException("Missing parameter " + index + " for " + getCommand());
		}
		return params[index];
	}
}
