package com.ralnoro.ibiomatics.utils;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the utilities library's FileUtils: small jobs on paths and files of this machine.
 */
public class FileUtils
{
	private static final String CLASS_NAME = FileUtils.class.getName();
	private static final Log log = LogFactory.getLog(CLASS_NAME);

	/**
	 * @return path with every '/' and '\' turned into this system's file separator
	 */
	public static String convertFileSeparator(String path) throws Exception
	{
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	/**
	 * @return the last part of path, after its last '/' or '\' (the file name)
	 */
	public static String removePath(String path) throws Exception
	{
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(slash + 1);
	}

	/**
	 * Creates a new, empty file in folder whose name starts with name (less its extension) and
	 * ends with the extension, with a number between that makes it unique.
	 *
	 * @param folder the folder to create the file in
	 * @param name a file name, with or without the extension
	 * @param extension the extension without the dot, or null for none
	 * @param deleteOnExit whether the file is deleted when the JVM exits
	 * @return the absolute path of the new file
	 */
	public static String createTempFile(String folder, String name, String extension, boolean deleteOnExit) throws Exception
	{
		String prefix = name;
		String suffix = "";
		if (extension != null) {
			suffix = "." + extension;
			if (prefix.toLowerCase().endsWith(suffix.toLowerCase())) {
				prefix = prefix.substring(0, prefix.length() - suffix.length());
			}
		}
		// File.createTempFile needs a prefix of at least three characters.
		prefix = prefix + "_";
		while (prefix.length() < 3) {
			prefix = prefix + "_";
		}
		File file = File.createTempFile(prefix, suffix, new File(folder));
		if (deleteOnExit) {
			file.deleteOnExit();
		}
		log.debug("Created " + file);
		return file.getAbsolutePath();
	}

	/**
	 * Writes contents to file in the platform's default encoding, replacing what it held.
	 */
	public static void writeString(File file, String contents) throws Exception
	{
		Files.write(file.toPath(), contents.getBytes());
	}

	/**
	 * Deletes file; a file that cannot be deleted is only logged.
	 */
	public static void deleteFile(File file) throws Exception
	{
		if (!file.delete()) {
			log.warn("Could not delete " + file);
		}
	}

	/**
	 * @return the contents of file decoded with the named encoding
	 */
	public static String readFileWithEncoding(File file, String encoding) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), encoding);
	}

	/**
	 * Writes contents to file in the named encoding, replacing what it held.
	 */
	public static void writeStringWithEncoding(File file, String contents, String encoding) throws Exception
	{
		Files.write(file.toPath(), contents.getBytes(encoding));
	}
}
