package com.ralnoro.ibiomatics.datadefexplorer.client.reportselector;

import com.ralnoro.ibiomatics.datadefexplorer.client.MainModel;
import com.ralnoro.ibiomatics.datadefexplorer.client.MetadataServerClient;
import com.ralnoro.ibiomatics.datadefexplorer.client.ddetable.DDETableModelAdapter;

import java.util.Hashtable;

import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cache of Report objects keyed by report ID, pre-filled from the available-reports table when
 * constructed.
 */
public class MasterReportList {
	
	private Hashtable masterReportList = new Hashtable();
	private TableModel availableReports = null;
	private MainModel mainModel = null;
	private MetadataServerClient serverWrapper = null;

	private static Log log = LogFactory.getLog(MasterReportList.class.getName());

	/** Name for the Report ID Column. */
	public static final String REPORT_ID_COLUMN_NAME = "ROWID";

	public MasterReportList(MainModel newMainModel, TableModel availReports) {
		log.trace("===> MasterReportList constructor");
		mainModel = newMainModel;
		serverWrapper = mainModel.getServerWrapper();
		
		availableReports = availReports;
		// Runs after mainModel is set, because each Report built during loading reads the server
		// wrapper from mainModel.
		loadInitialLists(availableReports);
		log.trace("<=== MasterReportList constructor");
	}
	
	/**
	 * Adds the report under the given ID unless that ID is already present.
	 */
	public void addReport(Report report, String repID) {		

		log.debug("addReport:  " + repID);
		
		// The first report stored under an ID wins; later adds with the same ID are ignored. Use
		// updateReport to replace one.
		if (!masterReportList.containsKey(repID))
			masterReportList.put(repID, report);
		else
			log.debug("=== addReport: masterReportList already contains this report: " + repID);

	}
	
	/**
	 * Gets the repID corresponding to the specified row in the JTable
	 * holding the current list of available reports.
	 * @param inRowNum Specifies which row in the JTable that contains
	 *    the row ID you want to get.
	 * @return String The repID in the row you want.
	 */
	public String getRepID(int inRowNum) {
		
		String repID = "";
		
		// With any other TableModel the empty string is returned, and getReport on it finds
		// nothing unless a report was stored under "".
		if (availableReports instanceof DDETableModelAdapter) {
			
			DDETableModelAdapter ddeTableModel = (DDETableModelAdapter) availableReports;
			repID = ddeTableModel.getRowIDForRowIndex(inRowNum);		
	    }	
		
		log.debug("=== getRepID:  " + repID + "  (rownum = " + inRowNum + ")" );		
		return repID;		
	}
	
	/**
	 * Returns the report stored under the given ID, or null if there is none.
	 */
	public Report getReport(String repID) {
		
		Report curReport = null;
		
		log.debug("********** masterReportList=" + masterReportList);
		log.debug("********** repID=" + repID);
		
		if (masterReportList.containsKey(repID)) {
			curReport = (Report) masterReportList.get(repID);
			
			// Hashtable never holds null values, so this branch is not reached through put; it
			// only guards the lookup.
			if (curReport == null) 
				log.debug("getReport: Valid ID, but no cached report found with this ID: " + repID);
		
		} else 
			log.debug("getReport: Hashtable contains no report found with this ID: " + repID);
            
		log.debug("getReport: Current Report: " + curReport);
		return curReport;
		
	}
	
	/**
	 * Returns the live table, not a copy; changes made by callers affect this list.
	 */
	public Hashtable getMasterReportList() {
		return masterReportList;
	}
	
	public boolean isSelected(String repID) {
		boolean isSelected = false;
		Report report = getReport(repID);
		if (report != null) isSelected = report.isSelected();
		
		return isSelected;
	}
	
	
	/**
	 * Gets the list of distinct reports from the first column of the 
	 * table model, and pre-loads the masterReportList with 
	 * a report object for each of them.
	 */
	public void loadInitialLists(TableModel availableReports) {
		int numberOfReports = availableReports.getRowCount();
		log.debug("=== loadInitialLists numberOfReports= " + numberOfReports);


		try {
			for (int curRow = 0; curRow < numberOfReports; curRow++) {
				String repID = null;
				int rowIDColumnIndex = 0;		// The report ID is held in the first column.
				// A non-String value in the first column throws ClassCastException, which ends the
				// whole load in the catch below.
				repID = (String) availableReports.getValueAt(curRow, rowIDColumnIndex);
				// Empty IDs are treated as missing so they are logged rather than stored.
				if ("".equals(repID)){
					repID = null;
				}
				
				log.debug("loadInitialLists repID= " + repID);

				if ( repID == null) {
					// This should never happen.
					log.error("loadInitialLists We have a problem:  Null Report ID!");
				}
				else {
					// Replaces any report already stored under the same ID, unlike addReport. A
					// Report constructor failure stops loading at this row; earlier rows stay
					// loaded.
					masterReportList.put(repID, new Report(mainModel, repID));
				}
			}
		} catch (Exception ex)
		{
			log.error("loadInitialLists to-be-thrown exception", ex);
		}
	}
	
	/**
	 * Adds the report if its ID is not yet in the master report list,
	 * or replaces the stored report if that one has no report ID.
	 * @param repID
	 */
	public void updateReport(Report report, String repID) {		
		log.debug("updateReport:  " + repID);
		
		
		if (!masterReportList.containsKey(repID))
			addReport(report, repID);
		else {
			Report currentReport = (Report) masterReportList.get(repID);
			// A stored report built with the empty constructor has a null ID and counts as a
			// placeholder that may be overwritten.
			if (currentReport.getReportID() == null) {
				log.debug("updateReport: updating masterReportList to add: " + repID);
				masterReportList.put(repID, report);
			}
			else
				log.debug("updateReport: masterReportList already contains this report: " + repID);
		
		}
	}
		
	
}
