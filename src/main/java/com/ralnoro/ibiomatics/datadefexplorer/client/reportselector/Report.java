package com.ralnoro.ibiomatics.datadefexplorer.client.reportselector;

import com.ralnoro.ibiomatics.datadefexplorer.client.MainModel;
import com.ralnoro.ibiomatics.datadefexplorer.client.MetadataServerClient;
import com.ralnoro.ibiomatics.datadefexplorer.client.ddetable.DDETableModelAdapter;
import com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.Result;
import com.ralnoro.ibiomatics.utils.DateUtils;
import com.ralnoro.ibiomatics.utils.XMLClientUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A report described by one row of the available-reports table, with its run options and a
 * selected flag.
 */
public class Report implements Cloneable {

	ReportOptions options = null;
	boolean isSelected = false;
	MainModel mainModel = null;
	MetadataServerClient serverWrapper = null;
	private String repID = null;
	private String reportName = null; 
	private String reportDescription = null;
	private String reportCodeType = null; 
	private String reportCodeReference = null; 
	private String reportOutputType = null;
	private String reportLogEnabled = null;
	private String reportSourceEnabled = null; 
	private String reportSource = null;
	private String reportSourceType = null;
	private String reportSourceSystem = null;
	private String reportSourceID = null;
	private String reportOutputModelClass = null; 
	private String reportOutputViewerClass = null; 
	private ArrayList metadataSelections = null;
	
	public double lastUsed = 0;
	
	private static final String CLASS_NAME = Report.class.getName();
	private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
	private static final Log log = LogFactory.getLog(CLASS_NAME);	

	/** Constructor. 
	 * @throws Exception */

	public Report(MainModel inMainModel, String reportID) throws Exception {
		log.trace(">> Report constructor reportID = " + reportID);
		mainModel = inMainModel;
		repID = reportID;
		serverWrapper = mainModel.getServerWrapper();

		// Set up report fields that don't change (report ID, name, description, etc)
		initReportFields();  

		// Reset the options, then build them in getReportOptions.
		initReportOptions();
		try {
			// A failure while building options is rethrown, so no Report exists for an ID whose
			// options cannot be built.
			options = getReportOptions(repID);
		}
		catch (Exception ex) {
			throw ex;
		}
		log.trace("<< Report constructor" );
	}
	
	/**
	 * Sets no fields: repID, mainModel and options stay null until the setters are called.
	 */
	public Report(String repID) {
		
	}
	
	public void setOptions(ReportOptions opts) {
		options = opts;
	}
	
	public void setReportID(String rep) {
		repID = rep;
	}
	
	/**
	 * Re-reads the table fields and rebuilds options for the current repID, so call setReportID
	 * first. Option build errors are silently dropped here.
	 */
	public void setMainModel(MainModel inMainModel) {
		mainModel = inMainModel;
		serverWrapper = mainModel.getServerWrapper();

		// Set up report fields that don't change (report ID, name, description, etc)
		initReportFields();  

		// Reset the options, then build them in getReportOptions.
		initReportOptions();
		try {
			options = getReportOptions(repID);
		}
		catch (Exception ex) {
		}
	
	}
	
	protected Object clone() {
		Report returnReport = null;
		try {
			returnReport = (Report) super.clone();
			returnReport.setReportID(this.getReportID());
			returnReport.setMainModel(mainModel);
			// The clone shares the metadataSelections list with the original; only the options are
			// copied.
			returnReport.setOptions((ReportOptions) this.options.clone());
			
			returnReport.isSelected = false;

		} catch (Exception ex) {
			log.error("=== Report.clone error", ex);
		}

		return returnReport;
	}
	
	public void deselect() {
		isSelected = false;
	}
	
	public String getReportID() {
		return repID;
	}
	
	public String getReportName(){
		return reportName;
	}
	
	public String getReportDescription() {
		return reportDescription;
	}
	
	public String getReportCodeType() {
		return reportCodeType;
	}
	
	public String getReportCodeReference() {
		return reportCodeReference;
	}
	
	public String getReportOutputType() {
		return reportOutputType;
	}
	
	public String getReportOutputModelClass() {
		return reportOutputModelClass;
	}
	
	public String getReportOutputViewerClass() {
		return reportOutputViewerClass;
	}
	
	public String getReportLogEnabled() {
		return reportLogEnabled;
	}
	
	public String getReportSourceEnabled() {
		return reportSourceEnabled;
	}
	
	public String getReportSource() {
		return reportSource;
	}
	
	public String getReportSourceType() {
		return reportSourceType;
	}
	
	public String getReportSourceSystem() {
		return reportSourceSystem;
	}
	
	public String getReportSourceID() {
		return reportSourceID;
	}
	
	/**
	 * The argument is only used when options are first built; later calls return the existing
	 * options whatever ID is passed.
	 */
	public ReportOptions getReportOptions(String repID) throws Exception {
		// Build a new set of report options only if doesn't exist.  (Otherwise your
		// options will be trashed if you call this more than once!)
		try 
		{
			if (options == null) {
	
				options = new ReportOptions(mainModel, repID);
	
			} 
		}
		catch (Exception ex) {
			throw ex;
		}

		return options;
	}
	
	public void initReportOptions() {
		options = null;
		
	}
	
	/**
	 * Initializes fields for the report using the corresponding values in the
	 * Available Report Table. 
	 */
	public void initReportFields() {
		log.trace(">> Report initReportFields()");
		try
		{
			
			TableModel availableReports = serverWrapper.getAvailableReports();    
			int numRows = availableReports.getRowCount();
			DDETableModelAdapter ddeTableModel = null;
			boolean isHidingOfRowIDTurnedOn = false;
			// Column 0 is read as the report ID below, so ROWID hiding is turned off while
			// scanning and restored afterwards.
			if (availableReports instanceof DDETableModelAdapter) {

				ddeTableModel = (DDETableModelAdapter) availableReports;

				// The ROWID may be hidden, so save current state
				isHidingOfRowIDTurnedOn = ddeTableModel.isRowIDHidden();
				// Make the ROWID visible
				ddeTableModel.setIsRowIDHidden(false);
			}
			// A missing column throws; the catch then skips the restore of the ROWID hiding state.
			for (int curRow = 0; curRow < numRows; curRow++ )
			{
				// Find the row holding this report's ID.
				if (repID.equals(availableReports.getValueAt(curRow, 0)))
				{
					// Populate fields with data from availableReports
					reportName = (String) availableReports.getValueAt(curRow, 1); 
					reportDescription = (String) availableReports.getValueAt(curRow, 2);
					reportCodeType = (String) availableReports.getValueAt(curRow, 3); 
					reportCodeReference = (String) availableReports.getValueAt(curRow, 4); 
					reportOutputType = (String) availableReports.getValueAt(curRow, 5);
					reportLogEnabled = (String) availableReports.getValueAt(curRow, 6);
					reportSourceEnabled = (String) availableReports.getValueAt(curRow, 7); 
					reportSource = (String) availableReports.getValueAt(curRow, 8);
					reportSourceType = (String) availableReports.getValueAt(curRow, 9);
					reportSourceSystem = (String) availableReports.getValueAt(curRow, 10);
					reportSourceID = (String) availableReports.getValueAt(curRow, 11);
					reportOutputModelClass = (String) availableReports.getValueAt(curRow, 12);
					reportOutputViewerClass = (String) availableReports.getValueAt(curRow, 13);
					break;
				}
			}
			if (ddeTableModel != null) {
				// Restore the ROWID to the original state
				ddeTableModel.setIsRowIDHidden(isHidingOfRowIDTurnedOn);
     		}
			log.trace("<< Report initReportFields()");
		}	
		catch (Exception ex) {
			// Errors are ignored; the fields keep their previous values.
		}	
	}
	
	
	boolean isSelected() {
		return isSelected;
	}
	
	public Result runReport(ArrayList selections) throws Exception  {
		log.trace(">> Report runReport()");
		
		Result result = null;
		// The time is stored as epoch milliseconds in a double.
		lastUsed = new java.util.Date().getTime();
		try {
			
			//keep a copy of the given selections, 
			//then pass a clone of this report object to the run report wrapper method
			setMetadataSelections((ArrayList)selections.clone());

			// A null selections argument throws NullPointerException before the server is called.
			result = serverWrapper.runReport((Report)this.clone(), getMetadataSelections(),getReportOptions((this.getReportID())));
			
			//fill in the result's title, ID and status
			if (result != null) {
				
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						String xmlDate = formatter.format(new Date());
						DateUtils dateUtils = new DateUtils ();
						// This overwrites the formatted date just above; only the XMLClientUtils
						// value goes into the title and ID.
						xmlDate = XMLClientUtils.convertToString(new Date());
						String dateString = dateUtils.convertToLongString(xmlDate);
						result.setTitle(getReportID() + " (" + dateString + ")");  //the title uses the report ID
				
				
						result.setID(getReportID() + " (" + dateString +")");
						result.setReport(this);
						
						// A null log-enabled field throws here, and the catch marks the result as
						// having errors.
						if (getReportLogEnabled().equalsIgnoreCase("Y")) { //Yes we want to do a log check!
							//Display the status in the Result Browser:
							String newLog = serverWrapper.getSASLogAsString(result.getWorkingFolder());
							//take the text after the last log summary marker, up to its last period
							int logSumIndex = newLog.lastIndexOf("/* LOG SUMMARY:");
							// A log without the marker leaves the status unset (shown as unknown).
							if (logSumIndex >= 0) {
								String logSum = newLog.substring(logSumIndex + 17,newLog.length());
								// Keeps text up to and including the last period; with no period the
								// status becomes empty.
								logSum=logSum.substring(0,logSum.lastIndexOf(".")+1);
								result.setResultStatus(logSum);
							}
							
						} else {
							result.setResultStatus("No errors or warnings found.");
						}
						
				}
			} catch (IOException ioex) {
				log.error(">> Exception caught in getSASLog", ioex);
				throw ioex;
			}
			catch (Exception ex) {
	
				if (result != null) {
					result.setResultStatus("One or more errors were reported.");
				}
				log.error(">> Exception caught in getSASLog", ex);
				throw ex;
			}
		log.trace("<< Report runReport()");
		
		return result;
	}

	public MetadataServerClient getServerWrapper() {
		return serverWrapper;
	}
	
	public void select() {
		isSelected = true;
	}
	
	public void toggleSelection() {
		if (!isSelected) {
			isSelected = true;
		}
		else 
			isSelected =false;
	}

	/**
	 * @return the metadataSelections
	 */
	public ArrayList getMetadataSelections() {
		// Lazily creates the three empty sets, so callers never receive null.
		if (metadataSelections == null) {
			setMetadataSelections(null);
		}
		return metadataSelections;
	}

	/**
	 * @param inSelections the metadataSelections to set; null sets three empty sets
	 */
	public void setMetadataSelections(ArrayList inSelections) {
		if (inSelections == null) {
			inSelections = new ArrayList();
			HashSet libs = new HashSet();
			HashSet mems = new HashSet();
			HashSet conts = new HashSet();
			// The order of the sets is fixed: libraries first, then members, then the third set.
			inSelections.add(libs);
			inSelections.add(mems);
			inSelections.add(conts);
		}
		this.metadataSelections = inSelections;
	}
	
}
