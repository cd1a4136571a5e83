package com.ralnoro.ibiomatics.datadefexplorer.server;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.util.Hashtable;

/** SKELETON: the report side of the metadata server stand-in. */
public class LocalReports
{
	public LocalReports(LocalMetadataServer server) { }

	public String[][] getAvailableReports() throws Exception { return null; }
	public String[] getAvailableReportsColumnHeaders() throws Exception { return null; }
	public String[][] getAvailableReportsShortList() throws Exception { return null; }
	public String[] getAvailableReportsColumnHeadersShortList() throws Exception { return null; }
	public String[][] getReportOptions(String repID) throws Exception { return null; }
	public String[] getTableModelHeaders() throws Exception { return null; }
	public String[][] runReport(Hashtable props, String[] selList) throws Exception { return null; }
	public String runHTMLReport(Hashtable props, String[] selList) throws Exception { return null; }
	public String getSourceCode(String workingFolder) throws Exception { return null; }
	public String getSASLogAsString(String workingFolder) throws Exception { return null; }
	public String compareMetadata(String[] selList) throws Exception { return null; }
	public String startBundle() throws Exception { return null; }
	public String startBundle(FileInfo file) throws Exception { return null; }
	public String getWorkingFolder(String bundleID) throws Exception { return null; }
	public Hashtable[] getBundleManifest(String bundleID) throws Exception { return null; }
	public String getBundleLocation(String bundleID) throws Exception { return null; }
	public void stopBundle(String bundleID) throws Exception { }
	public String getServerFileAsString(String url) throws Exception { return null; }
}
