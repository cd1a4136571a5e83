package com.ralnoro.ibiomatics.datadefexplorer.server;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.util.Hashtable;

/** SKELETON: stand-in for the metadata server. */
public class LocalMetadataServer implements MetadataServerInterface
{
	private LocalReports reports = new LocalReports(this);

	public LocalMetadataServer(Hashtable arguments) throws Exception { }

	public String[][] getActionSettings(String action) throws Exception { return null; }
	public String[][] getSupportedFileTypes() throws Exception { return null; }
	public String[][] getRegistryFileInfo() throws Exception { return null; }
	public String[][] getFileTypeActions(String ddeFileMnemonic) throws Exception { return null; }
	public String getCategoryFromFileType(String fileType) throws Exception { return null; }
	public String[][] getGenericReportOptions() throws Exception { return null; }
	public String[][] getRegistryUserOptions(String userID, String path) throws Exception { return null; }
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
	public String[][] getLibraries(String[] selList) throws Exception { return null; }
	public String[] getCurrentLibrariesColumnHeaders() throws Exception { return null; }
	public String[][] getMembers(String[] selList, String filter) throws Exception { return null; }
	public String[] getCurrentMembersColumnHeaders() throws Exception { return null; }
	public String[][] getContents(String[] selList, String filter) throws Exception { return null; }
	public String[] getCurrentContentsColumnHeaders() throws Exception { return null; }
	public String getLibraryPath(String libref) throws Exception { return null; }
	public char getOSFileSeparator() throws Exception { return '/'; }
	public String createNewTempLib() throws Exception { return null; }
	public String allocateNewTempLib(String prefix) throws Exception { return null; }
	public void removeTempLib(String libref) throws Exception { }
	public String allocateLibrary(String path) throws Exception { return null; }
	public String[] getFmtSearch() throws Exception { return null; }
	public String setFmtSearch(String[] catalogs) throws Exception { return null; }
	public String[][] getAllocatedFormatCatalogs(String[] librefs) throws Exception { return null; }
	public String getSASFormatRanges(String[] selList) throws Exception { return null; }
	public boolean attemptCatalogConversion(String catalogPath) throws Exception { return false; }
	public String startBundle() throws Exception { return reports.startBundle(); }
	public String startBundle(FileInfo file) throws Exception { return reports.startBundle(file); }
	public String getWorkingFolder(String bundleID) throws Exception { return reports.getWorkingFolder(bundleID); }
	public Hashtable[] getBundleManifest(String bundleID) throws Exception { return reports.getBundleManifest(bundleID); }
	public String getBundleLocation(String bundleID) throws Exception { return reports.getBundleLocation(bundleID); }
	public void stopBundle(String bundleID) throws Exception { reports.stopBundle(bundleID); }
	public String getServerFileAsString(String url) throws Exception { return reports.getServerFileAsString(url); }
	public String getSessionEncoding() throws Exception { return null; }
}
