/*
 * Builds a panel of three stacked tables (libraries, members and contents) under a combo box that
 * chooses which of them is visible. Each table's update() reloads its rows from the shared
 * MetadataSelectorModel. A settled selection change in the libraries table reloads the members
 * table, and a settled change there reloads the contents table. After each settled change,
 * enableActions records whether exactly one member ending in .*DATA or .*CATALOG is selected, then
 * asks the top-level window to refresh its actions. The model must be set before doInit runs,
 * because doInit registers the tables with it and initTables reads from it.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client.metadataselector;

import com.ralnoro.actionprovider.SwingActionProvider;
import com.ralnoro.ibiomatics.datadefexplorer.client.DDEAppLoader;
import com.ralnoro.ibiomatics.datadefexplorer.client.MetadataServerClient;
import com.ralnoro.ibiomatics.datadefexplorer.client.ddetable.DDETable;
import com.ralnoro.ibiomatics.datadefexplorer.client.reportselector.ReportRanListener;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.swing.visuals.tableview.TableRowModel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RootPaneContainer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 ** This is the GUI view
 */
public class MetadataSelector extends JPanel implements ReportRanListener
   {
	/**
	 * The fully qualified class name, used to name the logger and to derive the simple name.
	 */
	private static final String	CLASS_NAME				= MetadataSelector.class.getName();
	/**
	 * Keeps the text after the last dot and appends a dot, so for this class the tag is
	 * "MetadataSelector.".
	 */
	private static final String	MAIN_RESOURCE_TAG	= CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
	
	/**
	 * One logger shared by the outer class and all its inner classes, which log through it
	 * directly.
	 */
	static final Log						log								= LogFactory.getLog(CLASS_NAME);
	
/** 
 ** Carry our instance of the datadef explorer client
 */
	protected MetadataServerClient	serverWrapper						= null;
/** 
 ** The model this view responds to.
 */
	protected MetadataSelectorModel	metadataSelectorModel		= null;
/** 
 ** Preselected libraries, members and contents passed to initTables
 */
	private ArrayList								preselectedLibraries			= null;
	private ArrayList								preselectedMembers				= null;
	private ArrayList								preselectedContents				= null;
/** 
 ** Row-Client model
 */
	protected TableModel						librariesTableModel				= null;
/** 
 ** Grid-Client
 */
	protected LibrariesTable				librariesTable							= null;
	/**
	 * Wraps the libraries table, carries its titled border, and is the component whose visibility
	 * setZoomedPanel toggles; the members and contents panes below work the same way.
	 */
	protected JScrollPane						librariesTableScrollPane		= null;
	protected HashSet								librariesSelectionSet				= new HashSet();
	
/** 
 ** Row-Client model
 */
	protected TableModel						membersTableModel				= null;
/** 
 ** Grid-Client
 */
	protected MembersTable					membersTable							= null;
	protected JScrollPane						membersTableScrollPane		= null;
	protected HashSet								membersSelectionSet				= new HashSet();
	
/** 
 ** Row-Client model
 */
	protected TableModel						contentsTableModel				= null;
/** 
 ** Grid-Client
 */
	protected ContentsTable					contentsTable							= null;
	protected JScrollPane						contentsTableScrollPane		= null;
	protected HashSet								contentsSelectionSet			= new HashSet();

/** 
 ** Action: clearAllSelections
 */
	private ActionClearAllSelections actionClearAllSelections = null;

/** 
 ** The panel which holds the three table scroll panes.
 */
	protected JPanel						tablesPanel				= null;

	/** 
	 **Action: ComboBoxSelected
	 */
	private ActionComboBoxSelected	actionComboBoxSelected	= null;

	/**
	 * These four strings serve both as the combo box items and as the values setZoomedPanel
	 * compares against, so editing one changes both what is shown and what is matched.
	 */
	public static final String			DISPLAY_ALL_PANELS			= "Display All";
	public static final String			DISPLAY_LIBRARIES_PANEL	= "Display Libraries";
	public static final String			DISPLAY_MEMBERS_PANEL		= "Display Members";
	public static final String			DISPLAY_CONTENTS_PANEL	= "Display Contents";
	/**
	 * The array order is the combo order; doInit selects index 0, which is "Display All".
	 */
	public static String[]					listViews								= new String[] {
																											DISPLAY_ALL_PANELS, DISPLAY_LIBRARIES_PANEL, DISPLAY_MEMBERS_PANEL, DISPLAY_CONTENTS_PANEL
																										};
/** 
 ** Combo box choosing which table panels are shown
 */
	protected JComboBox							viewComboBox							= null;
	
	/** 
	 **Cache of Preselections
	 */
	protected ArrayList							newLibrarySelections			= null;
	protected ArrayList							newMemberSelections				= null;
	protected ArrayList							newContentSelections			= null;
	/**
	 * initTables sets all three flags to true, and each table sets its own flag back to false when
	 * its selection change settles.
	 */
	protected boolean								isLibrariesAdjusting			= false;
	protected boolean								isMembersAdjusting				= false;
	protected boolean								isContentsAdjusting				= false;
	
/**
 *
 * Reference to the selector controller.
 */
	protected SelectorController	selectorController	= null;
	
	protected boolean							isMembersRefreshing				= false;	
	
	/**
	 * Each holds a full row ID set by enableActions, or null. Because enableActions clears both
	 * before setting one, at most one of them is non-null at a time.
	 */
	protected String								singleDatasetSelected				= null;	
	protected String								singleCatalogSelected				= null;	

	/**
	 *  The constructor method
	 */
	public MetadataSelector(MetadataServerClient inServerModel, MetadataSelectorModel inSelModel)
		{
			super();
			log.trace("===> " + "MetadataSelector()");
			// Stored before doInit, because doInit asks it for the selector controller and
			// setUpTables asks it for the report font.
			serverWrapper = inServerModel;
			// With a null model, a new one is built from the same server client.
			if(inSelModel != null)
			{
			setModel(inSelModel);
			} else
			{
			setModel(new MetadataSelectorModel(inServerModel));
			}
			// Must follow setModel, because doInit registers each table as a selection handler
			// with getModel() and then loads the libraries from it.
			doInit();
			
			// Created after doInit and stored in this panel's ActionMap under the key
			// "clearAllSelections".
			actionClearAllSelections = new ActionClearAllSelections();
			ActionMap am = getActionMap();
			am.put("clearAllSelections", actionClearAllSelections);
			log.trace("<=== " + "MetadataSelector()");
		}
		
	/**
	 *  Builds the combo box, the three tables and the layout, then fills the tables.
	 */
	public void doInit()
		{
			log.trace("===> " + "MetadataSelector.doInit()");
			
			// A failure here is logged and leaves the controller null; construction carries on and
			// hands that null to all three tables.
			try
				{
					selectorController = serverWrapper.getSelectorController();
				}
			catch (Exception ex)
				{
					selectorController = null;
					log.error("The MetadataSelector could not get the selectorController.");
					ex.printStackTrace();
				}
			
			viewComboBox = new JComboBox(listViews);
			viewComboBox.setActionCommand("ViewComboBoxSelected");
			// The index is set before the listener is added, so this selection does not trigger
			// setZoomedPanel; doInit calls setZoomedPanel explicitly near its end.
			viewComboBox.setSelectedIndex(0);
			actionComboBoxSelected = new ActionComboBoxSelected();
			viewComboBox.addActionListener(actionComboBoxSelected);
			
			// Each table gets the controller and is registered with the model as its selection
			// handler. Auto-resize starts off and is switched on in setUpTables.
			librariesTable = new LibrariesTable();
			librariesTable.setSelectorController(selectorController);
			getModel().setLibrariesSelectionHandler(librariesTable);
			// The action map and action provider are fetched here only to be logged.
			ActionMap am = librariesTable.getActionMap();
			log.debug("actionMap" + am);
			SwingActionProvider sap = librariesTable.getActionProvider();
			log.debug("SwingActionProvider" + sap);
			librariesTableScrollPane = new JScrollPane(librariesTable);
			librariesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			TitledBorder libraryTitle = BorderFactory.createTitledBorder("Libraries");
			librariesTableScrollPane.setBorder(libraryTitle);
			librariesTable.setRowHeaderVisible(false);
			
			membersTable = new MembersTable();
			membersTable.setSelectorController(selectorController);
			getModel().setMembersSelectionHandler(membersTable);
			membersTableScrollPane = new JScrollPane(membersTable);
			membersTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			membersTable.setRowHeaderVisible(false);
			TitledBorder membersTitle = BorderFactory.createTitledBorder("Members");
			membersTableScrollPane.setBorder(membersTitle);
			
			contentsTable = new ContentsTable();
			contentsTable.setSelectorController(selectorController);
			getModel().setContentsSelectionHandler(contentsTable);
			contentsTableScrollPane = new JScrollPane(contentsTable);
			contentsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			contentsTable.setRowHeaderVisible(false);
			TitledBorder contentsTitle = BorderFactory.createTitledBorder("Contents");
			contentsTableScrollPane.setBorder(contentsTitle);
			
			
			// One listener instance is added to the selection model of each table's row model.
			ListSelectionListener lsListener;
			lsListener = new LibrarySelectionListener();
			TableRowModel rowModel = librariesTable.getRowModel();		
			ListSelectionModel listSelectionModel = rowModel.getSelectionModel();
			listSelectionModel.addListSelectionListener(lsListener);

			lsListener = new MembersSelectionListener();
			rowModel = membersTable.getRowModel();		
			listSelectionModel = rowModel.getSelectionModel();
			listSelectionModel.addListSelectionListener(lsListener);

			lsListener = new ContentsSelectionListener();
			rowModel = contentsTable.getRowModel();		
			listSelectionModel = rowModel.getSelectionModel();
			listSelectionModel.addListSelectionListener(lsListener);

			
			// The combo box sits at the top, and the panel holding the tables fills the rest.
			this.setLayout(new BorderLayout());
			this.add(viewComboBox, BorderLayout.NORTH);
			tablesPanel = new JPanel();
			GridBagLayout gridBagLayout = new GridBagLayout();
			tablesPanel.setLayout(gridBagLayout);

			// One constraints object is reused for all three panes. This works because
			// GridBagLayout.setConstraints stores a copy, so later changes to gridy and weighty do
			// not touch panes already set.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints.ipadx = 0;
			gridBagConstraints.ipady = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			// This overrides the 1.0 above. The weights 20, 35 and 45 sum to 100, so extra
			// vertical space is split 20/35/45 percent; for example, 200 spare pixels give 40, 70
			// and 90.
			gridBagConstraints.weighty = 20.0;
			tablesPanel.add(librariesTableScrollPane);
			gridBagLayout.setConstraints(librariesTableScrollPane, gridBagConstraints);

			gridBagConstraints.gridy = 1;
			gridBagConstraints.weighty = 35.0;
			tablesPanel.add(membersTableScrollPane);
			gridBagLayout.setConstraints(membersTableScrollPane, gridBagConstraints);

			gridBagConstraints.gridy = 2;
			gridBagConstraints.weighty = 45.0;
			tablesPanel.add(contentsTableScrollPane);
			gridBagLayout.setConstraints(contentsTableScrollPane, gridBagConstraints);
			
			this.add(tablesPanel, BorderLayout.CENTER);
			
			// Empty lists. initTables clears the selections and reloads from the model without
			// reading its arguments.
			preselectedLibraries = new ArrayList();
			preselectedMembers = new ArrayList();
			preselectedContents = new ArrayList();
			
log.debug("MetadataSelector remove preselection of SASHELP");
			// The tables are filled before setUpTables sizes their columns, because it reads the
			// column counts. All panels are then shown, and the action state is set.
			initTables(preselectedLibraries, preselectedMembers, preselectedContents);
			setUpTables();
			setZoomedPanel(DISPLAY_ALL_PANELS);
			enableActions();
			log.trace("<=== " + "MetadataSelector.doInit()");
		}
		
		/** 
		 ** setUpTables - Initialize the tables after the model is connected
		 */  
		public void setUpTables()
			{
				// With this mode, dragging one column's edge makes the columns to its right shrink
				// or grow so the total width stays the same.
				int resizePattern = JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS;
				
				librariesTable.setAutoResizeMode(resizePattern);
				membersTable.setAutoResizeMode(resizePattern);
				contentsTable.setAutoResizeMode(resizePattern);
				
				
				
				TableColumn column = null;
				// Every column present at this moment gets a preferred width of 100, so the
				// columns start out equally wide.
				int max = librariesTable.getColumnCount();
				for (int i = 0; i < max; i++)
					{
						column = librariesTable.getColumnModel().getColumn(i);
						column.setPreferredWidth(100);
					}
				
				column = null;
				max = membersTable.getColumnCount();
				for (int i = 0; i < max; i++)
					{
						column = membersTable.getColumnModel().getColumn(i);
						column.setPreferredWidth(100);
					}
				
				column = null;
				max = contentsTable.getColumnCount();
				for (int i = 0; i < max; i++)
					{
						column = contentsTable.getColumnModel().getColumn(i);
						column.setPreferredWidth(100);
					}
				
				// This font is kept whenever the option lookup throws.
				String displayFont = "MS Sans Serif";
				try
					{
						displayFont = serverWrapper.getGenericReportOption("REPORTFONT");
					} catch(Exception ex) {
						displayFont = "MS Sans Serif";
					}
				librariesTable.setFormViewFont(displayFont);
				librariesTable.setFormViewHeaderBackgroundColor("DDDDDD");
				
				membersTable.setFormViewFont(displayFont);
				membersTable.setFormViewHeaderBackgroundColor("DDDDDD");

				contentsTable.setFormViewFont(displayFont);
				contentsTable.setFormViewHeaderBackgroundColor("DDDDDD");
					
			}
			
	/**
	* Records a single selected dataset or catalog member and refreshes the
	* actions of the top-level window.
	*/
	public void enableActions()
		{
// Both are cleared first, so a value from an earlier selection never survives a change to zero or
// several rows.
setSingleDatasetSelected(null);
setSingleCatalogSelected(null);
// Only exactly one selected member row counts. The stored value is the whole row ID, not just the
// member portion. A null member portion, or one ending in neither suffix, leaves both values null.
if (membersTable.getSelectedRowCount() == 1) {
	int rowIndex = membersTable.getSelectedRow();
	String rowID = membersTable.getRowIDForIndex(rowIndex);
	String member = MetadataSelectorModel.getMemberPortionOfRowID(rowID);
	if (member != null) {
		if (member.endsWith(".*DATA")) {
			setSingleDatasetSelected(rowID);
		} else if (member.endsWith(".*CATALOG")) {
			setSingleCatalogSelected(rowID);
		}
	}
}
			// This is null while the panel is not yet inside a window, as during the constructor's
			// doInit call, so the window refresh is skipped then.
			RootPaneContainer topLevelComponent = (RootPaneContainer)this.getTopLevelAncestor();
			if (topLevelComponent != null)
				{
					// Any top-level window that is not a DDEAppLoader is cast to
					// DDEAppLoader.DDEAppFrame.
					if (topLevelComponent instanceof DDEAppLoader)
						{
							((DDEAppLoader)topLevelComponent).enableActions();
						}
					else
						{
							((DDEAppLoader.DDEAppFrame)topLevelComponent).enableActions();					
						}
				}
		}
		
		/**
		 * Clears the tables from the bottom (contents) up to libraries, shows the wait cursor only
		 * around the clears, then revalidates all three tables.
		 */
		public void clearAllSelections()
			{
				DDEAppLoader.setWaitCursor(this);
				contentsTable.clearSelection();
				membersTable.clearSelection();
				librariesTable.clearSelection();
				DDEAppLoader.setDefaultCursor(this);
				librariesTable.revalidate();
				membersTable.revalidate();
				contentsTable.revalidate();
			}
	
	/**
	 * Shows only the chosen table panel, or all of them.
	 */
	public void setZoomedPanel(String zoomedPanel)
		{
			// The constants are compared with equals, so a null argument or any unknown string
			// falls through to the last branch and shows all three panes.
			if (DISPLAY_LIBRARIES_PANEL.equals(zoomedPanel))
				{
					librariesTableScrollPane.setVisible(true);
					membersTableScrollPane.setVisible(false);
					contentsTableScrollPane.setVisible(false);
					// Revalidating recomputes the layout. GridBagLayout gives no space to
					// invisible components, so the single visible pane fills the whole tables
					// panel.
					revalidate();
				}
			else if (DISPLAY_MEMBERS_PANEL.equals(zoomedPanel))
				{
					librariesTableScrollPane.setVisible(false);
					membersTableScrollPane.setVisible(true);
					contentsTableScrollPane.setVisible(false);
					revalidate();
				}
			else if (DISPLAY_CONTENTS_PANEL.equals(zoomedPanel))
				{
					librariesTableScrollPane.setVisible(false);
					membersTableScrollPane.setVisible(false);
					contentsTableScrollPane.setVisible(true);
					revalidate();
				}
			else
				{
					librariesTableScrollPane.setVisible(true);
					membersTableScrollPane.setVisible(true);
					contentsTableScrollPane.setVisible(true);
					revalidate();
				}
			
		}
	
	
public MetadataSelectorModel getModel() {
	return metadataSelectorModel;
}

/**
 * Replaces only the reference. Tables registered with an earlier model in doInit are not
 * registered again with the new one.
 */
public void setModel(MetadataSelectorModel inModel) {
	metadataSelectorModel = inModel;
}


public String getSingleCatalogSelected() {
	return singleCatalogSelected;
}


public String getSingleDatasetSelected() {
	return singleDatasetSelected;
}


public void setSingleCatalogSelected(String rowID) {
	singleCatalogSelected = rowID;
}


public void setSingleDatasetSelected(String rowID) {
	singleDatasetSelected = rowID;
}

	/**
	 ** Table of the contents of the selected members.
	 */
				public class ContentsTable extends DDETable
				{
					public ContentsTable()
						{
							super();
						}

					/**
					 * Clears its own selection, then reloads from the model's available contents,
					 * which must be a DefaultTableModel for the cast to succeed.
					 */
					public void update()
						{
							log.debug("============================================================");
							log.debug("==== Updating Contents");
							log.debug("============================================================");
							contentsTable.clearSelection();
							contentsTable.updateTableModel((DefaultTableModel)metadataSelectorModel.getAvailableContents());
						}
					
					public void rowSelectionChanged(ListSelectionEvent event)
						{
							log.trace("===> ContentsTable.rowSelectionChanged() event=" + event);
							log.trace("===>                          selectedContents=" + getSelectedRowIDs());
							// Events still marked as adjusting are ignored, so a drag across
							// several rows triggers the work once, on the final event.
							if (event.getValueIsAdjusting())
								{
									log.trace("<=== ContentsTable.rowSelectionChanged event.isAdjusting==true");
									return;
								}
							
							DDEAppLoader.setWaitCursor(this);
							// Resets the flag that initTables set.
							isContentsAdjusting = false;
							
							// A change in the contents selection reloads no other table; it only
							// refreshes the action state.
							enableActions();
							
							DDEAppLoader.setDefaultCursor(this);
							log.trace("<=== ContentsTable.rowSelectionChanged");
						}
				}
				
			/**
			 ** Table of the members of the selected libraries; a settled
			 ** selection change refreshes the contents table.
			 */
			public class MembersTable extends DDETable
				{
					public MembersTable()
						{
							super();
						}
					
					public void update()
						{
							log.debug("============================================================");
							log.debug("==== Updating Members");
							log.debug("============================================================");
							// Clears the contents selection as well as its own, because the
							// members are about to change. The contents rows themselves reload
							// only when the new members selection settles.
							contentsTable.clearSelection();
							membersTable.clearSelection();
							membersTable.updateTableModel((DefaultTableModel)metadataSelectorModel.getAvailableMembers());
						}
					
					public void rowSelectionChanged(ListSelectionEvent event)
						{
							log.trace("===> MembersTable.rowSelectionChanged() event=" + event);
							log.trace("===>                          selectedMembers=" + getSelectedRowIDs());
							if (event.getValueIsAdjusting())
								{
									log.trace("<=== MembersTable.rowSelectionChanged event.isAdjusting==true");
									return;
								}
							isMembersAdjusting = false;
							DDEAppLoader.setWaitCursor(this);
							// Reloads the contents for the now-settled members selection, then
							// updates the single dataset or catalog state, which enableActions
							// reads from the members table.
							contentsTable.update();
							enableActions();
							DDEAppLoader.setDefaultCursor(this);
							log.trace("<=== MembersTable.rowSelectionChanged");
						}
				}
				
			/**
			 ** Table of the libraries; a settled selection change refreshes
			 ** the members table.
			 */
			public class LibrariesTable extends DDETable
				{
					public LibrariesTable()
						{
							super();
						}
					
					public void update()
						{
							log.debug("============================================================");
							log.debug("==== Updating Libraries");
							log.debug("============================================================");
							// Clears the selections of all three tables before reloading the
							// libraries, so no selection from the previous rows remains.
							clearAllSelections();
							librariesTable.updateTableModel((DefaultTableModel)metadataSelectorModel.getAvailableLibraries());
						}
					
					public void rowSelectionChanged(ListSelectionEvent event)
						{
							log.trace("===> LibrariesTable.rowSelectionChanged() event=" + event);
							log.trace("===>                          selectedLibraries=" + getSelectedRowIDs());
							if (event.getValueIsAdjusting())
								{
									log.trace("<=== LibrariesTable.rowSelectionChanged event.isAdjusting==true");
									return;
								}
							isLibrariesAdjusting = false;
							DDEAppLoader.setWaitCursor(this);
							// Start of the cascade: reloading the members clears both the contents
							// and members selections, and the contents reload later, when a
							// members selection settles.
							membersTable.update();
							enableActions();
							DDEAppLoader.setDefaultCursor(this);
							log.trace("<=== LibrariesTable.rowSelectionChanged");
						}
				}
				
			/**
			 * Listener attached to the Libraries selections; it does nothing.
			 */
			class LibrarySelectionListener implements ListSelectionListener
				{
					public void valueChanged(ListSelectionEvent event)
						{
						}
				}
				
			/**
			 * Listener attached to the Member selections; it does nothing.
			 */
			class MembersSelectionListener implements ListSelectionListener
				{
					public void valueChanged(ListSelectionEvent event)
						{
						}
				}

			/**
			 * Listener attached to the Content selections; it does nothing.
			 */
			class ContentsSelectionListener implements ListSelectionListener
				{
					public void valueChanged(ListSelectionEvent event)
						{
						}
				}
				
				/**
				 * Flags all three tables as adjusting, clears every selection, and reloads the
				 * libraries. The three lists are not consulted. The members and contents tables
				 * load later, through the selection cascade.
				 */
				public void initTables(ArrayList newLibraries, ArrayList newMembers, ArrayList newContents)
					{
						log.debug("============================================================");
						log.debug("===> initTables()");
						log.debug("============================================================");

						isLibrariesAdjusting = true;
						isMembersAdjusting = true;
						isContentsAdjusting = true;
						DDEAppLoader.setWaitCursor(this);
						clearAllSelections();
						librariesTable.update();
						DDEAppLoader.setDefaultCursor(this);
						log.debug("============================================================");
						log.debug("<=== initTables()");
						log.debug("============================================================");
					}
				
					/**
					 * Implementation required by the ReportRanListener interface.
					 * Called when a report has run; it only logs.
					 */
				
					public void reportRan(EventObject event) 
					{
log.trace("===>");
log.debug("MetadataSelector.reportRan commented out this line: refreshMembers();");
log.trace("<===");
					}
				
				/**
				 ** Private class to provide Actions to the view.
				 */
				private class ActionComboBoxSelected extends AbstractAction
					{
						/**
						 * Passes the selected item straight to setZoomedPanel. The cast holds
						 * because every combo item comes from the String array listViews.
						 */
						public void actionPerformed(ActionEvent e)
							{
								log.trace(">>>> ActionComboBoxSelected.actionPreformed()" + e);
								setZoomedPanel((String)viewComboBox.getSelectedItem());
								log.trace("<<<< ActionComboBoxSelected.actionPreformed()");
							}
					}
					
				/**
				 * The action stored in the panel's ActionMap; performing it clears the selections
				 * in all three tables.
				 */
				private class ActionClearAllSelections extends AbstractAction
					{
						public ActionClearAllSelections()
							{
								RB.setActionPropertiesFromResource(this,CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1),"ClearAllSelections");
							}
						
						public void actionPerformed(ActionEvent e)
							{
								log.trace(">>>> ActionClearAllSelections.actionPreformed()" + e);
								clearAllSelections();
								log.trace("<<<< ActionClearAllSelections.actionPreformed()");
							}
					}

}
