/*
 * Runs a user's chosen set of reports against the current metadata selection, puts their results
 * into the MainModel's ResultsModel and returns a status message. The constructor fetches the
 * table of available reports from the server wrapper and wraps it in a MasterReportList, which
 * runReports uses to turn each selected key into a Report. Callers supply the selected keys
 * through setSelectionSet and then call runReports. That method first authenticates and fetches
 * source files for reports that need them, then runs each remaining report. Change listeners are
 * kept in an EventListenerList, which stores them as alternating class and listener entries.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client.reportselector;

import com.ralnoro.ibiomatics.datadefexplorer.client.MainModel;
import com.ralnoro.ibiomatics.datadefexplorer.client.ReturnStatusMessage;
import com.ralnoro.ibiomatics.datadefexplorer.client.metadataselector.MetadataSelectorModel;
import com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.Result;
import com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.ResultsModel;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportsModel {
   /**
    * Public and replaced on every getAvailableReports call. The ROWID lookups below read it
    * directly, so they need it to be non-null.
    */
   public TableModel availableReports = null;

   private MainModel mainModel = null;
   private MasterReportList masterReportList = null;
   /**
    * Holds the keys of the selected reports. runReports casts each key to String and removes the
    * keys whose source could not be authenticated.
    */
   private HashSet reportSelectionSet = null;

   protected EventListenerList changeListeners = new EventListenerList();
   /**
    * Created on first use by fireStateChanged and then reused for every later notification.
    */
   protected ChangeEvent changeEvent = null;

   private static final String CLASS_NAME = ReportsModel.class.getName();
   /**
    * The simple class name after the last dot, plus a dot, which gives "ReportsModel.".
    */
   private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
   private static final Log log = LogFactory.getLog(CLASS_NAME);

   // ************************************************************
   // *              Constructor
   // ************************************************************
   public ReportsModel(MainModel newMainModel) {
      log.trace(">> Constructing ReportsModel");
      log.debug("             log=" + ReportsModel.class.getName());
      this.mainModel = newMainModel;
      // Must run before the MasterReportList is built, because that list is built from
      // availableReports. If the fetch fails, the field stays null and that null is what gets
      // passed.
      getAvailableReports();
      log.trace("ReportsModel call to MasterReportList");
      this.masterReportList = new MasterReportList(this.mainModel, this.availableReports);
      log.trace("MasterReportList=" + this.masterReportList);
      // Starts empty, so calling runReports before setSelectionSet runs nothing and returns "No
      // reports were executed.".
      this.reportSelectionSet = new HashSet();
      ArrayList selections = new ArrayList();
      selections.add(this.reportSelectionSet);
      log.trace("<< Constructing ReportsModel");
   }

   // ************************************************************
   // *               getAvailableReports
   // ************************************************************
   public TableModel getAvailableReports() {
      try {
         // On any exception the stack trace is printed and the previous table is kept, which is
         // null on the first call.
         this.availableReports = this.mainModel.getServerWrapper().getAvailableReports();
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
      return this.availableReports;
   }

   public MainModel getMainModel() {
      return this.mainModel;
   }

   // ************************************************************
   // *           getMasterReportList
   // ************************************************************
   public MasterReportList getMasterReportList() {
      return this.masterReportList;
   }

   // ************************************************************
   // *              runReports
   // ************************************************************
   public ReturnStatusMessage runReports(Frame inFrame) throws Exception {
      ReturnStatusMessage returnStatus = new ReturnStatusMessage();
      log.trace(">>>> ReportsModel.runReports()");
      log.trace(">>>>       inFrame=" + inFrame);
      log.trace(">>>>       reportSelectionSet=" + this.reportSelectionSet);
      ResultsModel resultsModel = this.mainModel.getResultsModel();
      MetadataSelectorModel metadataSelectorModel = this.mainModel.getSelectionModel();
      // This one selection list is passed unchanged to every report's runReport.
      ArrayList selModel = metadataSelectorModel.getSelectionList();

      ArrayList reportsDidRun = new ArrayList();
      ArrayList reportsCouldNotRun = new ArrayList();

      Report curReport = null;
      String reportKey = null;

      // Iterates the stored set itself. Removals made in the first pass therefore also change
      // whatever set the caller gave to setSelectionSet.
      Iterator selIterator = this.reportSelectionSet.iterator();
      log.info("reportSelectionSet=" + this.reportSelectionSet);

      Object obj;
      Result result;
      FileInfo fInfo = null;
      // The source file fetched for each report, by report key, deleted after that report runs.
      HashMap sourceFiles = new HashMap();
      SelectorController selectorController = this.mainModel.getServerWrapper().getSelectorController();
      // ---------------------------------------------------------------------------------------------
      // We run through the selected reports twice.
      // The first time is to test for code that requires authentication.
      // The second time is to run them after the authentication has occurred.
      // ---------------------------------------------------------------------------------------------
      while (selIterator.hasNext()) {
         obj = selIterator.next();
         log.debug("obj=" + obj + " class=" + obj.getClass());
         // Each selection key must be a String, or this cast throws ClassCastException and aborts
         // the whole run.
         reportKey = (String)obj;
         log.info("SelModel=" + selModel + "    ReportsModel.runReports(): reportKey=" + reportKey);
         curReport = this.masterReportList.getReport(reportKey);
         log.debug("---------------------------");
         log.debug("curReport=" + curReport);
         log.debug("selModel=" + selModel);
         log.debug("---------------------------");

         // -------------------------------------------------------------------------------------------
         // If the report has a source, fetch its source file.
         // -------------------------------------------------------------------------------------------
         String reportSource = curReport.getReportSource();
         if (reportSource != null && reportSource.length() > 0) {
            String reportSourceType = curReport.getReportSourceType();
            String reportSourceSystem = curReport.getReportSourceSystem();
            String reportSourceID = curReport.getReportSourceID();
            log.debug("reportSource=" + reportSource);
            log.debug("reportSourceType=" + reportSourceType);
            log.debug("reportSourceSystem=" + reportSourceSystem);
            log.debug("reportSourceID=" + reportSourceID);
            // * Check if we need to authenticate to the source
            if (reportSource.equalsIgnoreCase("DOMAIN")) {
               try {
                  fInfo = new FileInfo();
                  fInfo.setSource(reportSource);
                  fInfo.setName(reportSourceID);
                  fInfo.setSystem(reportSourceSystem);
                  fInfo.setItemType(reportSourceType);

                  // * Authenticate to the domain
                  log.debug("before calling authenticateToDomain() finfo=" + fInfo);
                  boolean authenticated = selectorController.authenticateToDomain(fInfo, inFrame, true);
                  if (authenticated) {
                     log.info("MetadataServerClient: runReport: Successful authenticateToDomain");
                     // * Get the source file
                     selectorController.getFileAsType(fInfo, null, null);
                     // Recorded under the report's key so the second pass can delete exactly this
                     // cached file after that report runs.
                     sourceFiles.put(reportKey, fInfo);
                  }
                  else {
                     // Failures are always added as a pair, report name then message. The status
                     // loop at the end reads two entries per step and depends on this pairing.
                     reportsCouldNotRun.add(curReport.getReportName());
                     reportsCouldNotRun.add("Could not access the source code.");
                     // skip this report in the second pass
                     selIterator.remove();
                  }
               }
               catch (Exception ex) {
                  ex.printStackTrace();
                  reportsCouldNotRun.add(curReport.getReportName());
                  reportsCouldNotRun.add("Was unable to authenticate the source code.  " + ex.getMessage());
                  // skip this report in the second pass
                  selIterator.remove();
               }
            }
         }
      }

      // A fresh iterator over the pruned set, so the second pass sees only keys that survived the
      // first pass.
      selIterator = this.reportSelectionSet.iterator();
      // ---------------------------------------------------------------------------------------------
      // At this point, source code has been authenticated for all selected reports if
      // necessary, and this is now running for all selected reports.
      // ---------------------------------------------------------------------------------------------
      while (selIterator.hasNext()) {
         // Nothing in the second pass assigns a value here. A null result therefore always gets
         // the default hint below.
         String errorMessage = "";
         obj = selIterator.next();
         log.debug("obj=" + obj + " class=" + obj.getClass());
         reportKey = (String)obj;
         log.debug("SelModel=" + selModel + "    ReportsModel.runReports(): reportKey=" + reportKey);
         curReport = this.masterReportList.getReport(reportKey);
         log.debug("---------------------------");
         log.debug("curReport=" + curReport);
         log.debug("selModel=" + selModel);
         log.debug("---------------------------");

         result = null;
         try {
            result = curReport.runReport(selModel);
            // Only this report's own fetched source is deleted, after its successful run.
            fInfo = (FileInfo)sourceFiles.get(reportKey);
            if (fInfo != null) {
               selectorController.deleteFileInCache(fInfo);
            }
         }
         catch (Exception ex) {
            log.error("Could not run the report.", ex);
            // A thrown exception is treated the same as a null result. The source file is not
            // deleted in this case, because the delete call is skipped.
            result = null;
         }
         // ------------------------------------------------------------------------------------
         // A null result indicates that no results were generated.
         // In this case, add an empty result instead.
         // ------------------------------------------------------------------------------------
         if (result == null) {
            result = new Result();
            reportsCouldNotRun.add(curReport.getReportName());
            if (errorMessage.equals("")) {
               errorMessage = "This error may have occurred if your selections do not match those required by the report.";
            }
            reportsCouldNotRun.add(errorMessage);
         }

         else {
            reportsDidRun.add(curReport.getReportName() + " -- " + result.getResultStatus());
         }
         // Every report that reaches the second pass adds one result, either real or empty. Those
         // results may still be discarded by clearResults below.
         resultsModel.addResult(result);

      } // end reportKey while loop

      // A failure from either pass marks the whole run as failed. It also clears every result
      // added above, including those from reports that did run.
      if (reportsCouldNotRun.isEmpty() == false) {
         this.clearResults();
         returnStatus.setIsOK(false);
         // entries come in pairs: report name, then error message
         Iterator iter = reportsCouldNotRun.iterator();
         while (iter.hasNext()) {
            // Each step reads one pair. For example, failures for reports A and B give
            // setShortMessage calls with "A was not executed." and then "B was not executed.", and
            // addLongMessage calls with each error text in the same order.
            returnStatus.setShortMessage((String)iter.next() + " was not executed.");
            returnStatus.addLongMessage((String)iter.next());
         }
      }
      else if (reportsDidRun.isEmpty() == false) {
         returnStatus.setIsOK(true);
         returnStatus.setShortMessage("All reports were executed.");
      }
      else {
         // Reached only when the selection set was empty from the start. Any key removed in the
         // first pass would have added a failure pair instead.
         this.clearResults();
         returnStatus.setIsOK(false);
         returnStatus.setShortMessage("No reports were executed.");
      }

      // Listeners of the results model are notified once, after the results have been added or
      // cleared, in every branch.
      resultsModel.fireStateChanged();

      log.info("returnStatus=" + returnStatus);
      log.debug("<<<< ReportsModel.runReports()");
      return returnStatus;
   }

   public void setSelectionSet(HashSet inSet) {
      log.debug("*******************************************");
      log.debug("this.reportSelectionSet=" + this.reportSelectionSet);
      log.debug("inSet=" + inSet);
      log.debug("*******************************************");
      // Stores the given set itself, not a copy, so runReports later removes keys from the
      // caller's set.
      this.reportSelectionSet = inSet;
   }

   public HashSet getSelectionSet() {
      log.trace("ReportsModel.getSelectionSet()");
      return this.reportSelectionSet;
   }

   /** Add a listener to the list that's notified each time a change to the data model occurs. */
   public void addChangeListener(ChangeListener listener) {
      this.changeListeners.add(ChangeListener.class, listener);
      // A new listener gets an immediate stateChanged call with a fresh event, before any change
      // has happened.
      listener.stateChanged(new ChangeEvent(this));
   }

   /** Remove a listener from the list that's notified each time a change to the data model occurs. */
   public void removeChangeListener(ChangeListener listener) {
      this.changeListeners.remove(ChangeListener.class, listener);
   }
   
   private void fireStateChanged() {
      Object[] listeners = this.changeListeners.getListenerList();
      // getListenerList holds alternating class and listener entries. Starting at the last pair
      // and stepping back by two notifies the listeners in reverse order of registration.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == ChangeListener.class) {
            if (this.changeEvent == null) {
               this.changeEvent = new ChangeEvent(this);
            }
            ChangeListener listener = (ChangeListener)listeners[i + 1];
            log.debug("changeEvent=" + changeEvent);
            listener.stateChanged(this.changeEvent);
         }
      }
   }

   // *******************************************************************
   // *              * OBSOLETE *                                       *
   // *******************************************************************
   // ************************************************************
   // *               getRowIndex
   // * Find the row index for a rowID value
   // ************************************************************
   public int getRowIndex_OBSOLETE(String inRowIDValue) {
      // Returns -2 when the table has no ROWID column, -1 when no row matches, and otherwise the
      // index of the first matching row.
      int rowIDColumnIndex = this.getRowIDColumnIndex();
      if (rowIDColumnIndex < 0) {
         // * The table doesn't have a rowID in it.
         return -2;
      }
      int i = 0;
      int maxRows = this.availableReports.getRowCount();
      boolean found = false;
      while (i < maxRows && !found) {
         // Objects.equals means a null row id matches a cell whose value is null.
         if (Objects.equals(this.availableReports.getValueAt(i, rowIDColumnIndex), inRowIDValue)) {
            found = true;
            // continue goes back to the loop test, which now fails because found is true, so i is
            // never incremented past the match. For example, a match in row 3 returns 3.
            continue;
         }
         i++;
      }
      if (found) {
         return i;
      }
      return -1;
   }

   // ************************************************************
   // *               getRowIDColumnIndex
   // ************************************************************
   public int getRowIDColumnIndex() {
      int i = 0;
      int max = this.availableReports.getColumnCount();
      boolean found = false;
      while (i < max && !found) {
         // Only an exact, case-sensitive "ROWID" column name counts, and the first such column
         // wins. The search returns -1 when there is none.
         if ("ROWID".equals(this.availableReports.getColumnName(i))) {
            found = true;
            continue;
         }
         i++;
      }
      if (found) {
         return i;
      }
      return -1;
   }

   // ************************************************************
   // *           clearResults
   // ************************************************************
   public void clearResults() {
      ResultsModel resultsModel = this.mainModel.getResultsModel();
      resultsModel.removeAllResults();
      // Leaves one empty Result in the results model rather than an empty list.
      Result result = new Result();
      resultsModel.addResult(result);
   }
}
