/*
 * A shell command that reads a whole script file into memory and then feeds it to the script
 * engine one line at a time. Each line is echoed to the engine's console with its line number
 * before it runs. Read failures of the file or the in-memory text are rethrown as
 * CommandExecutionException carrying only the message.
 */
package hr.taltalix.common.shellframework;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

public class ExecuteScriptCommand extends AbstractCommand
{
	public ExecuteScriptCommand()
	{
		// The pattern needs "execute", one space and a single token made of letters, digits and
		// dots.
		super("execute [a-zA-Z0-9\\.]+");
	}

	public String getHelp()
	{
		return "Loads specified script as an execution sequence and runs through\n"
			+ "lines executing them.\n" + "Syntax: execute <scriptpath:required>\n"
			+ "Reference: scriptpath - path to the execution script, including filename and extension\n"
			+ "Example: execute scripty.scr\n" + "         execute scripts/helloWorld.scr";
	}

	public String getCommand()
	{
		return "execute";
	}

	protected void _execute() throws CommandExecutionException
	{
		// The file is read in full before any line runs, so a missing or unreadable file stops the
		// command before the engine executes anything.
		LineNumberReader r = new LineNumberReader(new StringReader(loadFile()));

		try
		{
			String readLine;
			while ((readLine = r.readLine()) != null)
			{
				// getLineNumber is read after readLine, so it is the 1-based number of the line
				// just read; the first line prints as "Executing 1: ...".
				scriptEngine.getConsole().output("Executing " + r.getLineNumber() + ": " + readLine);
				scriptEngine.executeLine(readLine);
			}
		}
		catch (IOException e)
		{
			throw new CommandExecutionException(e.getMessage());
		}
	}

	private String loadFile()
	{
		try
		{
			// The first parameter is the script path, resolved relative to the working directory
			// unless it is absolute.
			File file = new File(getParam(0));
			BufferedReader r = new BufferedReader(new FileReader(file));
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[1024];

			int read = -1;
			while ((read = r.read(buffer)) != -1)
			{
				builder.append(buffer, 0, read);
			}
			return builder.toString();
		}
		catch (FileNotFoundException e)
		{
			throw new CommandExecutionException(e.getMessage());
		}
		catch (IOException e)
		{
			throw new CommandExecutionException(e.getMessage());
		}
	}
}
