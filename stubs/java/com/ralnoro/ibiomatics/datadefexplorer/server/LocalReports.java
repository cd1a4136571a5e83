package com.ralnoro.ibiomatics.datadefexplorer.server;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import com.epam.parso.Column;
import com.epam.parso.ColumnFormat;
import com.epam.parso.SasFileProperties;
import com.epam.parso.impl.SasFileReaderImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stands in for the report side of the metadata server: the list of reports, their runs on the
 * selected libraries, members and columns, and the working folders the runs write into.
 * <p>
 * A run gets its own folder under java.io.tmpdir (deleted on exit) and writes there a log, ending
 * in the LOG SUMMARY comment the client cuts its status from, and the SAS-like statements the run
 * stands for. Dataset facts and column attributes are read from the .sas7bdat files with parso; a
 * fact that only SAS could give (informats, indexes, catalog entries, ...) is left blank.
 */
public class LocalReports
{
	private static final String CLASS_NAME = LocalReports.class.getName();
	private static final Log log = LogFactory.getLog(CLASS_NAME);

	private static final String VIEWERS = "com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.";
	private static final String LOG_FILE = "report.log.html";
	private static final String SOURCE_FILE = "report.sas";
	private static final String INDEX_PAGE = "datadef.html";

	/** The three status sentences the results panel shows an icon for. */
	private static final String STATUS_OK = "No errors or warnings found.";
	private static final String STATUS_WARNING = "One or more <font color=green>warnings</font> reported.";
	private static final String STATUS_ERROR = "One or more <font color=red>errors</font> reported.";

	private static final String[] REPORT_HEADERS = { "ROWID", "Report Name", "Description", "Code Type",
		"Code Reference", "Output Type", "Log Enabled", "Source Enabled", "Source", "Source Type",
		"Source System", "Source ID", "Output Model Class", "Output Viewer Class" };

	private static final String[] SHORT_HEADERS = { "ROWID", "Report", "Description" };

	/** Rows of [ID and name, description, code reference, output type]. */
	private static final String[][] REPORTS = {
		{ "Dataset Attributes", "Header facts of the selected datasets: label, dates, observations, variables, sizes and encoding.", "getDatasetAttributes", "TableModel" },
		{ "Column Attributes", "Name, type, length, label and format of the columns of the selected datasets.", "getColumnAttributes", "TableModel" },
		{ "Catalog Attributes", "The catalogs among the selected members.", "getCatalogAttributes", "TableModel" },
		{ "Library Attributes", "Path of each selected library.", "getLibraryAttributes", "TableModel" },
		{ "Format Attributes", "The format catalogs among the selections; their entries can only be read by SAS.", "getFormatAttributes", "TableModel" },
		{ "User Formatted Columns", "Columns of the selected datasets whose format is not a SAS format.", "getUserFormattedColumns", "TableModel" },
		{ "Data Definition", "A page per selected dataset listing its columns, and a page per column with its values.", "getDataDefinition", "HTML" },
	};

	/** Names of the formats SAS itself supplies; any other format name is a user format. */
	private static final String[] SAS_FORMATS = { "$", "$ASCII", "$BASE64X", "$BINARY", "$CHAR", "$EBCDIC",
		"$HEX", "$MSGCASE", "$OCTAL", "$QUOTE", "$REVERJ", "$REVERS", "$UPCASE", "$VARYING", "$W",
		"B8601DA", "B8601DN", "B8601DT", "B8601TM", "BEST", "BESTD", "BINARY", "COMMA", "COMMAX", "D",
		"DATE", "DATEAMPM", "DATETIME", "DAY", "DDMMYY", "DDMMYYB", "DDMMYYC", "DDMMYYD", "DDMMYYN",
		"DDMMYYP", "DDMMYYS", "DOLLAR", "DOLLARX", "DOWNAME", "DTDATE", "DTMONYY", "DTWKDATX", "DTYEAR",
		"DTYYQC", "E", "E8601DA", "E8601DN", "E8601DT", "E8601TM", "F", "FLOAT", "FRACT", "HEX", "HHMM",
		"HOUR", "IB", "IBR", "IS8601DA", "IS8601DN", "IS8601DT", "IS8601TM", "JULDAY", "JULIAN", "MMDDYY",
		"MMDDYYB", "MMDDYYC", "MMDDYYD", "MMDDYYN", "MMDDYYP", "MMDDYYS", "MMSS", "MMYY", "MONNAME",
		"MONTH", "MONYY", "NEGPAREN", "NUMX", "OCTAL", "PD", "PERCENT", "PERCENTN", "PIB", "PVALUE",
		"QTR", "QTRR", "RB", "ROMAN", "SSN", "TIME", "TIMEAMPM", "TOD", "WEEKDATE", "WEEKDATX", "WEEKDAY",
		"WORDDATE", "WORDDATX", "WORDF", "WORDS", "YEAR", "YYMM", "YYMMDD", "YYMMDDB", "YYMMDDC",
		"YYMMDDD", "YYMMDDN", "YYMMDDP", "YYMMDDS", "YYMON", "YYQ", "YYQR", "Z", "ZD" };

	private LocalMetadataServer server = null;
	private Hashtable bundles = new Hashtable();	// bundle ID -> working folder
	private int bundleCount = 0;

	public LocalReports(LocalMetadataServer server)
	{
		this.server = server;
	}

	// Report list

	/**
	 * @return one row per report in the column order Report.initReportFields reads
	 */
	public String[][] getAvailableReports() throws Exception
	{
		String[][] rows = new String[REPORTS.length][];
		for (int i = 0; i < REPORTS.length; i++) {
			boolean html = "HTML".equals(REPORTS[i][3]);
			rows[i] = new String[] { REPORTS[i][0], REPORTS[i][0], REPORTS[i][1], "SAS", REPORTS[i][2], REPORTS[i][3],
				"Y", "Y", "", "", "", "",
				VIEWERS + (html ? "HTMLResultOutputModel" : "TableResultOutputModel"),
				VIEWERS + (html ? "HTMLResultOutputViewer" : "TableResultOutputViewer") };
		}
		return rows;
	}

	public String[] getAvailableReportsColumnHeaders() throws Exception
	{
		return REPORT_HEADERS.clone();
	}

	/**
	 * @return the rows the report selector shows: [ROWID, name, description]
	 */
	public String[][] getAvailableReportsShortList() throws Exception
	{
		String[][] rows = new String[REPORTS.length][];
		for (int i = 0; i < REPORTS.length; i++) {
			rows[i] = new String[] { REPORTS[i][0], REPORTS[i][0], REPORTS[i][1] };
		}
		return rows;
	}

	public String[] getAvailableReportsColumnHeadersShortList() throws Exception
	{
		return SHORT_HEADERS.clone();
	}

	/**
	 * @return rows of [option name, value] of the report, or null for an unknown report
	 */
	public String[][] getReportOptions(String repID) throws Exception
	{
		String[] report = findReport(repID);
		if (report == null) {
			return null;
		}
		return new String[][] { { "CODEREFERENCE", report[2] }, { "OUTPUTTYPE", report[3] },
			{ "LOGENABLED", "Y" }, { "SOURCEENABLED", "Y" } };
	}

	/**
	 * The client asks for these headers only for the code reference buildTableReportCode, which
	 * none of these reports has; so there are none.
	 */
	public String[] getTableModelHeaders() throws Exception
	{
		return null;
	}

	// Runs

	/**
	 * Runs a TableModel report on the selections and returns its rows in the order of the
	 * client's column headers for the report's code reference.
	 *
	 * @param props reportcodereference and workingfolder are used
	 * @param selList selected keys: librefs, LIB.MEMBER.*DATA|*CATALOG, LIB.MEMBER.*DATA.COLUMN
	 */
	public String[][] runReport(Hashtable props, String[] selList) throws Exception
	{
		String ref = (String)props.get("reportcodereference");
		Run run = new Run((String)props.get("workingfolder"), ref);
		Selection sel = resolve(run, selList);
		ArrayList rows = new ArrayList();

		if ("getDatasetAttributes".equals(ref)) {
			datasetAttributes(run, sel, rows);
		}
		else if ("getColumnAttributes".equals(ref) || "getUserFormattedColumns".equals(ref)) {
			columnAttributes(run, sel, rows, "getUserFormattedColumns".equals(ref));
		}
		else if ("getCatalogAttributes".equals(ref)) {
			catalogAttributes(run, sel, rows);
		}
		else if ("getLibraryAttributes".equals(ref)) {
			libraryAttributes(run, sel, rows);
		}
		else if ("getFormatAttributes".equals(ref)) {
			formatAttributes(run, sel, rows);
		}
		else {
			throw new Exception("No report has the code reference " + ref + ".");
		}

		if (rows.isEmpty()) {
			run.warning("No rows were selected.");
		}
		run.note("The report " + ref + " wrote " + rows.size() + " rows.");
		run.finish();
		return (String[][])rows.toArray(new String[0][]);
	}

	/**
	 * Runs the HTML report: writes a data definition page of the selected datasets, a page per
	 * dataset and a page per column into the run's working folder, each linking to the others by
	 * their paths.
	 *
	 * @return the HTML of the first page, or null when the selections hold no readable dataset
	 */
	public String runHTMLReport(Hashtable props, String[] selList) throws Exception
	{
		String ref = (String)props.get("reportcodereference");
		Run run = new Run((String)props.get("workingfolder"), ref);
		if (!"getDataDefinition".equals(ref)) {
			throw new Exception("No report has the code reference " + ref + ".");
		}
		Selection sel = resolve(run, selList);
		String html = dataDefinition(run, sel);
		if (html == null) {
			run.error("There is no readable dataset among the selections; no page was written.");
		}
		run.finish();
		return html;
	}

	/**
	 * @return the statements the run in the folder stands for, as an HTML page
	 */
	public String getSourceCode(String workingFolder) throws Exception
	{
		String text = readFile(new File(workingFolder, SOURCE_FILE));
		return "<HTML><BODY><PRE>" + escape(text) + "</PRE></BODY></HTML>";
	}

	/**
	 * @return the log of the run in the folder, an HTML page ending in its LOG SUMMARY comment
	 */
	public String getSASLogAsString(String workingFolder) throws Exception
	{
		return readFile(new File(workingFolder, LOG_FILE));
	}

	/**
	 * Nothing in the client reaches this (MetadataServerClient.compareMetadata has no caller), so
	 * no comparison is made; the answer says so and names the selections.
	 */
	public String compareMetadata(String[] selList) throws Exception
	{
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < (selList == null ? 0 : selList.length); i++) {
			if (selList[i] != null) {
				names.append(names.length() == 0 ? "" : ", ").append(escape(selList[i]));
			}
		}
		return "<HTML><BODY>This metadata server does not compare metadata; nothing was compared for: "
			+ (names.length() == 0 ? "(no selections)" : names.toString()) + "</BODY></HTML>";
	}

	// Bundles and files

	/**
	 * Makes a new working folder under java.io.tmpdir, deleted when the program exits.
	 *
	 * @return the bundle ID
	 */
	public String startBundle() throws Exception
	{
		File folder = Files.createTempDirectory("ddereport").toFile();
		folder.deleteOnExit();
		String bundleID = "BUNDLE" + (++bundleCount);
		bundles.put(bundleID, folder.getCanonicalPath());
		log.debug("startBundle " + bundleID + " = " + folder);
		return bundleID;
	}

	/**
	 * Starts a bundle for the file: a working folder of its own, as for a report run.
	 */
	public String startBundle(FileInfo file) throws Exception
	{
		log.debug("startBundle for " + (file == null ? null : file.getName()));
		return startBundle();
	}

	public String getWorkingFolder(String bundleID) throws Exception
	{
		return (String)bundles.get(bundleID);
	}

	/**
	 * @return one Hashtable per file in the bundle's folder, keys "name" and "path"
	 */
	public Hashtable[] getBundleManifest(String bundleID) throws Exception
	{
		File[] files = new File(getWorkingFolder(bundleID)).listFiles();
		Arrays.sort(files);
		Hashtable[] manifest = new Hashtable[files.length];
		for (int i = 0; i < files.length; i++) {
			manifest[i] = new Hashtable();
			manifest[i].put("name", files[i].getName());
			manifest[i].put("path", files[i].getPath());
		}
		return manifest;
	}

	public String getBundleLocation(String bundleID) throws Exception
	{
		return getWorkingFolder(bundleID);
	}

	/**
	 * Deletes the bundle's folder and the files in it.
	 */
	public void stopBundle(String bundleID) throws Exception
	{
		String folder = (String)bundles.remove(bundleID);
		if (folder != null) {
			File[] files = new File(folder).listFiles();
			for (int i = 0; i < (files == null ? 0 : files.length); i++) {
				files[i].delete();
			}
			new File(folder).delete();
		}
	}

	/**
	 * @param url the path of a file a run wrote, as the links of the report pages name it
	 * @return the file's text
	 */
	public String getServerFileAsString(String url) throws Exception
	{
		return readFile(new File(url));
	}

	// Table reports

	private void datasetAttributes(Run run, Selection sel, ArrayList rows) throws Exception
	{
		run.source(sqlSelect("dictionary.tables", sel.datasets, null, "memtype = \"DATA\""));
		for (int i = 0; i < sel.datasets.size(); i++) {
			String[] ds = (String[])sel.datasets.get(i);
			Dataset data = readDataset(run, ds, false);
			if (data == null) {
				continue;
			}
			SasFileProperties p = data.props;
			int longestName = 0;
			int longestLabel = 0;
			for (int c = 0; c < data.columns.size(); c++) {
				Column col = (Column)data.columns.get(c);
				longestName = Math.max(longestName, col.getName().length());
				longestLabel = Math.max(longestLabel, col.getLabel() == null ? 0 : col.getLabel().length());
			}
			String compression = "NO";
			if ("SASYZCRL".equals(p.getCompressionMethod())) {
				compression = "CHAR";
			}
			else if ("SASYZCR2".equals(p.getCompressionMethod())) {
				compression = "BINARY";
			}
			rows.add(new String[] { ds[2], ds[0], ds[1], "DATA", "", blank(p.getFileLabel()), blank(p.getFileType()),
				sasDateTime(p.getDateCreated()), sasDateTime(p.getDateModified()), "" + p.getRowCount(),
				"" + p.getRowLength(), "" + p.getColumnsCount(), "", compression, "", "" + p.getPageCount(),
				"" + data.file.length(), "", "", "" + p.getPageLength(), "" + p.getDeletedRowCount(),
				"" + (p.getRowCount() - p.getDeletedRowCount()), "" + longestName, "" + longestLabel, "", "", "",
				"", "", "", "", "", "", "", blank(p.getEncoding()), "", "", "", "", "" });
		}
	}

	/**
	 * Rows of the column attributes, or with userFormats only the columns whose format is not a
	 * SAS format, with the format status as the last cell.
	 */
	private void columnAttributes(Run run, Selection sel, ArrayList rows, boolean userFormats) throws Exception
	{
		run.source(sqlSelect("dictionary.columns", sel.datasets, sel.columns,
			userFormats ? "format is not missing /* and not a SAS format */" : null));
		String status = null;
		for (int i = 0; i < sel.datasets.size(); i++) {
			String[] ds = (String[])sel.datasets.get(i);
			Dataset data = readDataset(run, ds, false);
			if (data == null) {
				continue;
			}
			ArrayList wanted = (ArrayList)sel.columns.get(ds[2]);
			for (int c = 0; c < data.columns.size(); c++) {
				Column col = (Column)data.columns.get(c);
				if (!wanted(wanted, col.getName())) {
					continue;
				}
				if (userFormats && !isUserFormat(col.getFormat())) {
					continue;
				}
				String[] row = new String[] { ds[2] + "." + col.getName(), ds[0], ds[1], "DATA", col.getName(),
					type(col), "" + col.getLength(), "", "" + (c + 1), blank(col.getLabel()), format(col.getFormat()),
					"", "", "", "", "", "", "", "" };
				if (userFormats) {
					if (status == null) {
						status = userFormatStatus(run);
					}
					row = Arrays.copyOf(row, 20);
					row[19] = status;
				}
				rows.add(row);
			}
		}
	}

	/**
	 * A user format is INVALID when no format catalog on the search path exists; whether an
	 * existing catalog holds it only SAS can tell, so the status is then blank.
	 */
	private String userFormatStatus(Run run) throws Exception
	{
		String[] search = server.getFmtSearch();
		ArrayList catalogs = new ArrayList(Arrays.asList(new String[] { "WORK.FORMATS", "LIBRARY.FORMATS" }));
		for (int i = 0; i < (search == null ? 0 : search.length); i++) {
			catalogs.add(search[i].indexOf('.') < 0 ? search[i] + ".FORMATS" : search[i]);
		}
		for (int i = 0; i < catalogs.size(); i++) {
			String name = (String)catalogs.get(i);
			String lib = name.substring(0, name.indexOf('.'));
			String cat = name.substring(name.indexOf('.') + 1);
			if (server.getMemberFile(lib, cat + ".*CATALOG") != null) {
				run.note("Format catalog " + name + " exists; whether it holds the user formats can only be read by SAS, so the format status is left blank.");
				return "";
			}
		}
		run.note("No format catalog of the search path " + catalogs + " exists, so every user format is INVALID.");
		return "INVALID";
	}

	private void catalogAttributes(Run run, Selection sel, ArrayList rows) throws Exception
	{
		run.source(sqlSelect("dictionary.members", sel.catalogs, null, "memtype = \"CATALOG\""));
		for (int i = 0; i < sel.catalogs.size(); i++) {
			String[] cat = (String[])sel.catalogs.get(i);
			if (catalogFile(run, cat) != null) {
				rows.add(new String[] { cat[2], cat[0], cat[1], "CATALOG", "" });
			}
		}
	}

	private void libraryAttributes(Run run, Selection sel, ArrayList rows) throws Exception
	{
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < sel.libraries.size(); i++) {
			names.append(i == 0 ? "" : ", ").append("\"" + sel.libraries.get(i) + "\"");
		}
		run.source("proc sql;\n\tselect * from dictionary.libnames\n\t\twhere libname in (" + names + ");\nquit;\n");
		for (int i = 0; i < sel.libraries.size(); i++) {
			String libref = (String)sel.libraries.get(i);
			String path = server.getLibraryPath(libref);
			run.note("Library " + libref + " is the folder " + path + ".");
			rows.add(new String[] { libref, libref, blank(path), "" });
		}
	}

	/**
	 * One row per selected catalog: listing its format entries needs SAS, so the entry cells are
	 * blank.
	 */
	private void formatAttributes(Run run, Selection sel, ArrayList rows) throws Exception
	{
		run.source(sqlSelect("dictionary.formats", sel.catalogs, null, "source = \"C\""));
		for (int i = 0; i < sel.catalogs.size(); i++) {
			String[] cat = (String[])sel.catalogs.get(i);
			if (catalogFile(run, cat) != null) {
				run.note("The entries of catalog " + cat[0] + "." + cat[1] + " can only be read by SAS; its entry columns are blank.");
				rows.add(new String[] { cat[2], cat[0], cat[1], "CATALOG", "", "", "", "", "" });
			}
		}
	}

	// The HTML report

	/**
	 * Writes the data definition pages.
	 *
	 * @return the HTML of the first page, or null when no dataset could be read
	 */
	private String dataDefinition(Run run, Selection sel) throws Exception
	{
		File index = new File(run.folder, INDEX_PAGE);
		StringBuffer code = new StringBuffer("ods html path=\"" + run.folder + "\" body=\"" + INDEX_PAGE + "\";\n");
		StringBuffer list = new StringBuffer();
		int pages = 0;
		int datasets = 0;
		for (int i = 0; i < sel.datasets.size(); i++) {
			String[] ds = (String[])sel.datasets.get(i);
			Dataset data = readDataset(run, ds, true);
			if (data == null) {
				continue;
			}
			datasets++;
			String name = ds[0] + "." + ds[1];
			File page = new File(run.folder, "dataset" + datasets + ".html");
			code.append("proc contents data=" + name + " varnum;\nrun;\n");
			code.append("proc freq data=" + name + ";\n\ttables _character_ / missing;\nrun;\n");
			code.append("proc means data=" + name + " n nmiss min max;\nrun;\n");

			SasFileProperties p = data.props;
			list.append("<TR><TD><A HREF=\"" + page.getPath() + "\">" + escape(name) + "</A></TD><TD>"
				+ escape(blank(p.getFileLabel())) + "</TD><TD>" + p.getRowCount() + "</TD><TD>" + p.getColumnsCount()
				+ "</TD><TD>" + sasDateTime(p.getDateModified()) + "</TD></TR>\n");

			ArrayList wanted = (ArrayList)sel.columns.get(ds[2]);
			StringBuffer cols = new StringBuffer();
			for (int c = 0; c < data.columns.size(); c++) {
				Column col = (Column)data.columns.get(c);
				if (!wanted(wanted, col.getName())) {
					continue;
				}
				File colPage = new File(run.folder, "dataset" + datasets + "_column" + (c + 1) + ".html");
				cols.append("<TR><TD>" + (c + 1) + "</TD><TD><A HREF=\"" + colPage.getPath() + "\">" + escape(col.getName())
					+ "</A></TD><TD>" + type(col) + "</TD><TD>" + col.getLength() + "</TD><TD>" + escape(format(col.getFormat()))
					+ "</TD><TD>" + escape(blank(col.getLabel())) + "</TD></TR>\n");
				writePage(colPage, "Column " + name + "." + col.getName(), columnPage(data, c, name, page, index));
				pages++;
			}
			writePage(page, "Dataset " + name, "<H2>Dataset " + escape(name) + "</H2>\n<P>"
				+ escape(blank(p.getFileLabel())) + "</P>\n<P>" + p.getRowCount() + " observations, " + p.getColumnsCount()
				+ " variables; created " + sasDateTime(p.getDateCreated()) + ", modified " + sasDateTime(p.getDateModified())
				+ "; file " + escape(data.file.getPath()) + "</P>\n<TABLE BORDER=1>\n<TR><TH>#</TH><TH>Column</TH><TH>Type</TH>"
				+ "<TH>Length</TH><TH>Format</TH><TH>Label</TH></TR>\n" + cols + "</TABLE>\n<P><A HREF=\"" + index.getPath()
				+ "\">Data definition</A></P>\n");
			pages++;
		}
		code.append("ods html close;\n");
		run.source(code.toString());
		if (datasets == 0) {
			return null;
		}
		String html = writePage(index, "Data Definition", "<H2>Data Definition</H2>\n<TABLE BORDER=1>\n"
			+ "<TR><TH>Dataset</TH><TH>Label</TH><TH>Observations</TH><TH>Variables</TH><TH>Modified</TH></TR>\n"
			+ list + "</TABLE>\n");
		pages++;
		run.note("The report wrote " + pages + " pages for " + datasets + " datasets into " + run.folder + ".");
		return html;
	}

	/**
	 * The body of a column's page: its attributes and a summary of its values.
	 */
	private String columnPage(Dataset data, int c, String name, File datasetPage, File index)
	{
		Column col = (Column)data.columns.get(c);
		int filled = 0;
		Object min = null;
		Object max = null;
		TreeMap counts = new TreeMap();
		for (int r = 0; r < data.rows.length; r++) {
			Object value = data.rows[r][c];
			if (value == null || (value instanceof String && ((String)value).trim().length() == 0)) {
				continue;
			}
			filled++;
			if (value instanceof String) {
				Integer n = (Integer)counts.get(value);
				counts.put(value, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
			}
			else {
				if (min == null || compare(value, min) < 0) {
					min = value;
				}
				if (max == null || compare(value, max) > 0) {
					max = value;
				}
			}
		}
		StringBuffer b = new StringBuffer("<H2>Column " + escape(name + "." + col.getName()) + "</H2>\n<TABLE BORDER=1>\n");
		b.append("<TR><TD>Label</TD><TD>" + escape(blank(col.getLabel())) + "</TD></TR>\n");
		b.append("<TR><TD>Number in table</TD><TD>" + (c + 1) + "</TD></TR>\n");
		b.append("<TR><TD>Type</TD><TD>" + type(col) + "</TD></TR>\n");
		b.append("<TR><TD>Length</TD><TD>" + col.getLength() + "</TD></TR>\n");
		b.append("<TR><TD>Format</TD><TD>" + escape(format(col.getFormat())) + "</TD></TR>\n");
		b.append("<TR><TD>Non-missing values</TD><TD>" + filled + " of " + data.rows.length + "</TD></TR>\n");
		if (min != null) {
			b.append("<TR><TD>Minimum</TD><TD>" + escape(value(min)) + "</TD></TR>\n");
			b.append("<TR><TD>Maximum</TD><TD>" + escape(value(max)) + "</TD></TR>\n");
		}
		b.append("</TABLE>\n");
		if (!counts.isEmpty()) {
			b.append("<P>" + counts.size() + " distinct values</P>\n<TABLE BORDER=1>\n<TR><TH>Value</TH><TH>Count</TH></TR>\n");
			Iterator it = counts.keySet().iterator();
			for (int shown = 0; it.hasNext() && shown < 20; shown++) {
				Object key = it.next();
				b.append("<TR><TD>" + escape((String)key) + "</TD><TD>" + counts.get(key) + "</TD></TR>\n");
			}
			b.append("</TABLE>\n");
			if (counts.size() > 20) {
				b.append("<P>(" + (counts.size() - 20) + " more values not shown)</P>\n");
			}
		}
		b.append("<P><A HREF=\"" + datasetPage.getPath() + "\">Dataset " + escape(name) + "</A> | <A HREF=\""
			+ index.getPath() + "\">Data definition</A></P>\n");
		return b.toString();
	}

	/**
	 * Writes the page into the run's folder.
	 *
	 * @return the page's HTML
	 */
	private String writePage(File page, String title, String body) throws Exception
	{
		String html = "<HTML><HEAD><TITLE>" + escape(title) + "</TITLE></HEAD><BODY>\n" + body + "</BODY></HTML>\n";
		writeFile(page, html);
		return html;
	}

	// Selections

	/** The selections resolved into libraries, datasets, catalogs and chosen columns. */
	private static class Selection
	{
		ArrayList libraries = new ArrayList();	// librefs
		ArrayList datasets = new ArrayList();	// [libref, MEMBER, member row ID]
		ArrayList catalogs = new ArrayList();	// [libref, MEMBER, member row ID]
		Hashtable columns = new Hashtable();	// member row ID -> ArrayList of column names
	}

	/**
	 * A libref stands for all the members the server lists for it; a member key for that member;
	 * a column key for that column of its dataset.
	 */
	private Selection resolve(Run run, String[] selList) throws Exception
	{
		Selection sel = new Selection();
		ArrayList keys = new ArrayList();
		for (int i = 0; i < (selList == null ? 0 : selList.length); i++) {
			if (selList[i] != null) {
				keys.add(selList[i]);
			}
		}
		String[] sorted = (String[])keys.toArray(new String[0]);
		Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		run.note("Selections: " + (sorted.length == 0 ? "(none)" : Arrays.asList(sorted).toString()) + ".");
		for (int i = 0; i < sorted.length; i++) {
			String key = sorted[i];
			if (key.indexOf(".*") < 0) {
				addOnce(sel.libraries, key);
				String[][] members = server.getMembers(new String[] { key }, null);
				for (int m = 0; m < (members == null ? 0 : members.length); m++) {
					addKey(sel, members[m][0]);
				}
			}
			else {
				addKey(sel, key);
			}
		}
		for (int i = 0; i < sel.libraries.size(); i++) {
			run.libname((String)sel.libraries.get(i), server.getLibraryPath((String)sel.libraries.get(i)));
		}
		return sel;
	}

	/**
	 * Adds a key LIB.MEMBER.*TYPE or LIB.MEMBER.*DATA.COLUMN.
	 */
	private void addKey(Selection sel, String key)
	{
		int star = key.indexOf(".*");
		int dot = key.indexOf('.');
		String lib = key.substring(0, dot);
		String member = key.substring(dot + 1, star);
		String rest = key.substring(star + 2);
		int dot2 = rest.indexOf('.');
		String type = (dot2 < 0 ? rest : rest.substring(0, dot2));
		String memberID = lib + "." + member + ".*" + type;
		addOnce(sel.libraries, lib);
		if ("DATA".equalsIgnoreCase(type)) {
			addMember(sel.datasets, new String[] { lib, member, memberID });
			if (dot2 >= 0) {
				ArrayList cols = (ArrayList)sel.columns.get(memberID);
				if (cols == null) {
					cols = new ArrayList();
					sel.columns.put(memberID, cols);
				}
				cols.add(rest.substring(dot2 + 1));
			}
		}
		else if ("CATALOG".equalsIgnoreCase(type)) {
			addMember(sel.catalogs, new String[] { lib, member, memberID });
		}
	}

	private void addOnce(ArrayList list, String value)
	{
		if (!list.contains(value)) {
			list.add(value);
		}
	}

	private void addMember(ArrayList list, String[] member)
	{
		for (int i = 0; i < list.size(); i++) {
			if (((String[])list.get(i))[2].equals(member[2])) {
				return;
			}
		}
		list.add(member);
	}

	/**
	 * @return true when no columns were chosen (all count) or the name is one of them
	 */
	private boolean wanted(ArrayList wanted, String name)
	{
		if (wanted == null) {
			return true;
		}
		for (int i = 0; i < wanted.size(); i++) {
			if (((String)wanted.get(i)).equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	// Member files

	/** A dataset read with parso. */
	private static class Dataset
	{
		File file = null;
		SasFileProperties props = null;
		List columns = null;
		Object[][] rows = null;
	}

	/**
	 * Reads the dataset's header and columns, and with withRows its rows too; logs what was read.
	 *
	 * @return the dataset, or null (with an ERROR in the log) when it cannot be read
	 */
	private Dataset readDataset(Run run, String[] ds, boolean withRows) throws Exception
	{
		String name = ds[0] + "." + ds[1];
		File file = server.getMemberFile(ds[0], ds[1] + ".*DATA");
		if (file == null) {
			run.error("File " + name + ".DATA does not exist.");
			return null;
		}
		Dataset data = new Dataset();
		data.file = file;
		InputStream in = new FileInputStream(file);
		try {
			SasFileReaderImpl reader = new SasFileReaderImpl(in);
			data.props = reader.getSasFileProperties();
			data.columns = reader.getColumns();
			if (withRows) {
				data.rows = reader.readAll();
			}
		}
		catch (Exception ex) {
			log.error("Could not read " + file, ex);
			run.error("Could not read " + name + " from " + file + ": " + ex.getMessage());
			return null;
		}
		finally {
			in.close();
		}
		if (withRows) {
			run.note("There were " + data.rows.length + " observations read from the data set " + name + " (" + file + ").");
		}
		else {
			run.note("Read the header of the data set " + name + " (" + file + "): " + data.props.getRowCount()
				+ " observations, " + data.columns.size() + " variables.");
		}
		return data;
	}

	private File catalogFile(Run run, String[] cat) throws Exception
	{
		File file = server.getMemberFile(cat[0], cat[1] + ".*CATALOG");
		if (file == null) {
			run.error("File " + cat[0] + "." + cat[1] + ".CATALOG does not exist.");
		}
		else {
			run.note("Found the catalog " + cat[0] + "." + cat[1] + " (" + file + ", " + file.length() + " bytes).");
		}
		return file;
	}

	// Small helpers

	private String[] findReport(String repID)
	{
		for (int i = 0; i < REPORTS.length; i++) {
			if (REPORTS[i][0].equals(repID)) {
				return REPORTS[i];
			}
		}
		return null;
	}

	/**
	 * @return a PROC SQL step selecting from the dictionary table for the members (and columns)
	 */
	private String sqlSelect(String table, ArrayList members, Hashtable columns, String condition)
	{
		StringBuffer b = new StringBuffer("proc sql;\n\tselect * from " + table + "\n\t\twhere ");
		if (condition != null) {
			b.append(condition + "\n\t\tand ");
		}
		b.append("(");
		for (int i = 0; i < members.size(); i++) {
			String[] m = (String[])members.get(i);
			b.append(i == 0 ? "" : "\n\t\tor ").append("(libname = \"" + m[0] + "\" and memname = \"" + m[1] + "\"");
			ArrayList cols = (columns == null ? null : (ArrayList)columns.get(m[2]));
			if (cols != null) {
				b.append(" and upcase(name) in (");
				for (int c = 0; c < cols.size(); c++) {
					b.append(c == 0 ? "" : ", ").append("\"" + ((String)cols.get(c)).toUpperCase() + "\"");
				}
				b.append(")");
			}
			b.append(")");
		}
		b.append(members.isEmpty() ? "0)" : ")").append(";\nquit;\n");
		return b.toString();
	}

	private boolean isUserFormat(ColumnFormat f)
	{
		if (f == null || f.getName() == null || f.getName().length() == 0) {
			return false;
		}
		return !Arrays.asList(SAS_FORMATS).contains(f.getName().toUpperCase());
	}

	/**
	 * @return the format as SAS writes it, e.g. DATE9. or $20. or 8.2; "" for none
	 */
	private String format(ColumnFormat f)
	{
		if (f == null || (f.getName().length() == 0 && f.getWidth() == 0)) {
			return "";
		}
		return f.getName() + (f.getWidth() > 0 ? "" + f.getWidth() : "") + "." + (f.getPrecision() > 0 ? "" + f.getPrecision() : "");
	}

	private String type(Column col)
	{
		return (col.getType() == String.class ? "char" : "num");
	}

	private String blank(String s)
	{
		return (s == null ? "" : s.trim());
	}

	private String sasDateTime(Date date)
	{
		if (date == null) {
			return "";
		}
		SimpleDateFormat f = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(date).toUpperCase();
	}

	private int compare(Object a, Object b)
	{
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
		}
		return ((Comparable)a).compareTo(b);
	}

	private String value(Object v)
	{
		if (v instanceof Date) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			String s = f.format((Date)v);
			return (s.endsWith(" 00:00:00") ? s.substring(0, 10) : s);
		}
		if (v instanceof Double && ((Double)v).doubleValue() == Math.rint(((Double)v).doubleValue())) {
			return "" + ((Double)v).longValue();
		}
		return String.valueOf(v);
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String readFile(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void writeFile(File file, String text) throws Exception
	{
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * One run: collects its log lines and statements, and writes them into its working folder.
	 */
	private static class Run
	{
		String folder = null;
		StringBuffer logText = new StringBuffer();
		StringBuffer libnames = new StringBuffer();
		StringBuffer statements = new StringBuffer();
		int errors = 0;
		int warnings = 0;

		Run(String folder, String ref)
		{
			this.folder = folder;
			note("Report " + ref + " started " + new Date() + ".");
		}

		void note(String text)
		{
			logText.append("NOTE: " + escape(text) + "\n");
		}

		void warning(String text)
		{
			warnings++;
			logText.append("<font color=green>WARNING: " + escape(text) + "</font>\n");
		}

		void error(String text)
		{
			errors++;
			logText.append("<font color=red>ERROR: " + escape(text) + "</font>\n");
		}

		void libname(String libref, String path)
		{
			libnames.append("libname " + libref + " \"" + path + "\";\n");
		}

		void source(String text)
		{
			statements.append(text);
		}

		/**
		 * Writes the source and the log, whose last comment is the status the client cuts out:
		 * the text after "/* LOG SUMMARY:" and two more characters, up to its last period.
		 */
		void finish() throws Exception
		{
			String status = (errors > 0 ? STATUS_ERROR : (warnings > 0 ? STATUS_WARNING : STATUS_OK));
			writeFile(new File(folder, SOURCE_FILE), libnames.toString() + statements);
			writeFile(new File(folder, LOG_FILE), "<HTML><BODY><PRE>\n" + logText + "\n/* LOG SUMMARY:  " + status
				+ " */\n</PRE></BODY></HTML>\n");
		}
	}
}
