/*
 * Compiles every JasperReports source in one folder into a compiled report beside it. main checks
 * that exactly one folder argument exists, lists its matching files, derives each target name and
 * hands both paths to compileReportToFile, which delegates to JasperCompileManager.
 */
package hr.taltalix.common.util;

import java.io.File;
import java.io.FilenameFilter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

public abstract class CompileJasperReport
{

	public static void main(String[] args)
	{
		if (args.length != 1)
		{
			throw new IllegalArgumentException("Usage: folder");
		}
		File folder = new File(args[0]);
		if (!folder.exists())
		{
			throw new IllegalArgumentException("Usage: folder");
		}
		// The match is a substring test, not a suffix test, so a name with ".xml" or ".jrxml"
		// anywhere in it is taken.
		String[] files = folder.list(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.indexOf(".jrxml") > -1 || name.indexOf(".xml") > -1;
			}
		});
		// The first report that fails to compile stops the run, so files after it in the listing
		// are not compiled.
		for (String arg : files)
		{
			String argFull = args[0].concat("/").concat(arg);
			try
			{
				// The target swaps the extension for ".jasper" in the same folder, so
				// "invoice.jrxml" becomes "invoice.jasper" and "a.xml" becomes "a.jasper";
				// replaceFirst runs before replaceAll, so a ".jrxml" name is never touched by the
				// second replacement.
				compileReportToFile(argFull, args[0].concat("/").concat(arg.replaceFirst("\\.jrxml", ".jasper").replaceAll("\\.xml", ".jasper")));
			}
			catch (JRException e)
			{
				throw new RuntimeException("Error compiling report: " + argFull, e);
			}
		}
	}

	public static void compileReportToFile(String sourceXMLFileName, String destinationJasperFileName) throws JRException
	{
		JasperCompileManager.compileReportToFile(sourceXMLFileName, destinationJasperFileName);
	}

}
