/*
 * Shows one report result as a title bar with a status icon above five tabs: Summary, Results,
 * Inputs, Log and Source. The constructor builds every component through doInit, and then this
 * panel listens for changes on the Result. Each change event runs stateChanged, which reads the
 * server wrapper and refreshes the title and all five tabs from the Result. The Results tab holds
 * a viewer and model that are created by reflection from class names the report supplies. Print
 * and save both act on the selected tab's index, so they depend on the tab order set in doInit.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer;

import com.ralnoro.ibiomatics.datadefexplorer.client.MetadataServerClient;
import com.ralnoro.ibiomatics.datadefexplorer.client.PrintHTML;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Only the ChangeListener side does any work; actionPerformed has an empty body, so action events
 * sent here change nothing.
 */
public class ResultPanel 
	extends    javax.swing.JPanel 
	implements java.awt.event.ActionListener,
               javax.swing.event.ChangeListener
{
	/**
	 * Holds the fully qualified class name; it names the logger and makes up the sourceApplication
	 * tag used in the save dialog.
	 */
	private static final String CLASS_NAME; 
	private static final String MAIN_RESOURCE_TAG;
	static {
		// Set in a static block because MAIN_RESOURCE_TAG is derived from it and both are final.
		CLASS_NAME = ResultPanel.class.getName();
		// This keeps the simple class name plus a dot, e.g.
		// "ResultPanel.". Every resource key below is built by appending a file name to this
		// prefix.
		MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
    }

	/**
	 * Shared by every instance; debug output from it also decides whether the save temporary file
	 * is deleted.
	 */
	private static final Log log = LogFactory.getLog( CLASS_NAME );
	
    /**
     * Each text tab uses a trio of fields: an editor pane showing HTML, the scroll pane that
     * becomes the tab, and the last HTML string loaded into it.
     */
    public javax.swing.JEditorPane inputPanel = null;
    public javax.swing.JScrollPane inputScroller = null;
    public java.lang.String inputHTML = null;
    
    public javax.swing.JEditorPane logPanel = null;
    public javax.swing.JScrollPane logScroller = null;
    public java.lang.String logHTML = null;
    
    /**
     * The Result being shown. The constructor and setResult never leave it null, because both
     * replace null with an empty Result.
     */
    public com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.Result result = null;
    
    /**
     * A new model and viewer are created on every results refresh; printing and saving the Results
     * tab read the viewer stored here.
     */
    public com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.AbstractResultOutputModel resultOutputModel = null;
    public javax.swing.JPanel resultOutputPanel = null;
    public com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.AbstractResultOutputViewer resultOutputViewer = null;
    
    public javax.swing.JEditorPane summaryPanel = null;    
    public javax.swing.JScrollPane summaryScroller = null;
    public java.lang.String summaryHTML = null;
    
    public javax.swing.JEditorPane sourcePanel = null;
    public javax.swing.JScrollPane sourceScroller = null;
    public java.lang.String sourceHTML = null;
    
    public javax.swing.JTabbedPane tabber = null;
    public javax.swing.JPanel titlePanel = null;
    javax.swing.JLabel reportTitle = null;
    javax.swing.JLabel reportStatus = null;
    public java.lang.String reportFont = null;
    
    /**
     * Copied from the Result on every change event. While it is null, isPrintEnabled and
     * isSaveAsEnabled both return false, and saving stops with an error.
     */
    MetadataServerClient serverWrapper = null;
    
    
    /**
     * Substitutes an empty Result for null before doInit runs, because every init and update step
     * reads the result field.
     */
    public ResultPanel(
        com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.Result inResult) 
    {
        if (inResult == null) {
            result = new com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.Result();
        }
        else {
            result = inResult;
        }
        
        doInit();
    }
    

    /**
     * Intentionally empty; no action events are handled.
     */
    public void actionPerformed(java.awt.event.ActionEvent action) {
    }

    
    /**
     * The order of addTab calls fixes the tab indices: 0 Summary, 1 Results, 2 Inputs, 3 Log, 4
     * Source. The switches in printCurrentTab and saveAsCurrentTab rely on these numbers, so
     * reordering tabs here requires changing both.
     */
    public void doInit() {
        try {
            initTitlePanel();
            tabber = new javax.swing.JTabbedPane();
            
            initSummaryPanel();
            tabber.addTab("Summary", summaryScroller);
            
            // The results panel must exist before the change event from setResult arrives, because
            // updateResultOutput clears it and refills it.
            initResultOutputPanel();
            tabber.addTab("Results", resultOutputPanel);
            
            initInputPanel();
            tabber.addTab("Inputs", inputScroller);
        
            initLogPanel();
            tabber.addTab("Log", logScroller);
            
            initSourcePanel();
            tabber.addTab("Source", sourceScroller);
            
            // Opens on the Results tab, index 1.
            tabber.setSelectedIndex(1);
            // Registers this panel as a change listener on the Result given to the constructor, which
            // at once sends the change event that makes stateChanged fill the tabs.
            setResult(result);
            
            setLayout(new java.awt.BorderLayout());
            add(titlePanel, java.awt.BorderLayout.NORTH);
            add(tabber, java.awt.BorderLayout.CENTER);
            
            // The method body is empty, so this call has no effect.
            enableActions();
        }
        catch (Exception ex) {
            String errorMsg = "Could not load ResultPanel.     "+ex;
            log.error(errorMsg, ex);
            setLayout(new java.awt.BorderLayout());
            add(new javax.swing.JLabel(errorMsg), java.awt.BorderLayout.CENTER);
        }
    }
    
    
    /**
     * The title starts empty and the icon starts as the unknown status; updateTitle replaces both
     * on the first change event.
     */
    private void initTitlePanel() {
        titlePanel = new javax.swing.JPanel();
        
        titlePanel.setLayout(new java.awt.BorderLayout());
        
        reportTitle = new javax.swing.JLabel("");
        
        String imageString = RB.getStringResource(MAIN_RESOURCE_TAG+"imageStatusUnknown.txt");
        reportStatus = new javax.swing.JLabel(RB.createImage(imageString));
        
        titlePanel.add(reportTitle, java.awt.BorderLayout.CENTER);
        titlePanel.add(reportStatus, java.awt.BorderLayout.WEST);        
    }
    
    
    /**
     * Sets the title to the result's ID when a report is attached, or to a prompt when none is. It
     * then picks the status icon by matching the trimmed status text.
     */
    private void updateTitle() {
        com.ralnoro.ibiomatics.datadefexplorer.client.reportselector.Report report = result.getReport();
        String reportName = " Run a report.";
        
        if (report != null) {
            reportName = result.getID();
        }
        reportTitle.setText(reportName);
        
        String imageText = null;
        String resultStatusText = null;
        
        if (result != null) {
            resultStatusText = result.getResultStatus();
            
            log.debug("ResultPanel resultStatusText="+resultStatusText);
 		    
            if (resultStatusText != null) {
                resultStatusText = resultStatusText.trim();
            }
        }
        
        // Matching is case-insensitive and checks the whole string, including the embedded font
        // tags. For example, "  one or more <FONT COLOR=RED>errors</FONT> reported. " trims and
        // matches the error icon, while "Errors reported." falls through to the unknown icon. A
        // null status selects the unknown icon and also sets the text to "Unknown".
        if (resultStatusText == null) {
            resultStatusText = "Unknown";
            imageText = RB.getStringResource(MAIN_RESOURCE_TAG+"imageStatusUnknown.txt");            
        }
        else if (resultStatusText.compareToIgnoreCase("No errors or warnings found.") == 0) {
            imageText = RB.getStringResource(MAIN_RESOURCE_TAG+"imageStatusNoError.txt");            
        }
        else if (resultStatusText.compareToIgnoreCase("One or more <font color=green>warnings</font> reported.") == 0) {
            imageText = RB.getStringResource(MAIN_RESOURCE_TAG+"imageStatusWarning.txt"); 
        }
        else if (resultStatusText.compareToIgnoreCase("One or more <font color=red>errors</font> reported.") == 0) {
            imageText = RB.getStringResource(MAIN_RESOURCE_TAG+"imageStatusError.txt");
        }
        else {
            imageText = RB.getStringResource(MAIN_RESOURCE_TAG+"imageStatusUnknown.txt");            
        }
        
        log.debug("resultStatusText="+resultStatusText+" imageText="+imageText);
        
        reportStatus.setIcon(RB.createImage(imageText));
    }
    
    
    /**
     * Created empty; its contents are built later by updateResultOutput.
     */
    private void initResultOutputPanel() {
        resultOutputPanel = new javax.swing.JPanel();
    }

    /**
     * Rebuilds the Results tab from nothing on each call. With no result ID it shows a message.
     * Otherwise it loads the report's viewer and model classes by name, creates them with their
     * no-argument constructors, and connects the model to the viewer.
     */
    public void updateResultOutput() {
        resultOutputPanel.removeAll();
        resultOutputPanel.setLayout(new java.awt.BorderLayout());
        
        if (result.getID() != null) {
            
            try {
                String resultOutputViewerClassName = result.getReport().getReportOutputViewerClass();
                String resultOutputModelClassName = result.getReport().getReportOutputModelClass();
                
                // Class names come from the report at run time. A missing class, a class without
                // an accessible no-argument constructor, or a class that fails the cast all raise
                // exceptions that the catch below handles.
                Class resultOutputViewerClass = Class.forName(resultOutputViewerClassName);                
                Class resultOutputModelClass = Class.forName(resultOutputModelClassName);
                
                resultOutputModel = (AbstractResultOutputModel)resultOutputModelClass.newInstance();
                resultOutputModel.setResult(result);
                
                resultOutputViewer  = (AbstractResultOutputViewer)resultOutputViewerClass.newInstance();
                resultOutputViewer.init();
                
                resultOutputModel.setResult(result);
                resultOutputViewer.setResultOutputModel(resultOutputModel);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                resultOutputModel = null;
            }
            
            if (resultOutputViewer != null && resultOutputModel != null) {
                resultOutputPanel.add(resultOutputViewer, java.awt.BorderLayout.CENTER);
            }
            else {
                resultOutputPanel.add(
                    new javax.swing.JLabel("Was unable to initialize result output model and viewer."), 
                    java.awt.BorderLayout.NORTH
                );
            }
            
        }
        else {
            resultOutputPanel.add(
                new javax.swing.JLabel("There are no results to display."), 
                java.awt.BorderLayout.NORTH
            );
        }
        // The tab's children are swapped after the panel may already be on screen, so layout and
        // painting must be requested again.
        resultOutputPanel.revalidate();
        resultOutputPanel.repaint();
    }
    
    
    /**
     * Read-only HTML pane; both scroll bars are always visible so wide or long content can be
     * scrolled.
     */
    private void initInputPanel() {
        inputPanel = new javax.swing.JEditorPane();
        inputPanel.setContentType("text/html");
        inputPanel.setEditable(false);
        
        inputScroller = new javax.swing.JScrollPane(inputPanel);
        inputScroller.setVerticalScrollBarPolicy(
            javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        inputScroller.setHorizontalScrollBarPolicy(
            javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    }

    /**
     * An exception from getInput becomes a short HTML error message. A null or blank input becomes
     * the resource text for no input. The caret is moved to 0 so the pane opens scrolled to the
     * top.
     */
    public void updateInput() {
        try {
            inputHTML = result.getInput();
        }
        catch (Exception ex) {
            inputHTML = "<HTML>Could not retrieve the input.</HTML>";
        }
        
        try {
            if (inputHTML == null || inputHTML.trim().equals("")) {
                inputHTML = RB.getStringResource(MAIN_RESOURCE_TAG+"strNoInputIsAvailable.txt");
            }
            inputPanel.setText(inputHTML);
            inputPanel.setCaretPosition(0);
        }
        catch (Exception ex) {
            log.debug("Could not set the page to display the input");
            log.debug("      inputHTML="+inputHTML);
            log.debug("      Exception="+ex);
        }
    }
    
    
    /**
     * Same setup as the input pane, used for the Log tab.
     */
    private void initLogPanel() {
        logPanel = new javax.swing.JEditorPane();
        logPanel.setContentType("text/html");
        logPanel.setEditable(false);
        
        logScroller = new javax.swing.JScrollPane(logPanel);
        logScroller.setVerticalScrollBarPolicy(
            javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        logScroller.setHorizontalScrollBarPolicy(
            javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    }
    
    /**
     * Uses the string "NOLOG", matched case-insensitively, as a marker for no log. That marker is
     * either what getLog returns or what a failed display switches to, and either way the resource
     * text for no log is shown.
     */
    public void updateLog() {
        try {
            logHTML = result.getLog();
        }
        catch (Exception ex) {
            logHTML = "<HTML>Could not retrieve the log.</HTML>";
        }
        if (!logHTML.equalsIgnoreCase("NOLOG")) {
            try {
                logPanel.setText(logHTML);
                logPanel.setCaretPosition(0);
            }
            catch (Exception ex) {
                log.debug("Could not set the page to display the log");
                log.debug("      logHTML="+logHTML);
                log.debug("      Exception="+ex);
                // Sets the marker so the block below replaces the failed content with the fallback
                // text.
                logHTML = "NOLOG";
            }
        }
        if (logHTML.equalsIgnoreCase("NOLOG")) {
            // The content type is set to HTML again before the fallback text is loaded, so that
            // text is read as HTML.
            logPanel.setContentType("text/html");
            logPanel.setText(RB.getStringResource(MAIN_RESOURCE_TAG+"strNoLogIsAvailable.txt"));
        }
    }
    
    
    /**
     * Same setup as the input pane, used for the Summary tab.
     */
    private void initSummaryPanel() {
        summaryPanel = new javax.swing.JEditorPane();
        summaryPanel.setContentType("text/html");
        summaryPanel.setEditable(false);
        
        summaryScroller = new javax.swing.JScrollPane(summaryPanel);
        summaryScroller.setVerticalScrollBarPolicy(
            javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        summaryScroller.setHorizontalScrollBarPolicy(
            javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    }

    /**
     * Follows the same steps as updateInput: a failed read gives an HTML error message, and an
     * empty or blank value gives the resource text for no summary.
     */
    public void updateSummary() {
        try {
            summaryHTML = result.getSummary();
        }
        catch (Exception ex) {
            summaryHTML = "<HTML>Could not retrieve the summary.</HTML>";
        }
        
        try {
            if (summaryHTML == null || summaryHTML.trim().equals("")) {
                summaryHTML = RB.getStringResource(MAIN_RESOURCE_TAG+"strNoSummaryIsAvailable.txt");
            }
            summaryPanel.setText(summaryHTML);
            summaryPanel.setCaretPosition(0);
        }
        catch (Exception ex) {
            log.debug("Could not set the page to display the summary");
            log.debug("      summaryHTML="+summaryHTML);
            log.debug("      Exception="+ex);
        }
    }
    
    
    /**
     * Same setup as the input pane, used for the Source tab.
     */
    private void initSourcePanel() {
        sourcePanel = new javax.swing.JEditorPane();
        sourcePanel.setContentType("text/html");
        sourcePanel.setEditable(false);
        
        sourceScroller = new javax.swing.JScrollPane(sourcePanel);
        sourceScroller.setVerticalScrollBarPolicy(
            javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        sourceScroller.setHorizontalScrollBarPolicy(
            javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    }

    /**
     * Follows the same marker steps as updateLog, using "NOSOURCE" and the resource text for no
     * source.
     */
    public void updateSource() {
        try {
            sourceHTML = result.getSourceCode();
        }
        catch (Exception ex) {
            sourceHTML = "<HTML>Could not retrieve the Source.</HTML>";
        }
        
        if (!sourceHTML.equalsIgnoreCase("NOSOURCE")) {
            try {
                sourcePanel.setText(sourceHTML);
                sourcePanel.setCaretPosition(0);
            }
            catch (Exception ex) {
                log.debug("Could not set the page to display the Source");
                log.debug("      SourceHTML="+sourceHTML);
                log.debug("      Exception="+ex);
                sourceHTML = "NOSOURCE";
            }
        }
        
        if (sourceHTML.equalsIgnoreCase("NOSOURCE")) {
            sourcePanel.setContentType("text/html");
            sourcePanel.setText(RB.getStringResource(MAIN_RESOURCE_TAG+"strNoSourceIsAvailable.txt"));
        }
    }

    
    /**
     * Intentionally empty.
     */
    public void enableActions() {
    }
    
    
    /**
     * Null is replaced by an empty Result, so the field is never null after this call. This panel
     * leaves the previous Result's listeners and is added as a listener on the result that is kept.
     */
    public void setResult(com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.Result inResult) {

        if (result != null) {
            result.removeChangeListener(this);
        }
        if (inResult == null) {
            result = new com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.Result();
        }
        else {
            result = inResult;
        }
        result.addChangeListener(this);
    }

    
    /**
     * Updates serverWrapper before refreshing any view, so the print and save checks match the
     * current result. Each update method reads the result field directly, so this listener only
     * works correctly for the Result set through setResult.
     */
    public void stateChanged(javax.swing.event.ChangeEvent inEvent) {
        if (result != null) {
            serverWrapper = result.getServerWrapper();
        }
        else {
            serverWrapper = null;
        }
        
        updateTitle();
        updateSummary();
        updateResultOutput();
        updateLog();
        updateInput();   
        updateSource();
    }
    
    
    /**
     * Sends the selected tab's HTML to PrintHTML, using a name derived from the result ID. The
     * Results tab prints the viewer's HTML rendering, and the other tabs print the Result's raw
     * strings.
     */
    public void printCurrentTab() {
        if (result == null) {
            javax.swing.JOptionPane.showMessageDialog(
                getTopLevelAncestor(), 
                RB.getStringResource("ResultsPanel.strCouldNotPrintNothingToPrint.txt"), 
                "Print", 
                javax.swing.JOptionPane.ERROR_MESSAGE
            );
            return;
        }
        
        try {
            String id;
            String reportName;
     
            id = result.getID();
            reportName = id;
            // Takes the ID up to its first "(" and removes the spaces. For example, "Data Check
            // (run 3)" gives "DataCheck". An ID without "(" gives indexOf -1, so substring throws
            // and the catch shows the could-not-print dialog.
            reportName = reportName.substring(0,reportName.indexOf("("));
            reportName = reportName.replaceAll(" ","");
            
            int currentTabIndex = tabber.getSelectedIndex();
            
            switch (currentTabIndex) {
                case 0:
                    PrintHTML.printHTMLString(result.getSummary(), reportName, ".html");
                    break;
                    
                case 1:
                    // The Results tab can only be printed once updateResultOutput has created a
                    // viewer.
                    if (resultOutputViewer != null) {
                        PrintHTML.printHTMLString(resultOutputViewer.getAsHTMLString(id), reportName, ".html");
                    }
                    else {
                        throw new Exception("Output Viewer is not initialized.");
                    }
                    break;
                
                
                case 2:
                    PrintHTML.printHTMLString(result.getInput(), reportName, ".html");
                    break;
                    
                
                case 3:
                    PrintHTML.printHTMLString(result.getLog(), reportName, ".html");
                    break;
                    
                
                case 4:
                    PrintHTML.printHTMLString(result.getSourceCode(), reportName, ".html");
                    break;
                                    
                default:
                    javax.swing.JOptionPane.showMessageDialog(
                        getTopLevelAncestor(),
                        RB.getStringResource("ResultsPanel.strCouldNotPrint.txt"),
                        "Print",
                        javax.swing.JOptionPane.ERROR_MESSAGE
                    );
            }
        }
        catch (Exception ex) {
            String msg = RB.getStringResource("ResultsPanel.strCouldNotPrint.txt");

            if (ex.getMessage() != null) {
                msg = msg + "\n" + ex.getMessage();
            }
            javax.swing.JOptionPane.showMessageDialog(
                getTopLevelAncestor(),
                msg,
                "Print",
                javax.swing.JOptionPane.ERROR_MESSAGE
            );
        }
    }
    
    
    /**
     * Only the Results tab (index 1) can be saved; every other index throws the same message. The
     * checks run in order: result, server wrapper, SelectorController, viewer. Each failure
     * throws, and the catch at the end turns it into a single error dialog.
     */
    public void saveAsCurrentTab() {
        log.debug("saveAsCurrentTab");
        
        String cannotSaveTabMessage = "You cannot save the contents of the current tab.";
        
        try {
            if (result == null) {
                throw new Exception("You must run a report before you can save the result.");
            }
            
            if (serverWrapper == null) {
                throw new Exception("The server wrapper is null.");
            }
            
            SelectorController selectorController = serverWrapper.getSelectorController();
            
            if (selectorController == null) {
                throw new Exception("Could not save file.  Could not access the SelectorController.");
            }
            
            AbstractResultOutputViewer outputViewer = resultOutputViewer;
            if (outputViewer == null) {
                throw new Exception("The output viewer is null.");
            }
            
            String id = result.getID();
            String reportName = id;
            // Same name derivation as in printCurrentTab; an ID without "(" throws here as well.
            reportName = reportName.substring(0,reportName.indexOf("("));
            reportName = reportName.replaceAll(" ","");
            
            int currentTabIndex = tabber.getSelectedIndex();
            
            switch (currentTabIndex) {
                case 0:
                    throw new Exception(cannotSaveTabMessage);
                    
                
                case 1:
                    
                    // The viewer writes its output to a local temporary file. That file's
                    // extension then chooses the save path: HTML, or one of the table types.
                    String localTemporaryFile = outputViewer.saveFileAsTemporaryFile(reportName);
                    
                    if (localTemporaryFile == null) {
                        throw new Exception("Could not write temporary file.");
                    }
                    
                    String lowCaseName = localTemporaryFile.toLowerCase();
                    
                    if (lowCaseName.endsWith(".html")) {
                        java.util.Hashtable props = new java.util.Hashtable();

                        props.put("dialogMode", "save");
                        props.put("itemsOrContainers", "items");
                        props.put("selectMultiple", "false");

                        // Each row from the controller becomes one filter. The key is the row's
                        // second entry and the value is the row's lower-cased first entry. The
                        // first row is also the default filter.
                        String[][] fileTypes = selectorController.getFileTypesFromExtension("html");
                        java.util.Hashtable filterHash = new java.util.Hashtable();

                        for (int i = 0; i < fileTypes.length; i++) {
                            filterHash.put(fileTypes[i][1],new String[] { fileTypes[i][0].toLowerCase() });
                            if (i == 0) {
                                props.put("defaultFilter",fileTypes[i][1]);  
                            }                    
                        }
                        props.put("filterHash",filterHash);
                        props.put("includeAllFilter", "false");

                        log.debug( "calling SelectorItemChooser: props="+props);

                        SelectorItemChooser itemChooser = new SelectorItemChooser(props, selectorController);
                        java.util.Hashtable destinationFiles = itemChooser.showDialog(this);
                        log.debug("destinationFiles="+destinationFiles);

                        if (destinationFiles != null && destinationFiles.size() > 0) {
                            // The chooser's result is keyed by Integer positions. Because
                            // selectMultiple is "false", only the entry at 0 is used.
                            FileInfo destFile = (FileInfo)destinationFiles.get(new Integer(0));
                            java.lang.String type = destFile.getExtension();
                            FileInfo file = null;

                            log.debug( "           destFile="+destFile);
                            log.debug( "Writing server file="+localTemporaryFile);
                            log.debug( "               type="+type);

                            // The temporary file is wrapped as a LOCAL item so that copyFiles can
                            // move it to the chosen destination. No conversion type is passed for
                            // HTML.
                            file = new FileInfo("LOCAL", "LOCAL", localTemporaryFile, "Item", null);
                            log.debug( "               file="+file);
                            selectorController.copyFiles(file, destFile, null);
                            javax.swing.JOptionPane.showMessageDialog(
                                getRootPane().getParent(),
                                "File has been saved as \""+destFile.getPath()+"\".",
                                "Save",
                                javax.swing.JOptionPane.INFORMATION_MESSAGE
                            );
                        }        
                    }
                    else {
                        java.util.Hashtable props = new java.util.Hashtable();

                        props.put("dialogMode", "save");
                        props.put("itemsOrContainers", "items");
                        props.put("selectMultiple", "false");

                        // Loads the table types and the per-type property tables; a type's key is
                        // looked up in both.
                        java.util.Hashtable fileTypes = selectorController.getFileListFromTypes(new String[] { "TABLE" });
                        java.util.Hashtable fileHash = selectorController.getFileInfo();
                        java.util.Hashtable filterHash = new java.util.Hashtable();
                        java.util.Hashtable fileInfo = new java.util.Hashtable();

                        // Offer only table types that can be converted to
                        for (java.util.Enumeration i = fileTypes.keys(); i.hasMoreElements();) {
                            String key = (String) i.nextElement();
                            String value = (String) fileTypes.get(key);
                            fileInfo = (java.util.Hashtable) fileHash.get(key);
                            if (!"NONE".equalsIgnoreCase((String) fileInfo.get("CONVERSIONTYPE"))
                                    && "Y".equalsIgnoreCase((String) fileInfo.get("CONVERTTO"))) {
                                filterHash.put(value, new String[] { key });
                            }
                            // SAS7BDAT becomes the default filter even if the check above did not
                            // add it to filterHash.
                            if ("SAS7BDAT".equalsIgnoreCase(key))
                                props.put("defaultFilter", value);
                        }
                       
                        props.put("filterHash", filterHash);
                         
                        props.put("includeAllFilter", "false");
                        // Tags the chooser with this class's name plus "_SAVE".
                        props.put("sourceApplication", CLASS_NAME+"_SAVE");
                   
                        SelectorItemChooser itemChooser = new SelectorItemChooser(props, selectorController);
                        java.util.Hashtable destinationFiles = itemChooser.showDialog(this);
                        
                        if (destinationFiles != null && destinationFiles.size() > 0) {
                            FileInfo destFile = (FileInfo)destinationFiles.get(new Integer(0));
                            java.lang.String type = destFile.getExtension();
                            FileInfo file = null;

                            log.debug( "           destFile="+destFile);
                            log.debug( "Writing server file="+localTemporaryFile);
                            log.debug( "               type="+type);

                            // Re-encode the temporary file from UTF-8 to the session encoding
                            log.debug("Start to convert File->"+ localTemporaryFile);
                            // The file is rewritten in place before the copy, so the copy sends
                            // the bytes in the session encoding.
                            String sessionEncoding = selectorController.getSessionEncoding();
                            String contents = com.ralnoro.ibiomatics.utils.FileUtils
                                    .readFileWithEncoding(new File(localTemporaryFile), "utf-8");
                            com.ralnoro.ibiomatics.utils.FileUtils.writeStringWithEncoding(new File(localTemporaryFile), contents, sessionEncoding);                                                       
                            log.debug("converter ->" + sessionEncoding);
                            log.debug("End to convert File<<" + localTemporaryFile);

                            file = new FileInfo("LOCAL", "LOCAL", localTemporaryFile, "Item", null);
                            log.debug( "               file="+file);
                            // Unlike the HTML path, this copy passes the destination extension as
                            // the conversion type.
                            selectorController.copyFiles(file, destFile, type);
                            javax.swing.JOptionPane.showMessageDialog(
                                getRootPane().getParent(),
                                "File has been saved as \""+destFile.getPath()+"\".",
                                "Save",
                                javax.swing.JOptionPane.INFORMATION_MESSAGE
                            );
                        }        
                    }
                    
                    // The temporary file is kept when debug logging is enabled
                    try {
                        // Deletion runs after either branch, including when the user cancels the
                        // chooser.
                        File temp = new File(localTemporaryFile);
                        if (!log.isDebugEnabled()) {
                            temp.delete();                            
                        }
                    }
                    catch (Exception ignoreThisException) {
                        log.info("Could not delete the temporary file: "+localTemporaryFile);
                    }
                    
                    
                    break;
                
                case 2:
                    throw new Exception(cannotSaveTabMessage);
                    
                
                case 3:
                    throw new Exception(cannotSaveTabMessage);
                    
                
                case 4:
                    throw new Exception(cannotSaveTabMessage);
                    
                                    
                default:
                    throw new Exception(cannotSaveTabMessage);
            }
        }
        catch (Exception ex) {
            String msg = RB.getStringResource("ResultsPanel.strCouldNotSave.txt");

            if (ex.getMessage() != null) {
                msg = msg + "\n" + ex.getMessage();
            }
// Prints the stack trace as well as showing the dialog.
ex.printStackTrace();
            javax.swing.JOptionPane.showMessageDialog(
                getTopLevelAncestor(),
                msg,
                "Save As",
                javax.swing.JOptionPane.ERROR_MESSAGE
            );
        }
    }    

    /**
     * Printing is enabled only while serverWrapper is non-null, which stateChanged sets from the
     * current result.
     */
    public boolean isPrintEnabled() {
        boolean returnIsPrintable = true;
        
        if (serverWrapper == null) {
            returnIsPrintable = false;
        }
        return returnIsPrintable;
    }

    /**
     * Save As follows exactly the same rule as printing.
     */
    public boolean isSaveAsEnabled() {
        return isPrintEnabled();
    }
}
