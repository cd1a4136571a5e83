/*
 * Shows the available reports in a table and lets the user run the selected ones. The table's
 * selection listener copies the selected row IDs into selectionSet, passes that set to the
 * ReportsModel and updates the three actions; running, from the action or a double-click, calls
 * the model's runReports, shows an HTML dialog on a bad status, then notifies registered
 * ReportRanListeners. Change events from the model re-read the short report list from the server
 * wrapper into reportTableModel. The model must be set before doInit, which registers on it and
 * reads its server wrapper.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client.reportselector;

import com.ralnoro.ibiomatics.datadefexplorer.client.DDEAppLoader;
import com.ralnoro.ibiomatics.datadefexplorer.client.ReturnStatusMessage;
import com.ralnoro.ibiomatics.datadefexplorer.client.ViewHTMLDialog;
import com.ralnoro.ibiomatics.datadefexplorer.client.ddetable.DDETable;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.swing.visuals.tableview.TableRowModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The ReportSelector displays a list of available reports and provides the user with the opportunity to select reports to run.
 */
public class ReportSelector extends JPanel implements ActionListener, ChangeListener {
	
	//
	// constants
	//
	
	/**
	 * CLASS_NAME holds the fully qualified class name of this class.
	 *
	 * This is needed for logging.
	 */
	private static final String CLASS_NAME
		= ReportSelector.class.getName();
	
	/**
	 * The MAIN_RESOURCE_TAG is a prefix used to find and create resources for this object.
	 */
	private static final String MAIN_RESOURCE_TAG
		= ReportSelector.CLASS_NAME.substring(ReportSelector.CLASS_NAME.lastIndexOf('.')+1)+".";
	
	//
	// instance variables
	//
	
	static final Log log                   = LogFactory.getLog(ReportSelector.CLASS_NAME);
	
	/**
	 * Dereferenced without a null check by doInit, doRunReports and the selection listener; only
	 * stateChanged and enableActions handle null.
	 */
	ReportsModel model = null;
	
	/**
	 * Handed to the DDETable when doInit builds it; stateChanged later sets this field to the
	 * server's short list, null if the server returns null, unchanged if the call throws.
	 */
	private TableModel reportTableModel = null;
	
	private JPanel       leftPanel = null;
	/**
	 * Null until doInit runs; setUpColumns returns early while it is null.
	 */
	DDETable             reportTable = null;
	
	private JPanel       rightPanel = null;
	private JButton    runButton = null;
	private JButton    propButton = null;
	private JButton    clearAllSelectionsButton = null;
	private JScrollPane tableScrollPane = null;
	
	/**
	 * The same set object is cleared, refilled and handed to the model on every selection change.
	 */
	public HashSet     selectionSet = new HashSet();
	
	/**
	 * Holds ReportRanListener entries added by addReportRanListener and notified by
	 * fireReportsRun.
	 */
	protected EventListenerList reportsRanListeners      = new EventListenerList();
	
	//
	// private actions
	//
	private AbstractAction actionRunReports   = new ActionRunReports();
	private AbstractAction actionClearAllSelections   = new ActionClearAllSelections();
	/**
	 * Created during field initialisation, before the constructor body runs, so the actions exist
	 * when setUpActions registers them.
	 */
	private AbstractAction actionDisplayProperties   = new ActionDisplayProperties();
	
	public ReportSelector(ReportsModel inModel) {
		log.trace("===> ReportSelector()");
		
		// Runs before doInit, so its setUpColumns call returns early because reportTable is still
		// null; doInit repeats setUpColumns once the table exists.
		setModel(inModel);
		
		doInit();
		
		log.trace("<=== ReportSelector()");
	}
	
	public void actionPerformed(ActionEvent event) {
		if (log.isTraceEnabled()) {
			log.trace("event=" + event);
		}
	}
	
	/**
	 * doInit() is used to perform any initialization and layout.
	 *
	 * It is called from the constructor.
	 */
	public void doInit() {
		
		// Registered during construction, so stateChanged sees only change events fired from now
		// on.
		model.addChangeListener(this);
		
		reportTable = new DDETable(reportTableModel);
		String displayFont = "MS Sans Serif";
		try {
			// The server's REPORTFONT option replaces the default; any exception falls back to the
			// same default.
			displayFont = model.getMainModel().getServerWrapper().getGenericReportOption("REPORTFONT");
		} catch (Exception ex) {
			displayFont = "MS Sans Serif";
		}
		reportTable.setFormViewFont(displayFont);
		reportTable.setFormViewHeaderBackgroundColor("DDDDDD");
		
		reportTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		this.setUpColumns();
		
		// With auto-resize off the table keeps column widths such as the 250 set for column 0, and
		// the scroll pane scrolls horizontally.
		reportTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		tableScrollPane = new JScrollPane(reportTable);
		
		reportTable.setRowHeaderVisible(false);
		
		ListSelectionListener listener = new ReportSelectionListener();
		// The listener goes on the row model's selection model, which is where
		// ReportSelectionListener is driven from.
		TableRowModel rowModel = reportTable.getRowModel();
		ListSelectionModel selectionModel = rowModel.getSelectionModel();
		selectionModel.addListSelectionListener(listener);
		
		setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new BorderLayout());
		
		// The JScrollPane is the control for dynamic resizing characteristics.
		this.add(tableScrollPane, BorderLayout.CENTER);
		
		// Must follow table creation, because setUpActions attaches the double-click listener to
		// reportTable.
		setUpActions();
		// A new table has no selected rows, so this starts with all three actions disabled.
		enableActions();
	}
	
	protected class DoubleClickListner implements MouseListener {
		
		public DoubleClickListner() {}
		
		public void mouseClicked(MouseEvent e) {
			
			// Only a click count of exactly 2 runs reports; a third rapid click reports a count of
			// 3 and does not run them again.
			if(e.getClickCount() == 2){
				doRunReports();
			}
		}
		
		public void mousePressed(MouseEvent e)  {}
		public void mouseReleased(MouseEvent e)  {}
		public void mouseEntered(MouseEvent e)  {}
		public void mouseExited(MouseEvent e)  {}
	}
	
	/**
	 * Registers the actions under string keys in the panel's ActionMap so they can be looked up by
	 * name.
	 */
	public void setUpActions() {
		
		ActionMap actionMap = getActionMap();
		actionMap.put("runReports", actionRunReports);
		actionMap.put("displayProperties", actionDisplayProperties);
		actionMap.put("clearAllSelections", actionClearAllSelections);
		
		MouseListener doubleClickListener = new DoubleClickListner();
		reportTable.addMouseListener(doubleClickListener);
	}
	
	/**
	 * All three actions share one state: enabled only when a model is set and at least one row is
	 * selected.
	 */
	public void enableActions() {
		
		if ( this.getModel() == null ) {
			actionRunReports.setEnabled( false );
			actionDisplayProperties.setEnabled( false );
			actionClearAllSelections.setEnabled( false );
		} else {
			if ( reportTable.getSelectedRowCount() <= 0 ) {
				actionRunReports.setEnabled( false );
				actionDisplayProperties.setEnabled( false );
				actionClearAllSelections.setEnabled( false );
			} else {
				actionRunReports.setEnabled( true );
				actionDisplayProperties.setEnabled( true );
				actionClearAllSelections.setEnabled( true );
			}
		}
	}
	
	/**
	 * The getModel() method gets the model.
	 *
	 * @return the model.
	 */
	public ReportsModel getModel() {
		return model;
	}
	
	/**
	 * The setModel() method sets the model.
	 *
	 * @param inModel is the model to set.
	 */
	public void setModel(ReportsModel inModel) {
		model = inModel;
		
		setUpColumns();
	}
	
	public void setUpColumns() {
		
		if ( model == null || reportTable == null ) {
			return;
		}
		
		// A table with no columns gets no width change but is still laid out.
		if (  reportTable.getColumnCount() >= 1 ) {
			TableColumn column = reportTable.getColumnModel().getColumn(0);
			column.setPreferredWidth(250);
		}
		reportTable.doLayout();
	}
	
	public void stateChanged( ChangeEvent inEvent ) {
		
		log.trace( "ReportSelector.stateChanged="+inEvent );
		
		if ( model == null ) {
			// Need to notify the user
			log.error( "Could not load the list of reports.  The model is null." );
		} else {
			
			try {
				// Only the field changes here; nothing in this method passes the new list to
				// reportTable.
				reportTableModel = model.getMainModel().getServerWrapper().getAvailableReportsShortList();
				
				if ( reportTableModel == null ) {
					// Need to notify the user
					log.error( "Could not load the list of reports.  The available reports is null." );
				}
				
			} catch (Exception ex) {
				
				ex.printStackTrace();
				// Need to notify the user
				log.error( "ReportSelector:stateChanged: Unable to get server wrapper..." );
			}
			
		}
	}
	
	public void addReportRanListener(ReportRanListener listener) {
		log.debug( "addReportRanListener: "+listener );
		reportsRanListeners.add(ReportRanListener.class, listener);
		log.debug( "addReportRanListener: "+reportsRanListeners );
	}
	
	public void removeReportRunListeners(ReportRanListener l) {
		reportsRanListeners.remove(ReportRanListener.class, l);
	}
	
	protected void fireReportsRun() {
		log.debug("===> fireReportsRan()");
		
		log.debug("     addReportRanListener: "+reportsRanListeners );
		// Guaranteed to return a non-null array
		Object[] listeners = reportsRanListeners.getListenerList();
		
		// One event object, with this panel as source, is shared by every listener.
		EventObject reportRanEvent = new EventObject( this );
		
		// Walk the listener list first to last, notifying
		// the entries that are ReportRanListeners
		for (int i = 0, max=listeners.length; i<max; i++) {
			if (log.isDebugEnabled()) {
				log.debug("listeners[i]="+listeners[i]);
				log.debug("firing reportsRan to: "+listeners[i]);
			}
			
			if ( listeners[i] instanceof ReportRanListener == true ) {
				((ReportRanListener)listeners[i]).reportRan( reportRanEvent );
			} else {
				log.debug( "Could not send ReportRanEvent to target." );
			}
		}
		
		log.debug("<=== fireReportsRan()");
	}
	
	public void doRunReports() {
		
		DDEAppLoader.setWaitCursor( this );
		
		ReturnStatusMessage msg = null;
		
		Frame frame = null;
		// Frame stays null when the top-level ancestor is not a Frame, and that null is passed on
		// to runReports and the dialog.
		Container topLevel = this.getTopLevelAncestor();
		if ( topLevel instanceof Frame ) {
			
			frame = (Frame)topLevel;
			
		}
		
		
		try {
			
			msg = model.runReports( frame );
			
			if ( msg.isBad() ) {
				
				String htmlMessage = msg.getHTMLSummary();
				
				log.debug("htmlMessage="+htmlMessage);
				
				SelectorController selectorController =
					model.getMainModel().getServerWrapper().getSelectorController();
				
				// The dialog gets the HTML summary and the server's SelectorController; no
				// reference to it is kept.
				ViewHTMLDialog dialog = new ViewHTMLDialog( frame,
															 "Error Running Report"
															  , true
															  , htmlMessage
															  , false
															  , selectorController );
				
			}
			
		} catch ( Exception ex ) {
			
			JOptionPane.showMessageDialog(
				getTopLevelAncestor(), RB.getStringResource("ReportSelector.CouldNotRunReportErrorMessage.txt"),
											  "Error Running Report",
											  JOptionPane.ERROR_MESSAGE);
			
			// After any exception the model's results are cleared, and listeners are still
			// notified below.
			model.clearResults();
			
		}
		
		/**
		*  Notify other components that the report run completed.
		*/
		fireReportsRun();
		
		// Reached on both the success and the caught-exception paths, after listeners have been
		// notified.
		DDEAppLoader.setDefaultCursor( this );
	}
	
	//
	// private inner classes
	//
	
	private class ActionRunReports extends AbstractAction {
		
		public ActionRunReports() {
			RB.setActionPropertiesFromResource(this, "ReportSelector", "RunReports");
		}
		
		public void actionPerformed(ActionEvent e) {
			log.trace(">>>> actionRunReports()" + e);
			
			doRunReports();
			
			log.trace("<<<< actionRunReports()");
		}
	}
	
	private class ActionClearAllSelections extends AbstractAction {
		
		public ActionClearAllSelections() {
			RB.setActionPropertiesFromResource(this, "ReportSelector", "ClearAllSelections");
		}
		
		public void actionPerformed(ActionEvent e) {
			log.trace(">>>> actionClearAllSelections()" + e);
			
			reportTable.clearSelection();
			
			log.trace("<<<< actionClearAllSelections");
		}
	}
	
	private class ActionDisplayProperties extends AbstractAction {
		
		/**
		 * No resource properties are loaded here, unlike the other two actions, so this action has
		 * no name or icon.
		 */
		public ActionDisplayProperties() {
		}
		
		public void actionPerformed(ActionEvent e) {
			log.trace(">>>> actionDisplayProperties()" + e);
			
			JOptionPane.showMessageDialog(null,
										  "Report properties will go here.",
										  "Report Properties.",
										  JOptionPane.ERROR_MESSAGE);
			
			log.trace("<<<< actionDisplayProperties");
		}
	}
	
	class ReportSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			
			// Runs on every selection event, including intermediate ones, since the adjusting flag
			// is not checked.
			selectionSet.clear();
			selectionSet.addAll( reportTable.getSelectedRowIDs() );
			model.setSelectionSet( selectionSet );
			
			// Called last so the actions reflect the selection just copied into the model.
			enableActions();
		}
	}
}
