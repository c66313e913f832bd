/*
 * Opens the raw print target: create treats the port as a file path, using "9969" when
 * UtilitiesText.isNullOrEmpty reports it empty, remembers it for getPort, and wraps a new
 * FileOutputStream. FileNotFoundException is rethrown unchanged for callers to inspect;
 * getInstance returns a fresh object.
 */
package hr.taltalix.common.print;

import hr.taltalix.common.utilities.UtilitiesText;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class TextPrinter
{

	private String port;
	
	private TextPrinter()
	{
	}
	
	public static TextPrinter getInstance()
	{
		return new TextPrinter();
	}
	
	public DataOutputStream create(String port) throws FileNotFoundException
	{
		port = UtilitiesText.isNullOrEmpty(port) ? "9969" : port;
		
		this.port = port;

		try
		{
			DataOutputStream outputStream = new DataOutputStream(
					new FileOutputStream(port));

			return outputStream;
		}
		catch (FileNotFoundException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public String getPort()
	{
		return this.port;
	}

}
