/*
 * Re-encodes text files in place: each chosen file is read whole in one charset and written back
 * in another. getFiles picks the targets (one file when not recursing, or a depth-first walk of a
 * directory filtered by extension), start converts them one by one, and listUsedExtensions walks
 * the same tree without the filter to report which extensions occur.
 */
package hr.taltalix.common.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class EncodingUpdater
{
	private String fromEncoding;
	private String toEncoding;
	private File file;
	private boolean recurse;
	/**
	 * Lowercased extensions without the dot; the filter compares against these.
	 */
	private Set<String> extensions = new HashSet<String>();

	private FilenameFilter fileFilter = new FilenameFilter()
	{
		@Override
		public boolean accept(File dir, String name)
		{
			// Directories always pass, so collectFiles can descend into them; files pass only when
			// their lowercased extension is listed.
			return new File(dir, name).isDirectory() || extensions.contains(FilenameUtils.getExtension(name).toLowerCase());
		}
	};

	/**
	 * @param extensions = "jpg gif xls doc"
	 */
	public EncodingUpdater(String fromEncoding, String toEncoding, File file, boolean recurse, String extensions)
	{
		super();
		this.fromEncoding = fromEncoding;
		this.toEncoding = toEncoding;
		this.recurse = recurse;
		this.file = file;

		// Split on single spaces: two adjacent spaces add an empty entry, which then admits files
		// that have no extension.
		for (String ext : extensions.toLowerCase().split(" "))
		{
			this.extensions.add(ext);
		}
	}

	public void start()
	{
		List<File> files = getFiles();
		System.out.println("PROCESS STARTED");

		// A failed file is reported and skipped, so one bad file does not stop the rest.
		for (File f : files)
		{
			System.out.print(f + " ...");
			try
			{
				convert(f);
				System.out.println(" OK");
			}
			catch (Exception e)
			{
				System.out.println(" FAILED");
				e.printStackTrace();
			}
		}

	}

	public void listUsedExtensions()
	{
		// Unfiltered, so every extension in the tree is listed once; unlike the filter these are
		// not lowercased, so "TXT" and "txt" are both printed.
		List<File> files = getFiles(false);
		Set<String> extensions = new HashSet<String>();
		for (File f : files)
		{
			extensions.add(FilenameUtils.getExtension(f.getName()));
		}

		for (String extension : extensions)
		{
			System.out.println(extension);
		}
	}

	private List<File> getFiles()
	{
		return getFiles(true);
	}

	private List<File> getFiles(boolean useFilter)
	{
		// The mode and the path must agree: without recursion the path must be a file, with
		// recursion it must be a directory.
		if (!file.exists())
			throw new IllegalArgumentException(file + " does not exist!");
		if (!recurse && !file.isFile())
			throw new IllegalArgumentException(file + " must be a file!");
		if (recurse && file.isFile())
			throw new IllegalArgumentException("Can't recurse a file!");

		LinkedList<File> list = new LinkedList<File>();
		if (!recurse)
		{
			list.add(file);
		}
		else
		{
			collectFiles(file, list, useFilter);
		}

		return list;
	}

	private void convert(File file) throws IOException
	{
		// The whole file is held in memory as one string between the read and the write.
		String s = FileUtils.readFileToString(file, fromEncoding);
		FileUtils.writeStringToFile(file, s, toEncoding);
	}

	/**
	 * Depth-first; a plain file is a leaf and is added as is, a directory adds all it contains.
	 */
	private void collectFiles(File file, List<File> list, boolean useFilter)
	{
		if (file.isFile())
		{
			list.add(file);
			return;
		}

		File[] files;
		if (useFilter)
			files = file.listFiles(fileFilter);
		else
			files = file.listFiles();

		for (File f : files)
		{
			collectFiles(f, list, useFilter);
		}
	}

	public static void main(String[] args)
	{
		new EncodingUpdater("windows-1250", "UTF-8",
				new File("/home/developer/projekti/java/pos/commons-pos/src/com/quavoto/forms/language/ccvs_de.properties"), false,
				"properties").start();
	}

	public static void main2(String[] args)
	{
		EncodingUpdater eu = new EncodingUpdater("UTF-8", "UTF-8", new File("/home/developer/projekti/java/pos/"), true,
				"sh ddsl jrxml script xsd xml jnlp jpage mf sql iss pks g txt st form cmd fdsl pkb pkk htm me stg java bat");
		eu.start();
	}

}
