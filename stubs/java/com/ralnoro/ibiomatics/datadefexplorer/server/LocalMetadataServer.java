package com.ralnoro.ibiomatics.datadefexplorer.server;

import com.epam.parso.Column;
import com.epam.parso.ColumnFormat;
import com.epam.parso.impl.SasFileReaderImpl;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the metadata server (a SAS session on another machine): it does the server's work
 * on this machine, computing every answer from the files here and the calls it gets.
 * <ul>
 * <li>Libraries are folders, kept in a libref -&gt; folder table. The library <code>_DDE_</code> is
 * allocated at start on the sample library: the argument <code>sampleLibrary=&lt;path&gt;</code>,
 * else <code>stubs/data/_DDE_</code> under the working directory. New librefs are "DDE" (or the
 * prefix asked for) plus a number that is never reused; temporary folders are made under
 * java.io.tmpdir and deleted when the JVM exits.</li>
 * <li>Members are the <code>.sas7bdat</code> (DATA) and <code>.sas7bcat</code> (CATALOG) files of a
 * library's folder; the member name is the file name up to its first dot, in upper case. Row IDs
 * are <code>LIB.NAME.*DATA</code> / <code>LIB.NAME.*CATALOG</code>, as the client builds its own.</li>
 * <li>Contents are a dataset's columns, read with parso; row IDs <code>LIB.NAME.*DATA.COLUMN</code>.
 * A catalog's entries need SAS to read, so catalogs have no contents here and the format ranges
 * page only names what was selected.</li>
 * <li>The registry (file types, their actions, the actions' settings and the options) is the small
 * table below.</li>
 * </ul>
 * Reports, bundles and server files are the work of {@link LocalReports}.
 */
public class LocalMetadataServer implements MetadataServerInterface
{
	private static final String CLASS_NAME = LocalMetadataServer.class.getName();
	private static final Log log = LogFactory.getLog(CLASS_NAME);

	/** Libref of the sample library allocated at start. */
	public static final String SAMPLE_LIBREF = "_DDE_";

	/** The SAS file types: rows of [extension, description]. */
	private static final String[][] REGISTRY_FILE_INFO = {
		{"sas7bdat", "SAS data set"},
		{"sas7bcat", "SAS catalog"},
		{"xpt", "SAS transport file"},
	};

	/** Supported file types: rows of [description, mnemonic]; a folder's type is its item type CONTAINER. */
	private static final String[][] SUPPORTED_FILE_TYPES = {
		{"SAS files", "**SAS**"},
		{"XML file", "xml"},
		{"HTML file", "html"},
		{"HTM file", "htm"},
		{"Folder", "CONTAINER"},
	};

	/** Actions per file mnemonic: rows of [mnemonic, action type, action name, default Y/N]. */
	private static final String[][] FILE_TYPE_ACTIONS = {
		{"**SAS**", "EXPLOREMETADATA", "Explore the metadata of the file and the data sets beside it", "Y"},
		{"**SAS**", "VIEWDATA", "View the data", "N"},
		{"**SAS**", "CREATEXPTSASLIBRARY", "Create a SAS library from the transport file", "N"},
		{"**SAS**", "RENDERINSAS", "Render in SAS", "N"},
		{"xml", "VIEWSTUDYDEFINITION", "View the study definition", "Y"},
		{"xml", "SDFXMLEDITOR", "Edit in the SDF XML editor", "N"},
		{"xml", "ODMVIEWER", "View in the ODM viewer", "N"},
		{"xml", "DEFAULTBROWSER", "Open in the default browser", "N"},
		{"html", "DEFAULTBROWSER", "Open in the default browser", "Y"},
		{"htm", "DEFAULTBROWSER", "Open in the default browser", "Y"},
		{"CONTAINER", "CREATESASLIBRARY", "Create a SAS library from the folder's data sets", "Y"},
	};

	/** Action settings: rows of [action, key, value]. */
	private static final String[][] ACTION_SETTINGS = {
		{"EXPLOREMETADATA", "REFRESHSELECTOR", "Y"},
		{"CREATESASLIBRARY", "REFRESHSELECTOR", "Y"},
		{"CREATEXPTSASLIBRARY", "REFRESHSELECTOR", "Y"},
		{"RENDERINSAS", "REFRESHSELECTOR", "Y"},
		{"VIEWDATA", "REFRESHSELECTOR", "N"},
		{"VIEWDATA", "APPLICATIONMODE", "SDD"},
		{"VIEWSTUDYDEFINITION", "REFRESHSELECTOR", "N"},
		{"VIEWSTUDYDEFINITION", "APPLICATIONMODE", "SDD"},
		{"SDFXMLEDITOR", "REFRESHSELECTOR", "N"},
		{"SDFXMLEDITOR", "APPLICATIONMODE", "SDD"},
		{"ODMVIEWER", "REFRESHSELECTOR", "N"},
		{"ODMVIEWER", "APPLICATIONMODE", "LOCAL"},
		{"ODMVIEWER", "EXECUTABLE", "sddopen.sh"},
		{"DEFAULTBROWSER", "REFRESHSELECTOR", "N"},
	};

	/** Member categories of file types: rows of [file type, category]; any other type is a FILE. */
	private static final String[][] CATEGORIES = {
		{"sas7bdat", "DATA"},
		{"xpt", "DATA"},
		{"sas7bcat", "CATALOG"},
	};

	/** Headers of the contents rows: the client's default six, then the column's length, label and format. */
	private static final String[] CONTENTS_COLUMN_HEADERS = {
		"ROWID", "SAS libref", "Member Name", "Member Type", "Name", "Type", "Length", "Label", "Format"
	};

	private LocalReports reports = new LocalReports(this);

	/** Allocated librefs in allocation order, and libref -&gt; folder. */
	private ArrayList librefs = new ArrayList();
	private Hashtable folders = new Hashtable();
	/** Folders this server made, deleted when removed or at JVM exit. */
	private List tempFolders = Collections.synchronizedList(new ArrayList());
	private int lastLibNumber = 0;
	private String[] fmtSearch = new String[0];
	private File sampleLibrary = null;

	/**
	 * Creates the server and allocates <code>_DDE_</code> on the sample library.
	 *
	 * @param arguments the command-line arguments; <code>sampleLibrary</code> names the sample library folder
	 */
	public LocalMetadataServer(Hashtable arguments) throws Exception
	{
		String sample = (String)arguments.get("sampleLibrary");
		if (sample == null) {
			sample = System.getProperty("user.dir") + File.separator + "stubs" + File.separator + "data" + File.separator + SAMPLE_LIBREF;
		}
		sampleLibrary = new File(sample).getAbsoluteFile();
		allocate(SAMPLE_LIBREF, sampleLibrary);
		log.debug("LocalMetadataServer: " + SAMPLE_LIBREF + " = " + sampleLibrary);

		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				synchronized (tempFolders) {
					for (Iterator i = tempFolders.iterator(); i.hasNext(); ) {
						deleteFolder((File)i.next());
					}
				}
			}
		});
	}

	// Registry

	public String[][] getActionSettings(String action) throws Exception
	{
		ArrayList rows = new ArrayList();
		for (int i = 0; i < ACTION_SETTINGS.length; i++) {
			if (ACTION_SETTINGS[i][0].equalsIgnoreCase(action)) {
				rows.add(new String[]{ACTION_SETTINGS[i][1], ACTION_SETTINGS[i][2]});
			}
		}
		// An unknown action has no settings: null, which the client treats as a failed look-up.
		return (rows.size() == 0 ? null : (String[][])rows.toArray(new String[0][]));
	}

	public String[][] getSupportedFileTypes() throws Exception { return copy(SUPPORTED_FILE_TYPES); }

	public String[][] getRegistryFileInfo() throws Exception { return copy(REGISTRY_FILE_INFO); }

	public String[][] getFileTypeActions(String ddeFileMnemonic) throws Exception
	{
		ArrayList rows = new ArrayList();
		for (int i = 0; i < FILE_TYPE_ACTIONS.length; i++) {
			if (FILE_TYPE_ACTIONS[i][0].equalsIgnoreCase(ddeFileMnemonic)) {
				rows.add(new String[]{FILE_TYPE_ACTIONS[i][1], FILE_TYPE_ACTIONS[i][2], FILE_TYPE_ACTIONS[i][3]});
			}
		}
		return (String[][])rows.toArray(new String[0][]);
	}

	/** DATA or CATALOG for the SAS types, FILE for any other type, null for none. */
	public String getCategoryFromFileType(String fileType) throws Exception
	{
		if (fileType == null) {
			return null;
		}
		for (int i = 0; i < CATEGORIES.length; i++) {
			if (CATEGORIES[i][0].equalsIgnoreCase(fileType)) {
				return CATEGORIES[i][1];
			}
		}
		return "FILE";
	}

	public String[][] getGenericReportOptions() throws Exception
	{
		return new String[][]{{"REPORTFONT", "SansSerif"}};
	}

	/**
	 * Options under a registry path: CLIENT/FILESELECTOR gives the chooser's starting system and
	 * folder (the folder holding the sample library); SERVER gives EXCLUDEDLIBREFS (none).
	 */
	public String[][] getRegistryUserOptions(String userID, String path) throws Exception
	{
		if ("CLIENT/FILESELECTOR".equalsIgnoreCase(path)) {
			return new String[][]{{"STARTING_SYSTEM", "LOCAL"}, {"STARTING_DIRECTORY", sampleLibrary.getParent()}};
		}
		if ("SERVER".equalsIgnoreCase(path)) {
			return new String[][]{{"EXCLUDEDLIBREFS", ""}};
		}
		return null;
	}

	// Reports

	public String[][] getAvailableReports() throws Exception { return reports.getAvailableReports(); }
	public String[] getAvailableReportsColumnHeaders() throws Exception { return reports.getAvailableReportsColumnHeaders(); }
	public String[][] getAvailableReportsShortList() throws Exception { return reports.getAvailableReportsShortList(); }
	public String[] getAvailableReportsColumnHeadersShortList() throws Exception { return reports.getAvailableReportsColumnHeadersShortList(); }
	public String[][] getReportOptions(String repID) throws Exception { return reports.getReportOptions(repID); }
	public String[] getTableModelHeaders() throws Exception { return reports.getTableModelHeaders(); }
	public String[][] runReport(Hashtable props, String[] selList) throws Exception { return reports.runReport(props, selList); }
	public String runHTMLReport(Hashtable props, String[] selList) throws Exception { return reports.runHTMLReport(props, selList); }
	public String getSourceCode(String workingFolder) throws Exception { return reports.getSourceCode(workingFolder); }
	public String getSASLogAsString(String workingFolder) throws Exception { return reports.getSASLogAsString(workingFolder); }
	public String compareMetadata(String[] selList) throws Exception { return reports.compareMetadata(selList); }

	// Libraries, members and contents

	/**
	 * Rows of [libref, libref, folder path] for the librefs in selList, or for every allocated
	 * library when selList is null or empty.
	 */
	public String[][] getLibraries(String[] selList) throws Exception
	{
		ArrayList rows = new ArrayList();
		for (Iterator i = librefs.iterator(); i.hasNext(); ) {
			String libref = (String)i.next();
			if (selList == null || selList.length == 0 || contains(selList, libref)) {
				rows.add(new String[]{libref, libref, getLibraryPath(libref)});
			}
		}
		return (String[][])rows.toArray(new String[0][]);
	}

	public String[] getCurrentLibrariesColumnHeaders() throws Exception { return null; }

	/**
	 * Rows of [LIB.NAME.*TYPE, LIB, NAME, TYPE] for the member files of the librefs in selList.
	 *
	 * @param filter DATA or CATALOG for one type; null or anything else (MULTIPLE) for both
	 */
	public String[][] getMembers(String[] selList, String filter) throws Exception
	{
		ArrayList rows = new ArrayList();
		ArrayList done = new ArrayList();
		String[] libs = sorted(selList);
		for (int i = 0; i < libs.length; i++) {
			String libref = canonical(libs[i]);
			if (libref == null || done.contains(libref)) {
				continue;
			}
			done.add(libref);
			File[] files = memberFiles(libraryFolder(libref));
			for (int j = 0; j < files.length; j++) {
				String type = memberType(files[j]);
				if (("DATA".equalsIgnoreCase(filter) || "CATALOG".equalsIgnoreCase(filter)) && !type.equalsIgnoreCase(filter)) {
					continue;
				}
				String name = memberName(files[j]);
				rows.add(new String[]{libref + "." + name + ".*" + type, libref, name, type});
			}
		}
		return (String[][])rows.toArray(new String[0][]);
	}

	public String[] getCurrentMembersColumnHeaders() throws Exception { return null; }

	/**
	 * The columns of the datasets whose member row IDs (LIB.NAME.*DATA) are in selList, read with
	 * parso: rows of [LIB.NAME.*DATA.COLUMN, LIB, NAME, DATA, column, num|char, length, label,
	 * format]. Library and column keys in selList are passed over; catalogs have no contents here.
	 *
	 * @param filter CATALOG gives no rows; anything else lists the datasets
	 */
	public String[][] getContents(String[] selList, String filter) throws Exception
	{
		if ("CATALOG".equalsIgnoreCase(filter)) {
			return new String[0][];
		}
		ArrayList rows = new ArrayList();
		String[] keys = sorted(selList);
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			int star = key.indexOf(".*");
			int dot = key.indexOf('.');
			if (star < 0 || key.indexOf('.', star + 1) >= 0 || !key.substring(star + 2).equalsIgnoreCase("DATA")) {
				continue;
			}
			String libref = canonical(key.substring(0, dot));
			String name = key.substring(dot + 1, star).toUpperCase();
			File file = (libref == null ? null : getMemberFile(libref, name + ".*DATA"));
			if (file == null) {
				log.debug("getContents: no dataset for " + key);
				continue;
			}
			List columns = readColumns(file);
			for (Iterator c = columns.iterator(); c.hasNext(); ) {
				Column column = (Column)c.next();
				ColumnFormat format = column.getFormat();
				rows.add(new String[]{
					libref + "." + name + ".*DATA." + column.getName(), libref, name, "DATA",
					column.getName(),
					(Number.class.isAssignableFrom(column.getType()) ? "num" : "char"),
					String.valueOf(column.getLength()),
					(column.getLabel() == null ? "" : column.getLabel()),
					(format == null || format.isEmpty() ? "" : format.toString())
				});
			}
		}
		return (String[][])rows.toArray(new String[0][]);
	}

	public String[] getCurrentContentsColumnHeaders() throws Exception { return CONTENTS_COLUMN_HEADERS.clone(); }

	/** The absolute path of the library's folder, or null when the libref is not allocated. */
	public String getLibraryPath(String libref) throws Exception
	{
		File folder = libraryFolder(libref);
		return (folder == null ? null : folder.getPath());
	}

	public char getOSFileSeparator() throws Exception { return File.separatorChar; }

	/** Makes a new empty folder under java.io.tmpdir, deleted at JVM exit, and returns its path. */
	public String createNewTempLib() throws Exception
	{
		File folder = Files.createTempDirectory("dde").toFile().getAbsoluteFile();
		tempFolders.add(folder);
		log.debug("createNewTempLib: " + folder);
		return folder.getPath();
	}

	/** Makes a new temporary folder and allocates it as prefix plus a number; returns the libref. */
	public String allocateNewTempLib(String prefix) throws Exception
	{
		String path = createNewTempLib();
		return allocate(newLibref(prefix), new File(path));
	}

	/** Deallocates the library, and deletes its folder when this server made it. */
	public void removeTempLib(String libref) throws Exception
	{
		String key = canonical(libref);
		if (key == null) {
			return;
		}
		File folder = (File)folders.remove(key);
		librefs.remove(key);
		if (tempFolders.remove(folder)) {
			deleteFolder(folder);
		}
		log.debug("removeTempLib: " + key + " (" + folder + ")");
	}

	/** Allocates a new libref ("DDE" plus a number) on the folder. */
	public String allocateLibrary(String path) throws Exception
	{
		return allocate(newLibref("DDE"), new File(path).getAbsoluteFile());
	}

	// Formats

	/** The FMTSEARCH list of this session, never null. */
	public String[] getFmtSearch() throws Exception { return fmtSearch.clone(); }

	/** Keeps the catalogs as FMTSEARCH for the session and returns the option as SAS would show it. */
	public String setFmtSearch(String[] catalogs) throws Exception
	{
		fmtSearch = (catalogs == null ? new String[0] : catalogs.clone());
		StringBuffer option = new StringBuffer("FMTSEARCH=(");
		for (int i = 0; i < fmtSearch.length; i++) {
			option.append(i == 0 ? "" : " ").append(fmtSearch[i]);
		}
		log.debug("setFmtSearch: " + option + ")");
		return option.append(")").toString();
	}

	/** Rows of [LIB.NAME, LIB, NAME, file path] for the catalog files of the given libraries. */
	public String[][] getAllocatedFormatCatalogs(String[] librefs) throws Exception
	{
		ArrayList rows = new ArrayList();
		for (int i = 0; i < (librefs == null ? 0 : librefs.length); i++) {
			String libref = canonical(librefs[i]);
			if (libref == null) {
				continue;
			}
			File[] files = memberFiles(libraryFolder(libref));
			for (int j = 0; j < files.length; j++) {
				if ("CATALOG".equals(memberType(files[j]))) {
					String name = memberName(files[j]);
					rows.add(new String[]{libref + "." + name, libref, name, files[j].getPath()});
				}
			}
		}
		return (String[][])rows.toArray(new String[0][]);
	}

	/**
	 * An HTML page naming each selected catalog (LIB.NAME.*CATALOG) or format (a key below one)
	 * with its file, and saying that reading its ranges needs SAS; null when selList names none.
	 */
	public String getSASFormatRanges(String[] selList) throws Exception
	{
		StringBuffer items = new StringBuffer();
		String[] keys = sorted(selList);
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			int star = key.toUpperCase().indexOf(".*CATALOG");
			int dot = key.indexOf('.');
			if (star < 0 || dot >= star) {
				continue;
			}
			String libref = canonical(key.substring(0, dot));
			String catalog = key.substring(dot + 1, star).toUpperCase();
			String rest = key.substring(star + ".*CATALOG".length());
			String entry = (rest.startsWith(".") ? rest.substring(1) : null);
			File file = (libref == null ? null : getMemberFile(libref, catalog + ".*CATALOG"));
			items.append("<tr><td>").append(html(libref == null ? key.substring(0, dot) : libref)).append('.').append(html(catalog))
				.append("</td><td>").append(entry == null ? "(all formats)" : html(entry))
				.append("</td><td>").append(file == null ? "(no file)" : html(file.getPath())).append("</td></tr>\n");
		}
		if (items.length() == 0) {
			return null;
		}
		return "<html><head><title>Format Ranges</title></head><body>\n"
			+ "<h2>Format Ranges</h2>\n"
			+ "<table border=\"1\" cellpadding=\"4\">\n<tr><th>Catalog</th><th>Format</th><th>File</th></tr>\n"
			+ items
			+ "</table>\n"
			+ "<p>Reading the format ranges out of a SAS catalog needs SAS, which is not available to this server,"
			+ " so the ranges of the formats above cannot be shown.</p>\n"
			+ "</body></html>\n";
	}

	/** Nothing to convert here: true when the catalog file exists. */
	public boolean attemptCatalogConversion(String catalogPath) throws Exception
	{
		return new File(catalogPath).exists();
	}

	// Bundles and files

	public String startBundle() throws Exception { return reports.startBundle(); }
	public String startBundle(FileInfo file) throws Exception { return reports.startBundle(file); }
	public String getWorkingFolder(String bundleID) throws Exception { return reports.getWorkingFolder(bundleID); }
	public Hashtable[] getBundleManifest(String bundleID) throws Exception { return reports.getBundleManifest(bundleID); }
	public String getBundleLocation(String bundleID) throws Exception { return reports.getBundleLocation(bundleID); }
	public void stopBundle(String bundleID) throws Exception { reports.stopBundle(bundleID); }
	public String getServerFileAsString(String url) throws Exception { return reports.getServerFileAsString(url); }

	public String getSessionEncoding() throws Exception { return Charset.defaultCharset().name(); }

	// Helpers

	/**
	 * The file of a library member, or null when there is none.
	 *
	 * @param libref an allocated libref (any case)
	 * @param member the member name, alone (the dataset is preferred to a catalog of the same name)
	 *   or followed by ".*DATA" or ".*CATALOG"
	 */
	File getMemberFile(String libref, String member)
	{
		String name = member;
		String type = null;
		int star = member.indexOf(".*");
		if (star >= 0) {
			name = member.substring(0, star);
			type = member.substring(star + 2);
		}
		File[] files = memberFiles(libraryFolder(libref));
		File found = null;
		for (int i = 0; i < files.length; i++) {
			if (memberName(files[i]).equalsIgnoreCase(name)
				&& (type == null ? (found == null || "DATA".equals(memberType(files[i]))) : memberType(files[i]).equalsIgnoreCase(type))) {
				found = files[i];
			}
		}
		return found;
	}

	private String allocate(String libref, File folder)
	{
		librefs.add(libref);
		folders.put(libref, folder);
		log.debug("allocated " + libref + " = " + folder);
		return libref;
	}

	/** prefix plus the next number, upper-cased; numbers are not reused. */
	private String newLibref(String prefix)
	{
		String libref = null;
		do {
			lastLibNumber++;
			libref = (prefix + lastLibNumber).toUpperCase();
		} while (folders.containsKey(libref));
		return libref;
	}

	/** The allocated libref equal to the given one ignoring case, or null. */
	private String canonical(String libref)
	{
		if (libref == null) {
			return null;
		}
		String upper = libref.toUpperCase();
		return (folders.containsKey(upper) ? upper : null);
	}

	private File libraryFolder(String libref)
	{
		String key = canonical(libref);
		return (key == null ? null : (File)folders.get(key));
	}

	/** The .sas7bdat and .sas7bcat files of the folder, sorted by name; none for a missing folder. */
	private static File[] memberFiles(File folder)
	{
		ArrayList members = new ArrayList();
		File[] files = (folder == null ? null : folder.listFiles());
		for (int i = 0; i < (files == null ? 0 : files.length); i++) {
			if (files[i].isFile() && memberType(files[i]) != null && memberName(files[i]).length() > 0) {
				members.add(files[i]);
			}
		}
		File[] sorted = (File[])members.toArray(new File[0]);
		Arrays.sort(sorted);
		return sorted;
	}

	/** DATA for a .sas7bdat file, CATALOG for a .sas7bcat file, else null. */
	private static String memberType(File file)
	{
		String name = file.getName().toLowerCase();
		if (name.endsWith(".sas7bdat")) {
			return "DATA";
		}
		if (name.endsWith(".sas7bcat")) {
			return "CATALOG";
		}
		return null;
	}

	/** The file name up to its first dot, in upper case. */
	private static String memberName(File file)
	{
		String name = file.getName();
		return name.substring(0, name.indexOf('.')).toUpperCase();
	}

	private static List readColumns(File file) throws Exception
	{
		InputStream in = new FileInputStream(file);
		try {
			return new SasFileReaderImpl(in).getColumns();
		}
		finally {
			in.close();
		}
	}

	/** A sorted copy without the null slots the client's key lists may hold. */
	private static String[] sorted(String[] list)
	{
		ArrayList items = new ArrayList();
		for (int i = 0; i < (list == null ? 0 : list.length); i++) {
			if (list[i] != null && !items.contains(list[i])) {
				items.add(list[i]);
			}
		}
		Collections.sort(items);
		return (String[])items.toArray(new String[0]);
	}

	private static boolean contains(String[] list, String value)
	{
		for (int i = 0; i < list.length; i++) {
			if (value.equalsIgnoreCase(list[i])) {
				return true;
			}
		}
		return false;
	}

	private static String[][] copy(String[][] table)
	{
		String[][] rows = new String[table.length][];
		for (int i = 0; i < table.length; i++) {
			rows[i] = table[i].clone();
		}
		return rows;
	}

	private static String html(String text)
	{
		return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	private static void deleteFolder(File folder)
	{
		File[] files = folder.listFiles();
		for (int i = 0; i < (files == null ? 0 : files.length); i++) {
			if (files[i].isDirectory()) {
				deleteFolder(files[i]);
			}
			else {
				files[i].delete();
			}
		}
		folder.delete();
	}
}
