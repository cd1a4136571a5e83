package com.ralnoro.ibiomatics.datadefexplorer.server;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.util.Hashtable;

/**
 * The calls the Data Definition Explorer client makes on its metadata server. The application
 * factory creates the server named by the connectionClass argument, and MetadataServerClient
 * talks to it through this interface only.
 */
public interface MetadataServerInterface
{
	// Registry: file types, actions and options

	/** Rows of [key, value] for the action, keys EXECUTABLE, REFRESHSELECTOR, APPLICATIONMODE. */
	public String[][] getActionSettings(String action) throws Exception;

	/** Rows of [description, mnemonic]; the mnemonic "**SAS**" stands for getRegistryFileInfo. */
	public String[][] getSupportedFileTypes() throws Exception;

	/** Rows of [extension, description] of the SAS file types. */
	public String[][] getRegistryFileInfo() throws Exception;

	/** Rows of [action type, action name, default Y/N] offered for a file mnemonic. */
	public String[][] getFileTypeActions(String ddeFileMnemonic) throws Exception;

	/** The member category (DATA, CATALOG, ...) of a file type. */
	public String getCategoryFromFileType(String fileType) throws Exception;

	/** Rows of [option name, value], for example REPORTFONT. */
	public String[][] getGenericReportOptions() throws Exception;

	/** Rows of [option name, value] for the user under the registry path. */
	public String[][] getRegistryUserOptions(String userID, String path) throws Exception;

	// Reports

	public String[][] getAvailableReports() throws Exception;

	/**
	 * Like every call here, this can throw, and a failing server reaches the caller as an
	 * Exception.
	 */
	public String[] getAvailableReportsColumnHeaders() throws Exception;

	public String[][] getAvailableReportsShortList() throws Exception;

	public String[] getAvailableReportsColumnHeadersShortList() throws Exception;

	public String[][] getReportOptions(String repID) throws Exception;

	public String[] getTableModelHeaders() throws Exception;

	public String[][] runReport(Hashtable props, String[] selList) throws Exception;

	/** Runs an HTML report; returns the HTML of its page, whose links name further pages for getServerFileAsString, or null when it could not run. */
	public String runHTMLReport(Hashtable props, String[] selList) throws Exception;

	public String getSourceCode(String workingFolder) throws Exception;

	public String getSASLogAsString(String workingFolder) throws Exception;

	public String compareMetadata(String[] selList) throws Exception;

	// Libraries, members and contents

	public String[][] getLibraries(String[] selList) throws Exception;

	public String[] getCurrentLibrariesColumnHeaders() throws Exception;

	public String[][] getMembers(String[] selList, String filter) throws Exception;

	public String[] getCurrentMembersColumnHeaders() throws Exception;

	public String[][] getContents(String[] selList, String filter) throws Exception;

	public String[] getCurrentContentsColumnHeaders() throws Exception;

	/**
	 * A path on the server's file system, not necessarily one the client can open.
	 */
	public String getLibraryPath(String libref) throws Exception;

	/**
	 * The server's separator, which can differ from File.separatorChar on the client.
	 */
	public char getOSFileSeparator() throws Exception;

	/** Creates a new empty folder and returns its path. */
	public String createNewTempLib() throws Exception;

	/** Creates a new folder, allocates it as prefix plus a number and returns the libref. */
	public String allocateNewTempLib(String prefix) throws Exception;

	public void removeTempLib(String libref) throws Exception;

	/** Allocates a library on the path and returns its libref. */
	public String allocateLibrary(String path) throws Exception;

	// Formats

	public String[] getFmtSearch() throws Exception;

	/**
	 * Catalog names such as _DDE_.FORMATS, in search order; an empty array clears the path.
	 */
	public String setFmtSearch(String[] catalogs) throws Exception;

	public String[][] getAllocatedFormatCatalogs(String[] librefs) throws Exception;

	public String getSASFormatRanges(String[] selList) throws Exception;

	public boolean attemptCatalogConversion(String catalogPath) throws Exception;

	// Bundles and files

	public String startBundle() throws Exception;

	public String startBundle(FileInfo file) throws Exception;

	public String getWorkingFolder(String bundleID) throws Exception;

	public Hashtable[] getBundleManifest(String bundleID) throws Exception;

	public String getBundleLocation(String bundleID) throws Exception;

	public void stopBundle(String bundleID) throws Exception;

	/**
	 * The url is a link taken from a page returned by runHTMLReport.
	 */
	public String getServerFileAsString(String url) throws Exception;

	/**
	 * The server session's encoding, which can differ from the client's default charset.
	 */
	public String getSessionEncoding() throws Exception;
}
