package com.ralnoro.ibiomatics.selector.client;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the file selector library's SelectorController: the file service of this machine.
 * Every file is a LOCAL file, so the server reads the files the client hands it where they are.
 * It copies files, converts a SAS transport file (.xpt) to a SAS data set (.sas7bdat) with
 * Debian's <code>readstat</code> and <code>extract_metadata</code> (on the PATH) so that parso
 * reads the result, and answers
 * from its file-type table ({@link #FILE_TYPES}).
 * <p>
 * Its cache is the system temporary folder (java.io.tmpdir), where clients write the files they
 * hand to the service: {@link #deleteFileInCache(FileInfo)} deletes files there only.
 * <p>
 * There is no sign-in service here: {@link #authenticateToDomain(FileInfo, Frame, boolean)}
 * always refuses, so the 3-argument {@link #getFileAsType(FileInfo, String, String)} that follows
 * a sign-in is never reached.
 */
@SuppressWarnings({"unchecked"})
public class SelectorController
{
	private static final String CLASS_NAME = SelectorController.class.getName();
	private static final Log log = LogFactory.getLog(CLASS_NAME);

	/**
	 * The file-type table, one row per type: extension, filter name, kind, CONVERSIONTYPE,
	 * CONVERTTO. The kind is "TABLE" for a file holding a table. CONVERSIONTYPE says how the
	 * service makes a file of this type out of another one: "READSTAT" (converted with readstat),
	 * "COPY" (the same content copied) or "NONE". CONVERTTO is "Y" when copyFiles can write a
	 * table result (CSV text) as this type.
	 */
	public static final String[][] FILE_TYPES = {
		{"sas7bdat", "SAS Data Set", "TABLE", "READSTAT", "N"},
		{"xpt", "SAS Transport File", "TABLE", "NONE", "N"},
		{"csv", "Comma-Separated Values", "TABLE", "COPY", "Y"},
		{"html", "HTML Document", "DOCUMENT", "NONE", "N"}
	};

	/** The encoding this machine's file service reads and writes text in. */
	public static final String SESSION_ENCODING = "UTF-8";

	private Hashtable props = null;

	/**
	 * @param props username, connectionType, connectionURL, connectionID (only logged here)
	 * @param factory the program's application factory (not needed by the local service)
	 */
	public SelectorController(Hashtable props, ApplicationFactory factory) throws Exception
	{
		this.props = props;
		log.debug("SelectorController props=" + props);
	}

	/**
	 * Hands back the files the server can read. The server runs on this machine, so these are
	 * the same files.
	 *
	 * @param files key -> FileInfo
	 * @return a new Hashtable with the same keys and FileInfos
	 */
	public Hashtable putFilesOnServer(Hashtable files) throws Exception
	{
		Hashtable onServer = new Hashtable();
		for (Enumeration keys = files.keys(); keys.hasMoreElements(); ) {
			Object key = keys.nextElement();
			onServer.put(key, files.get(key));
		}
		log.debug("putFilesOnServer: " + onServer);
		return onServer;
	}

	/**
	 * The sign-in to a document domain. There is no sign-in service here: always refuses.
	 *
	 * @return false
	 */
	public boolean authenticateToDomain(FileInfo file, Frame owner, boolean flag) throws Exception
	{
		log.info("authenticateToDomain: no sign-in service on this machine; refused for " + file);
		return false;
	}

	/**
	 * Fetches a file after a sign-in. Never reached, since authenticateToDomain refuses.
	 *
	 * @throws Exception always: there is no signed-in domain to fetch from
	 */
	public CodedMessageReturnValue getFileAsType(FileInfo file, String folder, String type) throws Exception
	{
		throw new Exception("No sign-in service on this machine: cannot fetch " + file + " from a domain.");
	}

	/**
	 * Puts a file into a folder as a file of the given type, keeping the file's base name. A file
	 * already of that type (extension, any case) is copied; an .xpt asked for as sas7bdat is
	 * converted with readstat; anything else fails.
	 *
	 * @param file the file
	 * @param folder the folder to put it in
	 * @param type the extension wanted, e.g. "sas7bdat" or "sas7bcat"
	 * @param flag not used by the local service
	 * @return return value 0 the new file's path (null on failure), and a message saying what
	 * happened
	 */
	public CodedMessageReturnValue getFileAsType(FileInfo file, String folder, String type, boolean flag) throws Exception
	{
		File source = new File(file.getPath());
		String extension = file.getExtension();
		String name = source.getName();
		String baseName = (extension == null ? name : name.substring(0, name.length() - extension.length() - 1));
		File target = new File(folder, baseName + "." + type);
		String returnFile = null;
		String message = null;
		try {
			if (type.equalsIgnoreCase(extension)) {
				target = new File(folder, name);
				Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				message = "Copied " + source.getPath() + " to " + target.getPath() + ".";
			}
			else if ("xpt".equalsIgnoreCase(extension) && "sas7bdat".equalsIgnoreCase(type)) {
				convertXptToSas7bdat(source, target);
				message = "Converted " + source.getPath() + " to " + target.getPath() + " with readstat.";
			}
			else {
				throw new Exception("a ." + (extension == null ? "(none)" : extension) + " file cannot be converted to ." + type);
			}
			returnFile = target.getPath();
		}
		catch (Exception ex) {
			log.warn("getFileAsType failed for " + file, ex);
			message = "Could not get " + name + " as ." + type + ": " + ex.getMessage();
		}
		log.debug("getFileAsType: " + message);
		CodedMessageReturnValue value = new CodedMessageReturnValue(new Serializable[] {returnFile});
		value.addMessage(message);
		return value;
	}

	/**
	 * Converts a SAS transport file to a SAS data set. readstat writes no usable .sas7bdat from an
	 * .xpt directly (the row count is unknown to it), nor from CSV, so it goes through CSV and
	 * Stata: the column metadata comes from an .sav copy via extract_metadata, the rows from a CSV
	 * copy, and both make a .dta that readstat writes as .sas7bdat. That file is then mended for
	 * parso by {@link #fixColumnText(File)}.
	 */
	private void convertXptToSas7bdat(File source, File target) throws Exception
	{
		File work = Files.createTempDirectory("xpt").toFile();
		try {
			File sav = new File(work, "data.sav");
			File json = new File(work, "data.json");
			File csv = new File(work, "data.csv");
			File dta = new File(work, "data.dta");
			run(new String[] {"readstat", source.getPath(), sav.getPath()}, sav);
			run(new String[] {"extract_metadata", sav.getPath(), json.getPath()}, json);
			run(new String[] {"readstat", source.getPath(), csv.getPath()}, csv);
			run(new String[] {"readstat", csv.getPath(), json.getPath(), dta.getPath()}, dta);
			target.delete();
			run(new String[] {"readstat", dta.getPath(), target.getPath()}, target);
			fixColumnText(target);
		}
		finally {
			File[] files = work.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			work.delete();
		}
	}

	/**
	 * Mends a .sas7bdat written by readstat (64-bit, little-endian) so that parso reads all its
	 * column names and labels, as stubs/data/make-samples.sh does for the sample files. parso reads
	 * the size field of a column-text subheader (signature FD FF FF FF) at the subheader start + 8,
	 * while readstat writes (and checks) it as the subheader length - 20, so parso loses the last
	 * names. Each such subheader's pointer length is widened by 12 and its size field set to the
	 * old length - 8: both readers then read the text whole. Data pages hold no subheaders and
	 * are skipped.
	 */
	private void fixColumnText(File file) throws Exception
	{
		byte[] bytes = Files.readAllBytes(file.toPath());
		ByteBuffer data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		int headerLength = data.getInt(196);
		int pageSize = data.getInt(200);
		for (int page = headerLength; page + pageSize <= bytes.length; page += pageSize) {
			if (data.getShort(page + 32) == 256) {
				continue;
			}
			int count = data.getShort(page + 36) & 0xFFFF;
			for (int i = 0; i < count; i++) {
				int pointer = page + 40 + 24 * i;
				int offset = (int) data.getLong(pointer);
				long length = data.getLong(pointer + 8);
				if (data.getInt(page + offset) == 0xFFFFFFFD) {
					data.putLong(pointer + 8, length + 12);
					data.putShort(page + offset + 8, (short) (length - 8));
				}
			}
		}
		Files.write(file.toPath(), bytes);
	}

	/**
	 * Runs a command. readstat exits with 0 even when it fails, so a failure is an "Error" line
	 * in its output, a non-zero exit, or the output file missing or empty.
	 */
	private void run(String[] command, File output) throws Exception
	{
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		StringBuffer text = new StringBuffer();
		String error = null;
		String line = null;
		while ((line = reader.readLine()) != null) {
			text.append(line).append('\n');
			if (error == null && line.indexOf("Error") >= 0) {
				error = line.trim();
			}
		}
		int rc = process.waitFor();
		log.debug(command[0] + " rc=" + rc + ": " + text);
		if (error == null && rc != 0) {
			error = command[0] + " ended with exit code " + rc;
		}
		if (error == null && (!output.isFile() || output.length() == 0)) {
			error = command[0] + " wrote no " + output.getName();
		}
		if (error != null) {
			throw new Exception(error);
		}
	}

	/**
	 * Deletes a file from the cache (the system temporary folder). A file elsewhere is not a
	 * cached copy and is left alone.
	 */
	public void deleteFileInCache(FileInfo file) throws Exception
	{
		File cache = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
		File cached = new File(file.getPath()).getCanonicalFile();
		if (cached.getPath().startsWith(cache.getPath() + File.separator)) {
			log.debug("deleteFileInCache: " + cached + " deleted=" + cached.delete());
		}
		else {
			log.debug("deleteFileInCache: " + cached + " is not in the cache " + cache);
		}
	}

	/**
	 * Copies a file. With no type, or a type that is the source file's own extension, the file is
	 * copied as it is; the service converts nothing here, so any other type fails.
	 *
	 * @param from the file to copy
	 * @param to the file to write
	 * @param type the type (extension) to write, or null
	 */
	public void copyFiles(FileInfo from, FileInfo to, String type) throws Exception
	{
		String extension = from.getExtension();
		if (type != null && !type.equalsIgnoreCase(extension)) {
			throw new Exception("Cannot convert " + from.getName() + " to a ." + type + " file.");
		}
		Files.copy(new File(from.getPath()).toPath(), new File(to.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		log.debug("copyFiles: " + from + " -> " + to);
	}

	/**
	 * @param extension an extension, any case
	 * @return rows [extension, filter name] of the file types with that extension
	 */
	public String[][] getFileTypesFromExtension(String extension) throws Exception
	{
		int count = 0;
		for (int i = 0; i < FILE_TYPES.length; i++) {
			if (FILE_TYPES[i][0].equalsIgnoreCase(extension)) {
				count++;
			}
		}
		String[][] rows = new String[count][];
		count = 0;
		for (int i = 0; i < FILE_TYPES.length; i++) {
			if (FILE_TYPES[i][0].equalsIgnoreCase(extension)) {
				rows[count++] = new String[] {FILE_TYPES[i][0], FILE_TYPES[i][1]};
			}
		}
		return rows;
	}

	/**
	 * @param types kinds of file, e.g. "TABLE"
	 * @return extension -> filter name of the file types of those kinds
	 */
	public Hashtable getFileListFromTypes(String[] types) throws Exception
	{
		Hashtable list = new Hashtable();
		for (int i = 0; i < FILE_TYPES.length; i++) {
			for (int j = 0; j < types.length; j++) {
				if (FILE_TYPES[i][2].equalsIgnoreCase(types[j])) {
					list.put(FILE_TYPES[i][0], FILE_TYPES[i][1]);
				}
			}
		}
		return list;
	}

	/**
	 * @return extension -> Hashtable with CONVERSIONTYPE and CONVERTTO, for every file type
	 */
	public Hashtable getFileInfo() throws Exception
	{
		Hashtable info = new Hashtable();
		for (int i = 0; i < FILE_TYPES.length; i++) {
			Hashtable row = new Hashtable();
			row.put("CONVERSIONTYPE", FILE_TYPES[i][3]);
			row.put("CONVERTTO", FILE_TYPES[i][4]);
			info.put(FILE_TYPES[i][0], row);
		}
		return info;
	}

	/** @return the encoding the file service writes text in */
	public String getSessionEncoding() throws Exception
	{
		return SESSION_ENCODING;
	}

	/** Releases the service; the local service holds nothing. */
	public void close() throws Exception
	{
		log.debug("close: " + props);
	}

	/**
	 * Formats a file for display: %P is replaced by the parent path, %N by the name.
	 */
	public static String parseFileHashForDisplay(FileInfo file, String pattern) throws Exception
	{
		String parent = file.getParent();
		String text = pattern.replace("%P", (parent == null ? "" : parent));
		return text.replace("%N", file.getName());
	}
}
