/*
 * Builds and runs the explorer's main window and turns its menu and toolbar commands into server
 * calls and viewer launches. doInit creates MainModel from the command-line arguments and lays out
 * a horizontal split: the metadata selector on the left, and the report selector over the results
 * panel on the right. Both selector panels must exist before createActions, which takes some
 * actions from their action maps. createActions must also precede buildMenus, buildToolbar and
 * enableActions. The inner actions share mainModel, the panels and a static wait-cursor counter,
 * and closeWindow closes launched editors, viewers and the server wrapper before exiting.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client;

import com.ralnoro.ibiomatics.datadefexplorer.client.metadataselector.MetadataSelector;
import com.ralnoro.ibiomatics.datadefexplorer.client.reportselector.ReportRanListener;
import com.ralnoro.ibiomatics.datadefexplorer.client.reportselector.ReportSelector;
import com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.MultipleResultsPanel;
import com.ralnoro.ibiomatics.de.applet.DataExplorer;
import com.ralnoro.ibiomatics.framework.client.Application;
import com.ralnoro.ibiomatics.sdfeditor.client.SDFEditorPanel;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DDEAppLoader extends Application implements ChangeListener, ReportRanListener             
{
	private static final String CLASS_NAME = DDEAppLoader.class.getName();
	/**
	 * The simple class name plus a dot, here "DDEAppLoader.", which is prefixed to resource keys;
	 * for example MAIN_RESOURCE_TAG + "strReportsTitle.txt" looks up
	 * "DDEAppLoader.strReportsTitle.txt".
	 */
	private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.')+1) +".";
	static final Log log = LogFactory.getLog(CLASS_NAME);
	
	private Toolkit toolKit = Toolkit.getDefaultToolkit();	

	/**
	 * Built in doInit from the command-line arguments and left null when MainModel construction
	 * throws; the file-open, view-data, format and display methods all reach the server through
	 * it.
	 */
	MainModel mainModel = null;

	private JMenuBar  menuBar = null;
	private JToolBar  toolBar = null;
	protected EventListenerList changeListeners = new EventListenerList();
	protected ChangeEvent changeEvent = null;
	
	/**
	 * Static and set true only by main, before the constructor runs, so getRootPane already routes
	 * to applicationFrame during doInit; it also gates closeWindow, which does nothing while it is
	 * false.
	 */
	private static boolean isApplication = false;
	

	/**
	 * Created for every instance, even through the no-argument constructor, but only the argument
	 * constructor fills, sizes and shows it.
	 */
	public DDEAppFrame applicationFrame = new DDEAppFrame();
	
	private JPanel leftPanel;
	private JSplitPane rightPanel;
	/**
	 * A horizontal split holding leftPanel (the metadata selector) and rightPanel, which is a
	 * vertical split of topPanel (reports) over bottomPanel (results); ActionZoomResults and
	 * reportRan move both dividers.
	 */
	JSplitPane mainPanel;
	
	private JPanel topPanel;
	private JPanel bottomPanel;
	
	private MetadataSelector selectorPanel = null;
	private ReportSelector reportPanel;

    private MultipleResultsPanel multiResultsPanel = null;
	
	/**
	 * A static count of setWaitCursor calls not yet matched by setDefaultCursor, shared by all
	 * components, so the wait cursor stays until the last caller releases it.
	 */
	private static int numberOfCallersSettingWaitCursor=0;
	/**
	 * Created on the first file open and reused afterwards, so every later open shows the same
	 * dialog object.
	 */
	FileSelectionDialog fileSelectionDialog = null;
    /**
     * One empty listener is shared by every glass pane. While a visible glass pane has a mouse
     * listener, Swing delivers mouse events to it instead of to the components beneath, which
     * blocks clicks during the wait.
     */
    private static MouseAdapter cursorMouseAdapter = null;
	
	// Actions
	protected ActionFileOpen actionFileOpen                          = null;
	protected ActionFilePrint actionFilePrint                        = null;
	protected ActionFileSaveAs actionFileSaveAs                      = null;
	protected ActionFileExit actionFileExit                          = null;
    protected ActionSetFormatSearchPath actionSetFormatSearchPath	 = null;
    protected ActionViewData     actionViewData                      = null;
    protected ActionViewFormatRanges actionViewFormatRanges			 = null;
    protected ActionZoomResults actionZoomResults					 = null;
    protected ActionHelp actionHelp                                  = null;
    protected ActionHelpAbout actionHelpAbout                        = null;
    /**
     * These four hold actions looked up by key in the child panels' action maps; ActionMap.get
     * returns null for a key that is not bound.
     */
    protected Action actionClearMetadataSelections                              = null;
    protected Action actionRunReports                                = null;
    protected Action actionClearReportSelections                     = null;
    protected Action actionDisplayReportProperties                   = null;
    
    /**
     * Pixel positions: the left divider starts 450 px from the window's left edge, and the right
     * divider starts 275 px from the top of the right side.
     */
    protected int DEFAULT_LEFT_DIVIDER_LOCATION = 450;
    protected int DEFAULT_RIGHT_DIVIDER_LOCATION = 275;
    /**
     * Also used by ActionZoomResults to compute the largest divider position that still counts as
     * open.
     */
    protected static final int DIVIDER_SIZE = 12;
    protected SelectorController selectorController = null;
    
    /**
     * Holds each DataExplorer and SDFEditorPanel launched by doViewData and doSDFEditor;
     * closeWindow walks it and closes those still displayable, and nothing in this class removes
     * entries.
     */
    private ArrayList externalAppDialogs = new ArrayList();
	
    /** The converted file dialog should always be displayed. */
    public static final int FILE_CONVERSION_STATUS_DIALOG_DISPLAY_ALWAYS = 0;

    /** The converted file dialog should be displayed only when a bad file is encountered. */
    public static final int FILE_CONVERSION_STATUS_DIALOG_DISPLAY_ONLY_ON_ERRORS = 1;
    
    /** The converted file dialog should never be displayed. */
    public static final int FILE_CONVERSION_STATUS_DIALOG_DISPLAY_NEVER = 2;
    
    /** Determines if a file conversion status dialog should be displayed or not. */
    protected int displayFileConversionStatusDialog = FILE_CONVERSION_STATUS_DIALOG_DISPLAY_ONLY_ON_ERRORS; 
    
	SplashScreen splash = null;
	
	/**
	 * Builds no window content: the panels and actions stay unset, because doInit runs only from
	 * the argument constructor.
	 */
	public DDEAppLoader()
	{
	    super();
	}
	
	public DDEAppLoader(String args[])
	{
		// The superclass receives the raw arguments; commandLineArguments, which doInit copies, is
		// inherited state rather than a field declared here.
		super(args);
		applicationFrame.setContentPane(getContentPane());
		// Closing goes through the windowClosing listener added here,
		// before doInit, so the frame closes even when the start fails; it asks for confirmation.
		applicationFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		applicationFrame.addWindowListener(new DDEAppWindowListener(this));
        applicationFrame.setTitle(RB.getStringResource("DataDefExplorer.ApplicationName.txt"));
        ImageIcon icon = null;
        // The icon is loaded before doInit but applied to the frame only after it.
        icon = RB.createImage(RB.getStringResource("DataDefExplorer.ApplicationIcon.txt"));
    
        log.debug("commandLineArguments=" + commandLineArguments);
        
        // doInit catches its own exceptions, so a startup failure does not stop the constructor:
        // the frame is still sized and shown, holding an error label instead of the split panes.
        doInit();
        

        applicationFrame.setIconImage(icon.getImage());
        // Neither setBounds nor pack decides the final size; centerWindow, called next, resizes
        // the frame to the screen size less 200 pixels in each direction.
        applicationFrame.setBounds(75, 75, 1000, 675);
        applicationFrame.pack();
        
		centerWindow();	
		
		hideSplashScreen();
		// The frame is shown only after sizing and centering, then brought to the front once.
		applicationFrame.setVisible(true);
		applicationFrame.toFront();
	}

	/**
	 * The program entry point; isApplication must be set before the constructor, because doInit's
	 * getRootPane call depends on it.
	 */
	public static void main(String[] args) 
	{
		log.debug(">>>> DDEAppLoader.main()");
		DDEAppLoader.isApplication=true;

		new DDEAppLoader(args);

		log.debug("<<<< DDEAppLoader.main()");

	}
	/**
	 * Centers the window
	 */
	private void centerWindow()
	{
	    //----- Centers the window --------------------------------

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

	    // Example: on a 1920 x 1080 screen the frame becomes 1720 x 880 and is placed at (100,
	    // 100), leaving a 100-pixel margin on every side.
	    this.applicationFrame.setSize(dim.width - 200 , dim.height - 200);

		int w = applicationFrame.getSize().width;
		int h = applicationFrame.getSize().height;
		int x = (dim.width-w)/2;
		int y = (dim.height-h)/2;

		applicationFrame.setLocation(x, y);
	}
    /**
     * Shuts the program down only when running as an application. With forceClose the confirmation
     * is skipped and n keeps 0; otherwise only the first button ("Yes", index 0) proceeds.
     * Answering "No", or closing the dialog (which returns a negative value), leaves everything
     * open.
     */
    void closeWindow(boolean forceClose) {
        log.debug(">>>>");
        if (DDEAppLoader.isApplication) {

            Object[] options = {"Yes", "No"};
            int n = 0;
            if (!forceClose) {
                n = JOptionPane.showOptionDialog(null,
                        "Are you sure you want to exit?", "Exit",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, // do not use a custom Icon
                        
                        options, // the titles of the buttons

                        options[0]);
            }
            if (n == 0 || forceClose) {
                int numApps = this.externalAppDialogs.size();
                // Each still-displayable DataExplorer or SDFEditorPanel is closed with the same
                // forceClose flag; any other or null entry fails both instanceof tests and is
                // skipped.
                for (int i=0; i < numApps; i++) {
                    Object someApp = externalAppDialogs.get(i);
                    if (someApp instanceof DataExplorer) {
                        DataExplorer de = (DataExplorer)someApp;
                        if (de.isDisplayable()) {
                            de.close(forceClose);
                        }
                    } else if (someApp instanceof SDFEditorPanel) {
                        SDFEditorPanel sdfEditor = (SDFEditorPanel)someApp;
                        if (sdfEditor.isDisplayable()) {
                            sdfEditor.close(forceClose);
                        }
                    }
                }
                log.debug("Shutting down the server.");
                // mainModel stays null when the server could not be reached at start.
                if (mainModel != null) mainModel.getServerWrapper().close();
                log.debug("Closing the application now.");
                // System.exit ends the JVM, so the closing log below runs only when the exit was
                // not confirmed.
                System.exit(0);
            }
            log.debug("<<<<");
        }
    }

	/**
	 * Redirects root pane lookups to applicationFrame when running as an application, so doInit's
	 * menu bar and content land in the frame; otherwise the superclass's root pane is used.
	 */
	public JRootPane getRootPane() {
		if (DDEAppLoader.isApplication) {
			return (this.applicationFrame.getRootPane());
		} else {
			return (super.getRootPane());
		}
	}
	
	/** Initializes the app.
	 *
	 */
	private void doInit() {
	    log.debug(">>>> doInit()");

		// Closes the inherited splashWindow first; showSplashScreen then only clears the local
		// splash field.
		this.splashWindow.close();
		this.showSplashScreen();
		
		JRootPane rootPane = null;
		rootPane = getRootPane();		
        // The content pane is cleared and given a BorderLayout, so the toolbar can sit NORTH and
        // the main split CENTER, or the error label CENTER on failure.
        Container contPane = getRootPane().getContentPane();
		contPane.removeAll();
		contPane.setLayout(new BorderLayout());
        
  		try {


   			log.debug("About to start MainModel: args=" + commandLineArguments);
   			// MainModel receives a new Hashtable copied from commandLineArguments, so adding or
   			// removing entries in one table does not affect the other.
   			mainModel = new MainModel(new Hashtable(commandLineArguments));
   			log.debug("MainModel should be started now = " + mainModel);
			
   			// A DDEAppTimeoutListener wrapping this loader is registered with the server's
   			// application factory.
   			mainModel.getServerWrapper().getApplicationFactory().addApplicationTimeoutShutdownListener(new DDEAppTimeoutListener(this));
   			
   			// Kept for the ViewHTMLDialog instances opened by the format-range, conversion-status
   			// and file-view code.
   			this.selectorController = mainModel.getServerWrapper().getSelectorController();
   			
   			this.mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);			
   			this.mainPanel.setDividerLocation(DEFAULT_LEFT_DIVIDER_LOCATION);
   			this.mainPanel.setOneTouchExpandable(true);
   			this.mainPanel.setDividerSize(DIVIDER_SIZE);

   			// Adding the metadata selector panel.
			selectorPanel = new MetadataSelector(mainModel.getServerWrapper(), mainModel.getSelectionModel());

   			leftPanel = new JPanel();
			leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.X_AXIS));
			
			mainPanel.setLeftComponent(leftPanel);
			leftPanel.add(selectorPanel);
   			
   			// For a VERTICAL_SPLIT pane, setLeftComponent puts topPanel on top and
   			// setRightComponent puts bottomPanel below it.
   			this.rightPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);			   			
   			mainPanel.setRightComponent(rightPanel);
   			
   			topPanel = new JPanel();
   			topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
   			TitledBorder reportsTitleBorder = BorderFactory.createTitledBorder(RB.getStringResource(MAIN_RESOURCE_TAG + "strReportsTitle.txt"));
   			topPanel.setBorder(reportsTitleBorder);
   			bottomPanel = new JPanel();
   			rightPanel.setLeftComponent(topPanel);
   			rightPanel.setRightComponent(bottomPanel);
   			rightPanel.setDividerLocation(this.DEFAULT_RIGHT_DIVIDER_LOCATION);

   			rightPanel.setOneTouchExpandable(true);
   			rightPanel.setDividerSize(DIVIDER_SIZE);
   			
   			// The report selector and the results panel are each driven by their own model from
   			// MainModel.
   			reportPanel = new ReportSelector(mainModel.getReportsModel());
   			
   			topPanel.add(reportPanel);
   
   //-- Adding a panel with all HTML results.
   
   			multiResultsPanel = new MultipleResultsPanel(mainModel.getResultsModel());

   			TitledBorder resultsTitleBorder = BorderFactory.createTitledBorder(RB.getStringResource(MAIN_RESOURCE_TAG + "strResultsTitle.txt"));
   			bottomPanel.setBorder(resultsTitleBorder);
   			bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        	
   			// BoxLayout ignores the BorderLayout.CENTER constraint, so the results panel simply
   			// fills bottomPanel along the X axis.
   			bottomPanel.add(multiResultsPanel, BorderLayout.CENTER);
   			
   			// Order matters. createActions reads selectorPanel's and reportPanel's action maps,
   			// buildMenus and buildToolbar wrap the action fields it sets, and enableActions then
   			// sets their first enabled states from the selector and the results panel.
   			createActions();
			
   			buildMenus();
			// rootPane is the frame's root pane when running as an application, so the menu bar
			// appears on applicationFrame.
			rootPane.setJMenuBar(menuBar);
			buildToolbar();
			enableActions();
            
			contPane.add(toolBar, BorderLayout.NORTH);
            contPane.add(mainPanel, BorderLayout.CENTER);
            
			// Both the metadata selector and this loader are told when a report has run; reportRan
			// here collapses the dividers so the results show.
			reportPanel.addReportRanListener(selectorPanel);
			reportPanel.addReportRanListener(this);
			
		} catch (Exception ex) {
		    String errorText = RB.getStringResource( MAIN_RESOURCE_TAG + "strStartupError.txt")
		        + " " + ex;
		    log.error(errorText, ex);
			JLabel errorLabel = new JLabel(errorText);
			
			ex.printStackTrace();
			contPane.add(errorLabel, BorderLayout.CENTER);
		}
		

        // If the root pane's parent is a JFrame, the frame is restored from the iconified state.
        if ( rootPane.getParent() instanceof JFrame ) {
			((JFrame)rootPane.getParent()).setState(Frame.NORMAL);
		}
		
        log.debug("<<<< doInit()");
	}
	/**
	 * Clears the splash screen reference; no splash screen is shown.
	 * 
	 * @see #hideSplashScreen()
	 */
	public void showSplashScreen()
	{
		splash = null;
	}

	/**
	 * Stops the splash screen, if one is running.
	 * 
	 * @see #showSplashScreen()
	 */
	public void hideSplashScreen()
	{
		// The null check makes this a no-op after showSplashScreen, which clears the field.
		if (splash != null) {
			splash.interrupt();
		}
	}	
	//------------------ Methods starting this line refer to the menu and toolbar bar -------------

	/** Builds all the menus.
	 * 
	 */
	public void buildMenus()
	{
		JMenu menu = null;
		JMenu submenu = null;
		JMenuItem menuItem = null;
		
		// A new menu bar is built on every call; doInit then installs it on the root pane.
		menuBar = new JMenuBar();
		
		try
		{
			
			//-----------------------------------------------------------------------------
			//                               File menu 
			//-----------------------------------------------------------------------------
			menu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuFile.txt", "mnudescFile.txt", "mnumnemFile.txt");
			menuBar.add(menu);

				// ----- Open action ----------------------------------------------

				menuItem = new JMenuItem(actionFileOpen );
				// A JMenuItem built from an Action takes its text, icon and enabled state from the
				// action and follows later setEnabled calls, so enableActions updates the menu
				// items and the toolbar buttons together.
				menu.add(menuItem);
				
				// ----- Save As action ----------------------------------------------
				
				menuItem = new JMenuItem(actionFileSaveAs );
				menu.add(menuItem);

				// ----- Print action ----------------------------------------------
				
				menuItem = new JMenuItem(actionFilePrint );
				menu.add(menuItem);
				
				// ----- Exit action
				
				menuItem = new JMenuItem(actionFileExit );
				menu.add(menuItem);
				
				
			//-----------------------------------------------------------------------------
			//                               Edit menu
			//-----------------------------------------------------------------------------
			menu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuEdit.txt", "mnudescEdit.txt", "mnumnemEdit.txt");
			menuBar.add(menu);
				
				// The Edit menu holds only the format search path command.
				menuItem = new JMenuItem( actionSetFormatSearchPath );
				menu.add(menuItem);
				
			//-----------------------------------------------------------------------------
			//                             View menu 
			//-----------------------------------------------------------------------------
			menu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuView.txt", "mnudescView.txt", "mnumnemView.txt");
			menuBar.add(menu);

				// The clear-selections and run-reports items wrap actions owned by the metadata
				// selector and the report selector, so their behaviour lives in those panels.
				menuItem = new JMenuItem( actionClearMetadataSelections );
				menu.add(menuItem);
		    			
				menuItem = new JMenuItem( actionViewData );
				menu.add(menuItem);
		    			
				menuItem = new JMenuItem( actionViewFormatRanges  );
				menu.add(menuItem);
				
				// A separator divides the selection and viewing commands from the zoom and run
				// commands.
				menu.addSeparator();				
	    			
                menuItem = new JMenuItem( actionZoomResults  );
                menu.add(menuItem);


	    		menuItem = new JMenuItem( actionRunReports );
	    		menu.add(menuItem);
	    		
			//-----------------------------------------------------------------------------
			//                             help menu 
			//-----------------------------------------------------------------------------
			menu = RB.makeMenu(MAIN_RESOURCE_TAG, "mnuHelp.txt", "mnudescHelp.txt", "mnumnemHelp.txt");
			menuBar.add(menu);

				// ----- Help About action ----------------------------------------------
				menuItem = new JMenuItem( actionHelpAbout );
				// The Help menu offers only the About item.
				menu.add(menuItem);
				
		}
		catch (Exception ex) {
			// A failure partway leaves the menus added so far in place; the error is shown over
			// the root pane's parent, which is the frame when running as an application.
			ex.printStackTrace();
			JOptionPane.showMessageDialog(getRootPane().getParent(), ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/** Builds the Toolbar buttons
	 *
	 */
	public void buildToolbar()
	{
		toolBar = new JToolBar();
		// A fixed toolbar that cannot be dragged off the window.
		toolBar.setFloatable(false);
	
		JButton button = null;
		
		try
		{
            button = new JButton(actionFileOpen);
            toolBar.add(button);  
            
            //----------------- Save button                
            
            button = new JButton(actionFileSaveAs);	
            // Setting text after construction overrides the name the Action supplied: a single
            // space leaves the button with a blank label, while setText(null) further down removes
            // the label entirely.
            button.setText(" ");
            toolBar.add(button);
            
            //----------------- Print button                            

            button = new JButton(actionFilePrint);	
            button.setText(" ");
            toolBar.add(button);
            
            //----------------- Clear selection button
            
	    		
	    	button = new JButton(actionClearMetadataSelections );
	    	// The clear-selections, zoom and run-reports buttons keep the text their actions
	    	// supply.
	    	toolBar.add(button);
	    					
	    	button = new JButton(actionViewData );
	    	toolBar.add(button);
	    	button.setText(null);
			
	    	button = new JButton(actionViewFormatRanges );
	    	toolBar.add(button);
	    	button.setText(null);	
	    					
	    	// The separator keeps the zoom and run buttons apart from the file and viewing
	    	// buttons.
	    	toolBar.addSeparator();		
	    	
	    	button = new JButton(actionZoomResults );
	    	toolBar.add(button);					

	    	button = new JButton(actionRunReports);
	    	toolBar.add(button);
		}
		catch (Exception ex) {
			// A failure here only shows the error dialog; buttons added before it remain on the
			// toolbar.
			JOptionPane.showMessageDialog(getRootPane().getParent(), ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}	
	}
	
	/**	Creates the Actions
	 */
	public void createActions()
	{
		// The actions owned by this class are created first; the remaining four are shared with
		// the child panels below.
		actionFileOpen          = new ActionFileOpen();
		actionFileSaveAs        = new ActionFileSaveAs();
		actionFilePrint         = new ActionFilePrint();
		actionSetFormatSearchPath = new ActionSetFormatSearchPath();
		actionViewData			= new ActionViewData();
		actionViewFormatRanges 	= new ActionViewFormatRanges();
		actionFileExit          = new ActionFileExit();
		actionZoomResults		= new ActionZoomResults();

		actionHelp              = new ActionHelp();
		actionHelpAbout         = new ActionHelpAbout();
		
		// These actions are taken from the child panels' action maps by key.
		ActionMap metadataSelectorActionMap = selectorPanel.getActionMap() ;
		
		// The same key "clearAllSelections" is looked up in two different maps, so
		// actionClearMetadataSelections and actionClearReportSelections are separate actions
		// belonging to separate panels.
		actionClearMetadataSelections = metadataSelectorActionMap.get("clearAllSelections");

		ActionMap reportSelectorActionMap = reportPanel.getActionMap();
		
		actionRunReports = reportSelectorActionMap.get("runReports");

		actionDisplayReportProperties = reportSelectorActionMap.get("displayProperties");
		
		actionClearReportSelections = reportSelectorActionMap.get("clearAllSelections");
		
	}
	/** Set proper enable/disable for toolbar and menu items 
	 * 
	 */
	public void enableActions()
	{
		// The view-data action is enabled exactly when the selector returns a non-null row id for
		// a single dataset, and the format-range action exactly when it returns one for a single
		// catalog.
		String memberRowID;
		
		memberRowID = selectorPanel.getSingleDatasetSelected();
		if (memberRowID == null) {
			actionViewData.setEnabled(false);
		} else {
			actionViewData.setEnabled(true);
		}
		
	    memberRowID = selectorPanel.getSingleCatalogSelected();	
	    if (memberRowID == null) {
			actionViewFormatRanges.setEnabled(false);
		} else {
			actionViewFormatRanges.setEnabled(true);
		}
		
		// Print and Save As follow the results panel's print state; any exception while asking
		// disables both.
		try {
			if (multiResultsPanel.resultPanel.isPrintEnabled())
			{
				actionFileSaveAs.setEnabled(true);
				actionFilePrint.setEnabled(true);
			} else {
				actionFilePrint.setEnabled(false);
				actionFileSaveAs.setEnabled(false);
			}
		} catch (Exception ex) {
			actionFilePrint.setEnabled(false);
			actionFileSaveAs.setEnabled(false);
		}
	}
	

    /**
     * Null components are ignored before counting. A component with no top-level ancestor is
     * counted but gets no wait cursor, so each counted call still needs a matching
     * setDefaultCursor.
     */
    public static void setWaitCursor(JComponent component) {
        if (component == null) {
            return;
        }
        numberOfCallersSettingWaitCursor++;
        log.debug("numberOfCallersSettingWaitCursor=" + numberOfCallersSettingWaitCursor);
        
        // The cast requires the top-level ancestor to be a RootPaneContainer, such as a JFrame,
        // JDialog or JApplet, whose glass pane covers the whole window.
        RootPaneContainer	root = (RootPaneContainer)(component.getTopLevelAncestor());
        if (root == null) {
            return;
        }
        if (DDEAppLoader.cursorMouseAdapter == null) {
            DDEAppLoader.cursorMouseAdapter = new MouseAdapter(){};
        }
        root.getGlassPane().addMouseListener(DDEAppLoader.cursorMouseAdapter);
        root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The glass pane is made visible, so its cursor shows and its mouse listener catches
        // clicks across the whole window.
        root.getGlassPane().setVisible(true);
    }

    public static void setDefaultCursor(JComponent component) {
        if (component == null) {
            return;
        }
        // Example: two nested callers raise the count to 2; the first release drops it to 1 and
        // the cursor stays busy, and the second drops it to 0, which brings back the default
        // cursor.
        numberOfCallersSettingWaitCursor--;
        log.debug("numberOfCallersSettingWaitCursor=" + numberOfCallersSettingWaitCursor);
        
        // Clamping to zero absorbs extra releases, for example when an error path calls this
        // without a matching setWaitCursor, so later pairs still balance.
        if (numberOfCallersSettingWaitCursor<=0) {
            numberOfCallersSettingWaitCursor=0;
            RootPaneContainer	root = (RootPaneContainer)(component.getTopLevelAncestor());
            if (root == null) {
                return;
            }
            root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // Removing the listener and hiding the glass pane lets mouse events reach the window's
            // components again.
            root.getGlassPane().removeMouseListener(DDEAppLoader.cursorMouseAdapter);
            root.getGlassPane().setVisible(false);
        }
    }

    
    
    // Action processors
    
    
	/*********************************************************************************************
	*
	*                               ActionFileOpen 
	*
	/*****************************************************************************************/
    private class ActionFileOpen extends AbstractAction
	//========================================================
	{

		//----------------------
	    
		public ActionFileOpen() 
		{
			RB.setActionPropertiesFromResource(this, "DDEAppLoader", "ActionFileOpen");
		}
		//-----------------------
		public void actionPerformed(ActionEvent e)
		{ 

            log.debug(">> DDEAppLoader: actionFileOpen");
            // The catch below shows this resource text; the CREATESASLIBRARY branch replaces it
            // with a more specific message before throwing.
            String errorMessage = RB.getStringResource(MAIN_RESOURCE_TAG + "strFileOpenError.txt");
            
            try {
            // The dialog is created once, owned by applicationFrame with no initial selection or
            // action, and is reused by later opens.
            if (fileSelectionDialog == null) {
                FileInfo initialSelection = null;
                String initialAction = null;
                fileSelectionDialog = new FileSelectionDialog(applicationFrame, mainModel.getServerWrapper(), initialSelection, initialAction);

            }
				fileSelectionDialog.setVisible(true);
				// didOK, the selection and its action are read as soon as setVisible returns; when
				// didOK is false nothing else happens.
				if (fileSelectionDialog.didOK == false)
				{
				    if (log.isDebugEnabled()) {
				        log.debug("*****************************************************************.");
    				    log.debug("didOK==false -- DDEAppLoader needs to ignore this.");
    				    log.debug("*****************************************************************.");
				    }
				}
				else
				{
					FileInfo file = fileSelectionDialog.getSelection();
					String action = fileSelectionDialog.getSelectionAction();
			        if (log.isDebugEnabled()) {
			            log.debug("*****************************************************************.");
			            log.debug("didOK==true -- DDEAppLoader needs to cause appropriate refresh.");
			            log.debug("file=" + file);
			            log.debug("action=" + action);
			            log.debug("*****************************************************************.");
			        }
					
					String[][] actionSettings = null;
					
					try {
						// Settings are rows whose first column is the key and whose second is the
						// value; only those two columns are read below.
						actionSettings = mainModel.getServerWrapper().getActionSettings(action);
			            if (log.isDebugEnabled()) {
			                for(int i=0; i<actionSettings.length; i++) {
			                    for(int j=0; j<actionSettings[i].length; j++) {		     
								    log.debug("actionSettings[" + i + "][" + j + "]=" + actionSettings[i][j]);
			                    }	
			                }
			            }		
					}
					catch (Exception ex) {
						log.error("*** Error getting the action's settings.  Action will not be performed.", ex);
						log.error("***      file=\"" + file + "\"");
						log.error("***    action=" + action + "\"");
					}
					
					
					String key=null;
					String value=null;
					
					String executablePath = null;
					String applicationMode = null;
					// Defaults to "N", so with no REFRESHSELECTOR setting the file is opened in a
					// viewer and the selector tables are left as they are.
					String refreshSelector = "N";
					
					for(int actionIndex=0; actionIndex<actionSettings.length; actionIndex++) {
						
						String[] actionSetting = actionSettings[actionIndex];
						// Keys are compared without case, and a later row with the same key
						// overrides an earlier one. For example, rows {"refreshSelector","y"} and
						// {"ApplicationMode","SDD"} give refreshSelector "Y" and applicationMode
						// "SDD", with executablePath left null.
						key = actionSetting[0].toUpperCase();
						value = actionSetting[1];
						
						if (log.isDebugEnabled()) {
						    log.debug("key=" + key + " value=" + value);
						}
						
						if (key.equalsIgnoreCase("EXECUTABLE")) {
							executablePath = value;
						} else if (key.equalsIgnoreCase("REFRESHSELECTOR")) {
							refreshSelector = value.toUpperCase(); 
						} else if (key.equalsIgnoreCase("APPLICATIONMODE")) {
						    applicationMode = value;								
						}
						
					}													
					if (log.isDebugEnabled()) {
					    log.debug("executablePath=" + executablePath 
		                    + " refreshSelector=" + refreshSelector
		                    + " applicationMode=" + applicationMode);
					}
					// A null selection ends here without a cursor change, a library or a dialog.
					if (file!=null)
					{
						// From here on, every path must restore the cursor: the "N" branch before
						// its return, the refresh path near the end, or the catch below.
						setWaitCursor(mainPanel);
						
						Hashtable relatives = null;
						
						String newLibref = null;
						String newPath = null;
						
						// The single chosen file goes into a table under key "0", the shape that
						// the server's caching, sibling and children calls take.
						Hashtable selectedFiles = new Hashtable();
						selectedFiles.put("0", file);
						relatives = new Hashtable();
						// ---------------------------------------------------------
						//       if the selector is to remain the same
						// ---------------------------------------------------------						
						
						String fileType;
						fileType = file.getExtension();					
						
						// With "N", the file is cached into a new temporary library and handed to
						// a viewer chosen by the action name; action names not listed below only
						// restore the cursor.
						if (refreshSelector.equalsIgnoreCase("N"))
						{				
							newPath = mainModel.getServerWrapper().createNewTempLib();
							
							newLibref = mainModel.getServerWrapper().allocateLibrary(newPath);
							
							if (log.isDebugEnabled()) {
							    log.debug("Hashtable sent to doFileSelectorCaching: " + selectedFiles);
							    log.debug("                                newPath: " + newPath);
							    log.debug("                              newLibref: " + newLibref);
							}
							// relatives is keyed by library ref; in this branch its entry for
							// newLibref is only logged.
							relatives = 
								mainModel.getServerWrapper().doFileSelectorCaching(selectedFiles, newPath, newLibref);	
							
							if (log.isDebugEnabled()) {
							    log.debug("relatives=" + relatives);
							}
							Hashtable tHash = (Hashtable) relatives.get(newLibref);
							if (log.isDebugEnabled()) {
							    log.debug("tHash=" + tHash);
							    log.debug("file=" + file);
							}
							
							
							if (action.equalsIgnoreCase("VIEWDATA"))
							{
								// VIEWDATA opens the file only when the server classes its
								// extension as category "DATA"; any other category gets an
								// information message.
								if (mainModel.getServerWrapper().getCategoryFromFileType(fileType).equalsIgnoreCase("DATA")) 
								{
									
									doViewData(file, applicationMode);
								}
								else
								{
									JOptionPane.showMessageDialog(
										null, "Selected file may not be viewed with the registered viewer.",
										"Information", JOptionPane.INFORMATION_MESSAGE);
								}
							} else if (action.equalsIgnoreCase("VIEWSTUDYDEFINITION"))	{	
								doViewData(file, applicationMode);

							} else if (action.equalsIgnoreCase("ODMVIEWER")) {				
								doODMViewer(file, applicationMode);
							} else if (action.equalsIgnoreCase("SDFXMLEDITOR")) {
								doSDFEditor(file, applicationMode);
							} else if (action.equalsIgnoreCase("DEFAULTBROWSER")) {
								doDefaultBrowser(file);
							}
							setDefaultCursor(mainPanel);
							// Returning here skips initTables and displayConvertedFiles, so these
							// actions leave the selector untouched.
							return;
						}
						// Otherwise refresh the selector panel
						
						String newMember = null; 
						
						// EXPLOREMETADATA allocates a temporary library from "DDE", looks up the
						// chosen file's siblings and caches all of them into it.
						if (action.equalsIgnoreCase("EXPLOREMETADATA"))	{	
							newPath = null;
							
							newLibref = mainModel.getServerWrapper().allocateNewTempLib("DDE");
							
							newPath = mainModel.getServerWrapper().getLibraryPath(newLibref);
							
							relatives = 
								mainModel.getServerWrapper().getFileSelectorSiblings(selectedFiles, newLibref);	
							
							relatives = 
								mainModel.getServerWrapper().doFileSelectorCaching(relatives, newPath, newLibref);	
							
						} else if (action.equalsIgnoreCase("CREATESASLIBRARY")) {
							
							newPath = null;

							newLibref = mainModel.getServerWrapper().allocateNewTempLib("DDE");
							
							newPath = mainModel.getServerWrapper().getLibraryPath(newLibref);						
								
							//if container search children for all supported data types.
							relatives = 
								mainModel.getServerWrapper().getFileSelectorChildren(selectedFiles, newLibref);	
							
							// A null result removes the library just allocated, so it is not left
							// behind, and the replaced errorMessage is what the catch dialog then
							// shows.
							if (relatives==null)
							{
                                mainModel.getServerWrapper().removeTempLib(newLibref);						
								errorMessage = "Unable to allocate library to the selected container.";	
								throw new Exception(errorMessage);	
							} 
							
							//caching to temp dir
							
							relatives = 
								mainModel.getServerWrapper().doFileSelectorCaching(relatives, newPath, newLibref);	
							
							
							
						} else if (action.equalsIgnoreCase("CREATEXPTSASLIBRARY"))	{						
							newPath = null;
							
							newLibref = mainModel.getServerWrapper().allocateNewTempLib("DDE");
							
							newPath = mainModel.getServerWrapper().getLibraryPath(newLibref);
							
							
							
							relatives = 
								mainModel.getServerWrapper().doFileSelectorCaching(selectedFiles, newPath, newLibref);
							log.debug("Hashtable returned by "  + 
							"CREATEXPTSASLIBRARY doFileSelectorCaching:  " + relatives);
							
						}  else if (action.equalsIgnoreCase("RENDERINSAS"))	{						
							newPath = null;
							
							newLibref = mainModel.getServerWrapper().allocateNewTempLib("DDE");
							
							newPath = mainModel.getServerWrapper().getLibraryPath(newLibref);
							
							
							SelectorController sc = mainModel.getServerWrapper().getSelectorController();
							// putFilesOnServer returns a replacement table, which is then cached
							// in place of the original selection.
							selectedFiles = sc.putFilesOnServer(selectedFiles);
							log.debug("Hashtable returned by "  + 
							"putFilesOnServer(selectedFiles):  " + selectedFiles);
							relatives = 
								mainModel.getServerWrapper().doFileSelectorCaching(selectedFiles, newPath, newLibref);
							
						} else {
							log.info("*** The action is invalid and will not be performed.");
							log.info("***      file=\"" + file + "\"");
							log.info("***    action=" + action + "\"");						
							throw new Exception("The action is invalid and will not be performed.");
						}
						
						// Records the opened file against its new library before the cached
						// entries for newLibref are scanned.
						mainModel.getServerWrapper().updateOpenedLibraries(file, newLibref, newPath);	
						Hashtable addedLibrary = (Hashtable) relatives.get(newLibref);
						Enumeration enumer = addedLibrary.keys();
						// Looks for the cached entry whose name matches the opened file's name
						// without case; the first match sets newMember and ends the loop, and no
						// match leaves newMember null.
						while (enumer.hasMoreElements()) {
							
							Object dkey = enumer.nextElement();
							MetadataServerClient.SelectableFile addedDataset = (MetadataServerClient.SelectableFile) addedLibrary.get(dkey);
							
							String newDisplayName = addedDataset.fileInfo.getName();
							fileType = addedDataset.fileInfo.getExtension();						
							
							String oldName;
							String returnFile;
							
							oldName = file.getName();				
							
							if (!oldName.equalsIgnoreCase(newDisplayName)) {
								continue;
							}
							
							returnFile = addedDataset.getGetFileAsTypeReturnFile();
							
							log.debug("oldName = " + 
								oldName + ", newName = " + newDisplayName + ", returnFile = " + returnFile);
								
								
							newMember = addedDataset.fileInfo.getSasname();
							
							// Example: a sasname of "LIB1.DM" with category "DATA" gives
							// "LIB1.DM.*DATA". With no sasname but a return file, libref "DDE1"
							// and name "dm.xpt" give "DDE1.DM.*DATA". With neither, newMember
							// stays null.
							newMember = (newMember!=null) ? 
								newMember + ".*" + mainModel.getServerWrapper().getCategoryFromFileType(fileType) :
									(returnFile!=null) ? 
										  newLibref + "." + newDisplayName.substring(0, newDisplayName.indexOf('.')).toUpperCase() + ".*" + 
										  mainModel.getServerWrapper().getCategoryFromFileType(fileType) : 
										  null ;							
							
							
							break;
							
						}
						
						// initTables receives one library, at most one member and an empty
						// contents list.
						ArrayList newLibraries = new ArrayList();
						ArrayList newMembers = new ArrayList();
						ArrayList newContents = new ArrayList();
					
						newLibraries.add(newLibref);
						if (newMember!=null)
						{
							newMembers.add(newMember);
							log.debug("newMember added to membersSelectionList in DDEAppLoader:  " + newMember);
						}
						log.debug("calling initTables: libraries=" + newLibraries
                                + " members=" + newMembers
                                + " contents=" + newContents);
						selectorPanel.initTables(newLibraries, newMembers, newContents);
					
					setDefaultCursor(mainPanel);
					// Reports the conversion result of every file cached into newLibref, subject
					// to displayFileConversionStatusDialog.
					displayConvertedFiles(newLibref);
				}
				
			}
            
            } catch (Exception ex) {
                // Any failure, including the explicit throws above, lands here; if it happened
                // before setWaitCursor, the clamp in setDefaultCursor absorbs the extra release.
                log.error("Could not perform actionFileOpen", ex);
                JOptionPane.showMessageDialog(null, errorMessage, "Open", JOptionPane.INFORMATION_MESSAGE);
                setDefaultCursor(mainPanel);
            }
            log.debug("<< DDEAppLoader: actionFileOpen");
		}	
	}
    /*********************************************************************************************
	 *                                    ActionViewData
	 *****************************************************************************************/
    private class ActionViewData extends AbstractAction
    //========================================================
	{

        //----------------------
        public ActionViewData() 
        {
            RB.setActionPropertiesFromResource(this, "DDEAppLoader", "ActionViewData");
        }
        //-----------------------
        public void actionPerformed(ActionEvent e)
        { 
            log.debug(">>>> ActionViewData.actionPreformed()");
            
            String memberRowID;

			// Uses the selector's single selected dataset row id; when it is null nothing is
			// viewed.
			memberRowID = selectorPanel.getSingleDatasetSelected();
            log.debug(">>>> ActionViewData.actionPreformed() memberRowID = " + memberRowID);
			if (memberRowID != null) {
				// Maps the row id to a FileInfo; a null result is handled further down by building
				// a FileInfo from the row id.
				FileInfo file = 
					mainModel.getServerWrapper().getMembersRowHashtable(memberRowID);
                
				
				String[][] actionSettings = null;
				String executablePath = null; 
				String key=null;
				String applicationMode = null;
				String value=null;
				String refreshSelector = "N";
                
                // Of these settings, only applicationMode affects the call to doViewData; if they
                // cannot be read, the data is not shown.
                try {
					actionSettings = mainModel.getServerWrapper().getActionSettings("VIEWDATA");
                } catch (Exception ex) {
                    log.error("*** Error getting the action's settings.  Action will not be performed.", ex);
                    log.error("***      file=\"" + file + "\"");
                    return;
                }
					
				for(int actionIndex=0; actionIndex<actionSettings.length; actionIndex++) {
					
					String[] actionSetting = actionSettings[actionIndex];
					key = actionSetting[0].toUpperCase();
					value = actionSetting[1];
					
					log.debug("key=" + key + " value=" + value);
					
					if (key.equalsIgnoreCase("EXECUTABLE")) {
						executablePath = value;
					} else if (key.equalsIgnoreCase("REFRESHSELECTOR")) {
						refreshSelector = value.toUpperCase(); 
					} else if (key.equalsIgnoreCase("APPLICATIONMODE")) {
						applicationMode = value;
					}
					
				}
				
				log.debug("executablePath=" + executablePath 
					+ " refreshSelector=" + refreshSelector
					+ " applicationMode=" + applicationMode);				

				if (file!=null) {
					doViewData(file, applicationMode);
				} else {
					
					// Example: row id "WORK1.DM.*DATA" gives libref "WORK1" (before the first dot)
					// and name "DM" (up to ".*DATA"). The path then becomes the library path, the
					// separator and "DM.sas7bdat".
					int dot = memberRowID.indexOf('.');
					
					String newPath = mainModel.getServerWrapper().getLibraryPath(
							memberRowID.substring(0,dot));
					
					String newName = memberRowID.substring(dot + 1, 
						memberRowID.indexOf(".*DATA"));
										   
					newPath += File.separator + newName + ".sas7bdat";
					
					log.debug("about to call doViewData file=" +
							file + "\nnewPath=" + newPath);
					
					// A FileInfo is built by hand with source "sassample", the full path as its
					// name and item type "sas7bdat".
					file = new FileInfo();
					file.setSource("sassample");
					file.setName(newPath);
					file.setItemType("sas7bdat");
                    doViewData(file, applicationMode);
				}	
			}
			
            log.info("TODO:  Handle DDEAppLoader ViewData requestFocus()...");

            log.debug("<<<< ActionViewData.actionPreformed()");
        }
    }		
    /*********************************************************************************************
	 *                                 ActionHelpAbout
	 *****************************************************************************************/
    private class ActionHelpAbout extends AbstractAction
    //========================================================
	{

        //----------------------
        public ActionHelpAbout() 
        {
            RB.setActionPropertiesFromResource(this, "DDEAppLoader", "ActionHelpAbout");
        }
        //-----------------------
        public void actionPerformed(ActionEvent e)
        { 
            log.debug(">>>> ActionHelpAbout.actionPreformed()" + e);
            // A new About dialog owned by the frame is created on every use.
            AboutDialog aboutDialog = new AboutDialog(applicationFrame);
            aboutDialog.show();
            log.debug("<<<< ActionHelpAbout.actionPreformed()");
        }
    }
    /*********************************************************************************************
	 *                                 ActionHelp
	 *****************************************************************************************/
    private class ActionHelp extends AbstractAction
    //========================================================
	{

        //----------------------
        public ActionHelp() 
        {
            RB.setActionPropertiesFromResource(this, "DDEAppLoader", "ActionHelp");
        }
        //-----------------------
        public void actionPerformed(ActionEvent e)
        { 
            log.debug(">>>> ActionHelp.actionPreformed()" + e);
            
            // Help only reports that no help is available.
            JOptionPane.showMessageDialog(
            	null, "The help is not yet available.",
            	"Information", JOptionPane.INFORMATION_MESSAGE);
            
            log.debug("<<<< ActionHelp.actionPreformed()");
        }
    }
    /*********************************************************************************************
	 *                                 ActionSetFormatSearchPath
	 *****************************************************************************************/
    private class ActionSetFormatSearchPath extends AbstractAction
    //========================================================
	{

        //----------------------
        public ActionSetFormatSearchPath() 
        {
            RB.setActionPropertiesFromResource(this, "DDEAppLoader", "ActionSetFormatSearchPath");
        }
        //-----------------------
        public void actionPerformed(ActionEvent e)
        { 
            log.debug(">>>> ActionSetFormatSearchPath.actionPreformed()" + e);
			
            boolean problem = false;
            
            MetadataServerClient serverWrapper = mainModel.getServerWrapper();

            // Each row describes one allocated catalog, and its first column becomes a choice in
            // the dialog.
            String[][] allocatedFormatCatalogs = serverWrapper.getAllocatedFormatCatalogs();
            
            if (log.isDebugEnabled() && allocatedFormatCatalogs != null) {
                log.debug("allocatedFormatCatalogs.length=" + allocatedFormatCatalogs.length);
                for(int i=0; i<allocatedFormatCatalogs.length; i++) {
                    
                    for(int j=0; j<allocatedFormatCatalogs[i].length; j++) {
                        log.debug("allocatedFormatCatalogs[" + i + "][" + j + "]" + "=" +
                                allocatedFormatCatalogs[i][j]);
                    }	
                }
            }
            
            // A null array means the list could not be fetched and gets its own message; an empty
            // array means no format catalogs are allocated.
            if (allocatedFormatCatalogs != null) {
                
                if (allocatedFormatCatalogs.length<=0) {    
                    JOptionPane.showMessageDialog(
                    null, "No catalogs that contain formats are currently allocated.",
                    "Information", JOptionPane.INFORMATION_MESSAGE);		
                    return;
                }
                
                ArrayList available = new ArrayList();
                
                for(int i=0; i<allocatedFormatCatalogs.length; i++) {		     
                    
                    String text = allocatedFormatCatalogs[i][0];				    
                    available.add(text);
                }	   
                
                ArrayList current = new ArrayList();
                
                // The current search path is passed to the dialog beside the available catalogs.
                String[] formatSearch=serverWrapper.getFmtSearch();
                log.debug("SetFormatSearchPath: formatSearch.length (returned by getFmtSearch())=" + formatSearch.length);
                for (int i=0; i<formatSearch.length; i++) {
                    String lib = formatSearch[i];
                    log.debug("SetFormatSearchPath: formatSearch[i]=" + lib);
                    
                    current.add(lib);
                }
                
                DualSelectorDialog dialog = new DualSelectorDialog(null, "Set Format SearchPath" , available, current);
                
                // The selections are read right after the dialog is constructed, and the dialog is
                // disposed afterwards.
                ArrayList newSelections = dialog.getSelections();
                log.debug("SetFormatSearchPath newSelections=" + newSelections);
                
                dialog.dispose();
                // A null result leaves the search path alone; otherwise the path is replaced in
                // the order returned, and an empty selection sets a zero-length path.
                if (newSelections != null) {
                    int max = newSelections.size();
                    String[] newSelArray = new String[max];
                    for (int i=0; i<max; i++) {
                        newSelArray[i] = (String) newSelections.get(i);
                    }
                    if(newSelArray.length>0) { 
                        serverWrapper.setFmtSearch(newSelArray);
                    } else { 
                        serverWrapper.setFmtSearch(new String[0]);
                    }
                    log.debug("<<<< ActionSetFormatSearchPath.actionPreformed()");
                }
            } else {
                JOptionPane.showMessageDialog(
                    null, "Could not retrieve any format catalogs.",
                    "Information", JOptionPane.INFORMATION_MESSAGE);
            }
    
        }
    }
    /*********************************************************************************************
	 *                                 ActionFileExit
	 *****************************************************************************************/
    private class ActionFileExit extends AbstractAction
    //========================================================
	{

        //----------------------
        public ActionFileExit() 
        {
            RB.setActionPropertiesFromResource(this, "DDEAppLoader", "ActionFileExit");
        }
        //-----------------------
        public void actionPerformed(ActionEvent e)
        { 
            log.debug(">>>> ActionFileExit.actionPreformed()" + e);
			// Passing false asks the user to confirm before anything closes.
			closeWindow(false);
            log.debug("<<<< ActionFileExit.actionPreformed()");
        }
    }
    /*********************************************************************************************
	 *                                 ActionFilePrint 
	 *****************************************************************************************/
    private class ActionFilePrint extends AbstractAction
    //========================================================
	{

        //----------------------
        public ActionFilePrint() 
        {
            RB.setActionPropertiesFromResource(this, "DDEAppLoader", "ActionFilePrint");
        }
        //-----------------------
        public void actionPerformed(ActionEvent e)
        { 
            log.debug(">>>> ActionFilePrint.actionPreformed()" + e);
	// Print and Save As act on whatever report the results panel shows; enableActions disables
	// both when printing is not possible.
	multiResultsPanel.printCurrentReport();
            log.debug("<<<< ActionFilePrint.actionPreformed()");
        }
    }
    /*********************************************************************************************
	 *                                 ActionFileSaveAs 
	 *****************************************************************************************/
    private class ActionFileSaveAs extends AbstractAction
    //========================================================
	{

        //----------------------
        public ActionFileSaveAs() 
        {
            RB.setActionPropertiesFromResource(this, "DDEAppLoader", "ActionFileSaveAs");
        }
        //-----------------------
        public void actionPerformed(ActionEvent e)
        { 
            log.debug(">>>> ActionFileSaveAs.actionPreformed()" + e);
	    multiResultsPanel.saveAs();
            log.debug("<<<< ActionFileSaveAs.actionPreformed()");
        }
    }
    /*********************************************************************************************
	 *                                    ActionViewFormatRanges
	 *****************************************************************************************/
    private class ActionViewFormatRanges extends AbstractAction
    //========================================================
	{

        //----------------------
        public ActionViewFormatRanges() 
        {
            RB.setActionPropertiesFromResource(this, "DDEAppLoader", "ActionViewFormatRanges");
        }
        //-----------------------
        public void actionPerformed(ActionEvent e)
        { 
            log.debug(">>>> ActionViewFormatRanges.actionPreformed()" + e);
            try {
	            ArrayList selectionList = mainModel.getSelectionModel().getSelectionList();
	            // The server builds the ranges from the current selection list; a null result is
	            // reported as no catalog or format selected.
	            String fmtRanges = mainModel.getServerWrapper().getSASFormatRanges(selectionList);
	            if (fmtRanges != null) {
	            	new ViewHTMLDialog(
                        applicationFrame, "View Format Ranges", false, 
                        fmtRanges, false, selectorController);
	            } else {
		    		JOptionPane.showMessageDialog(applicationFrame, "No catalog or format selected." , "Message",
		    				JOptionPane.PLAIN_MESSAGE);
	            }
	            
            } catch (Exception ex) {
                // Errors are only logged and no message reaches the user.
                log.error("Error", ex);
            }
            // Runs after both success and failure, so the enabled states reflect the current
            // selection afterwards.
            enableActions();
            log.debug("<<<< ActionViewFormatRanges.actionPreformed()");
        }
    }
    /*********************************************************************************************
	 *                                    ActionZoomResults
	 *****************************************************************************************/
    private class ActionZoomResults extends AbstractAction
    //========================================================
	{

        //----------------------
        public ActionZoomResults() 
        {
            RB.setActionPropertiesFromResource(this, "DDEAppLoader", "ActionZoomResults");
        }
        //-----------------------
        public void actionPerformed(ActionEvent e)
        { 
            log.debug(">>>> ActionZoomResults.actionPreformed()" + e);
            int mainLocation = mainPanel.getDividerLocation();
            int rightLocation = rightPanel.getDividerLocation();
            // Positions above 1 and below these limits count as open; the limits leave room for
            // the 12-pixel divider.
            int mainMax = mainPanel.getWidth() - DIVIDER_SIZE - 1;
            int rightMax = rightPanel.getHeight() - DIVIDER_SIZE - 1;
            // Three presses form a cycle. With both dividers open, the report pane collapses; with
            // the right divider at an edge, the selector collapses as well; once the main divider
            // is at an edge, both return to halfway. For example, a 1000-pixel-wide main split at
            // 450 is open, because 1 < 450 < 987.
            if ((1 < mainLocation) && (mainLocation < mainMax)) {
                if ((1 < rightLocation) && (rightLocation < rightMax)) {
                    // 0.0 moves the vertical divider to the top, giving the results the whole
                    // right side.
                    rightPanel.setDividerLocation(0.0);
                } else {
                    // 0.0 on the horizontal split hides the selector, leaving only the results.
                    mainPanel.setDividerLocation(0.0);
                }
            } else {
                // Proportional positions split each pane evenly, whatever its current size.
                mainPanel.setDividerLocation(0.5);
                rightPanel.setDividerLocation(0.5);
            }
            
            
            log.debug("<<<< ActionZoomResults.actionPreformed()");
        }
    }
	/**
	 * After a report runs, both dividers go to zero so the results panel fills the window, and
	 * enableActions switches print and save on once the results allow it.
	 */
	public void reportRan(EventObject event)
	{
		mainPanel.setDividerLocation(0.0);
		rightPanel.setDividerLocation(0.0);
		enableActions();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		// Only logs the event; no state changes.
		log.debug("stateChanged() event=" + e);
	}
	/**
	 * A JFrame through which code holding the frame can refresh the loader's actions by calling
	 * its enableActions.
	 */
	public class DDEAppFrame extends JFrame
	{
		public void enableActions()
		{
			DDEAppLoader.this.enableActions();
		}
	}
	
	
    /**
     * Builds an HTML report on the conversion of every file in library inLibRef and shows it
     * according to displayFileConversionStatusDialog; a null libref or DISPLAY_NEVER skips all of
     * the work.
     */
    public void displayConvertedFiles(String inLibRef)
    {
        if (inLibRef != null) {
            if (this.displayFileConversionStatusDialog != DDEAppLoader.FILE_CONVERSION_STATUS_DIALOG_DISPLAY_NEVER) {
                String displayFont = "MS Sans Serif";
                try {
                    // The REPORTFONT option is used when it can be read; any exception keeps "MS
                    // Sans Serif".
                    displayFont = this.mainModel.getServerWrapper().getGenericReportOption("REPORTFONT");
                } catch (Exception ex) {
                    displayFont = "MS Sans Serif";
                }
                String headerText = "<HTML><BODY>";
                String font = "<FONT SIZE=\"3\" FACE=\"" + displayFont + "\">"; 
                String endFont = "</FONT>";
                String footerText = "</BODY></HTML>";


                String fileName =   "<i>Unknown</i>";
                String fileStatus = "<i>Unknown</i>";
                boolean fileStatusSuccessful = false;
                String message;
                
                // The library's row table maps keys to SelectableFile entries, and each entry
                // becomes one table row.
                Hashtable members = this.mainModel.getServerWrapper().getLibrariesRowHashtable(inLibRef);
                

                String fileStatusTable = "<TABLE BORDER=1 WIDTH=100%>"; 
                fileStatusTable += "<tr><th valign=top nowrap style='background:#CCCCCC'>" + font +"<B>File</B>" + endFont + "</th><th style='background:#CCCCCC'>" + font + "<B>Status</B>" + endFont + "</th></tr>";
                int goodFileCount = 0;
                int badFileCount = 0;
                Enumeration enumer = members.keys();
                while (enumer.hasMoreElements()) {
                    Object dkey = enumer.nextElement();
                    MetadataServerClient.SelectableFile file = (MetadataServerClient.SelectableFile) members.get(dkey);
                    fileName = file.fileInfo.getName();
                    // The ampersand must be escaped first; otherwise the "&" inside "&lt;", "&gt;"
                    // and "&quot;" produced by the later steps would be escaped a second time.
                    fileName = DDEAppLoader.encode(fileName, "&", "&amp;");
                    fileName = DDEAppLoader.encode(fileName, "<", "&lt;");
                    fileName = DDEAppLoader.encode(fileName, ">", "&gt;");
                    fileName = DDEAppLoader.encode(fileName, "\"", "&quot;");
                    // The server's status message is escaped as well, because it is also inserted
                    // into the HTML.
                    fileStatusSuccessful = file.getGetFileAsTypeSuccessful();
                    fileStatus = file.getGetFileAsTypeMessage();
                    fileStatus = DDEAppLoader.encode(fileStatus, "&", "&amp;");
                    fileStatus = DDEAppLoader.encode(fileStatus, "<", "&lt;");
                    fileStatus = DDEAppLoader.encode(fileStatus, ">", "&gt;");
                    fileStatus = DDEAppLoader.encode(fileStatus, "\"", "&quot;");
                    // On success the escaped message is replaced by "Converted"; on failure both
                    // name and status are bolded and the message follows "Not Converted - ".
                    if (fileStatusSuccessful) {
                        fileStatus = "Converted";
                        goodFileCount++;
                    } else {
                        if (!fileStatusSuccessful) {
                            fileStatus = "Not Converted - " + fileStatus;
                        }
                        fileName = "<B>" + fileName + "</B>";
                        fileStatus = "<B>" + fileStatus + " </B>";
                        badFileCount++;
                    }
                    fileStatusTable += "<tr><td valign=top nowrap>" + font + fileName + endFont + "</td><td>" + font + fileStatus + endFont + "</td></tr>";
                }
                fileStatusTable += "</TABLE>";
                message = "";
                // Examples: 0 good and 0 bad give "No files have been processed." and no table. 1
                // and 0 give "One file has been converted." 3 and 1 give "3 of 4 files have been
                // converted." plus the one-file warning. 0 and 2 give "No files have been
                // converted.", then "0 of 2 files have been converted." and the two-file warning.
                if ((goodFileCount <= 0) && (badFileCount <= 0)) {
                    message += "No files have been processed.<BR>";
                    fileStatusTable = "";
                } else {
                    if (goodFileCount <= 0) {
                        message += "No files have been converted.<BR>";
                    }
                    if (goodFileCount == 1) {
                        message += "One file has been converted.<BR>";
                    } else {
                        message += goodFileCount + " of " + (goodFileCount + badFileCount) + " files have been converted." + "<BR>";
                    }
                    if (badFileCount > 0) {
                        if (badFileCount == 1) {
                            message += "<BR>One file has not been converted.  This may cause limitations when accessing this file from within this session of the Data Definition Explorer.<BR>";
                        } else {
                            message += "<BR>" + badFileCount + " files have not been converted.  This may cause limitations when accessing these files from within this session of the Data Definition Explorer.<BR>";
                        }
                    }
                }
                String htmlMessage = headerText + message + fileStatusTable + footerText; 
                boolean displayDialog = false;
                // ALWAYS shows the dialog, ONLY_ON_ERRORS shows it only when a file failed, and
                // any other value shows nothing.
                if (this.displayFileConversionStatusDialog == DDEAppLoader.FILE_CONVERSION_STATUS_DIALOG_DISPLAY_ALWAYS) {
                    displayDialog = true;
                } else if (this.displayFileConversionStatusDialog == DDEAppLoader.FILE_CONVERSION_STATUS_DIALOG_DISPLAY_ONLY_ON_ERRORS) {
                    if (badFileCount > 0) {
                        displayDialog = true;
                    }
                }
                if (displayDialog) {
                    new ViewHTMLDialog(this.applicationFrame, "File Conversion Status", true, 
                        htmlMessage, false, this.selectorController);
                }
            }
        }
    }
    
    public static String encode(String line, String fromString, String toString)
    {
        int index = 0;
        int linepos = 0;
        // Positions refer to the original line, while outLine collects the result piece by piece.
        int origLen = line.length();
        String outLine = new String();
        // Replaces every occurrence of fromString with toString, scanning left to right from
        // linepos so replaced text is never rescanned. For example, encode("a&b", "&", "&amp;")
        // returns "a&amp;b". An empty fromString would match at every position without advancing
        // past the end, so callers pass non-empty strings only.
        while (index >= 0) {
            index = line.indexOf(fromString, linepos);
            if (index >= 0) {
                outLine += line.substring(linepos, index) + toString;
                linepos = index + fromString.length();
                // A match that ends the line stops the scan; for example, encode("a<", "<",
                // "&lt;") yields "a&lt;" with no tail left to add.
                if (linepos >= origLen) {
                    index = -1;
                }
            }
        }
        // Appends the text after the last match, or the whole line when there is no match; an
        // empty line returns "".
        if (linepos < origLen) {
            outLine += line.substring(linepos);
        }
        return outLine;
    }
	
    /** Runs the default browser on the specified file.
     * 
     * @param inFile  The file to be displayed.
     * 
     */
    public void doDefaultBrowser(FileInfo inFile) {
        log.debug("doDefaultBrowser(): inFile=" + inFile);
        String errorMessage = null;
        // A null file and a failed launch both end in one error dialog parented to this loader.
        if (inFile == null) {
            errorMessage = "Could not start the default browser.  No file was specified.";
        } else {
            try {
                // executeLocalApplication is given no executable, only the file.
                this.mainModel.getServerWrapper().executeLocalApplication(null, inFile);
            } catch (Exception ex) {
                log.error("Could not start the default browser for the file: " + inFile);
                ex.printStackTrace();
                errorMessage = "Could not start the default browser.  " + ex.getMessage();
            }
        }
        if (errorMessage != null) {
            JOptionPane.showMessageDialog(this, errorMessage, "View File in Default Browser", JOptionPane.ERROR_MESSAGE);
        }
    }
	/**
	 * Method doViewData
	 * Opens the file in the data explorer.
	 * @param inFile The file to be viewed.
	 * @param applicationMode The application mode.
	 * 
	 */
	public void doViewData(FileInfo inFile, String applicationMode) {
	    log.debug("doViewData(): inFile=" + inFile
	            + " applicationMode=" + applicationMode);	    
	    // A null file is only logged, and the method carries on.
	    if (inFile == null) {
		    log.error("inFile passed into doViewData is null.");
	    } 
	    // applicationMode must be non-null; only "SDD", in any case, starts the viewer, and any
	    // other mode is only logged.
	    if (applicationMode.equalsIgnoreCase("SDD")) {
		    
	        try {
			    DataExplorer dataExplorer = this.mainModel.getServerWrapper().startDE(inFile);
                // The viewer is recorded before its dialog is shown, so closeWindow can close it
                // at exit.
                this.externalAppDialogs.add(dataExplorer);
   				dataExplorer.showDialog(this);
		    } catch (Exception ex) {
                log.error("Could not start the DE.", ex);
                JOptionPane.showMessageDialog(this, "Could not start the Data Explorer.  " + ex.getMessage(), "View Data", JOptionPane.ERROR_MESSAGE);
		    }
	    } else {
	        log.error("Action can only be performed from when running from SDD.");
	    }
	}
	
	public void doSDFEditor(FileInfo file, String applicationMode) {
	    log.error("doSDFEditor: file=" + file + " applicationMode=" + applicationMode);
	    // Follows the same mode rule as doViewData; a null file does nothing, and failures are
	    // only printed, with no message to the user.
	    if (applicationMode.equalsIgnoreCase("SDD")) {
		    
	        try {  
                if (file != null) {			
                    log.debug("About to call startSDFEditor: file=" + file);
                    SDFEditorPanel sdfEditor = this.mainModel.getServerWrapper().startSDFEditor(file);
                    // A null result is still recorded; closeWindow's instanceof checks pass over
                    // it.
                    this.externalAppDialogs.add(sdfEditor);
        			if (sdfEditor != null) {
        			    sdfEditor.showDialog();
        			}
                }
		    } catch (Exception ex) {
                log.error("Could not start the SDFXML Editor.");
                ex.printStackTrace();
		    }
	    } else {
	        // Outside "SDD", the user gets an information message.
	        String errorMessage = "The SDFEditor can only be called when running from SDD.";
            Exception ex = new Exception(errorMessage);
            ex.printStackTrace();
            
            JOptionPane.showMessageDialog(this, errorMessage, "Message", JOptionPane.INFORMATION_MESSAGE);
	    }
	}
	
	private void showContent(String file)
	{    
	    // On an "x86" os.arch, the file is handed to "cmd /c" and retried while the command writes
	    // to its error stream; on any other architecture it is shown in a ViewHTMLDialog.
	    if ("x86".equalsIgnoreCase(System.getProperty("os.arch"))) {
            try {
                boolean errors = false;
                String s;
                String command;
                int runCount = 0;
                do {
                    command = "cmd /c \"" + file + "\"";
                    log.debug("    running command = " + command);
                    
                    
                    s = null;
                    Process p = Runtime.getRuntime().exec(command);
                    BufferedReader stdInput = new BufferedReader(new 
                         InputStreamReader(p.getInputStream()));
    
                    BufferedReader stdError = new BufferedReader(new 
                         InputStreamReader(p.getErrorStream()));
    
                // read the output from the command
                    while ((s = stdInput.readLine()) != null) {
                        log.debug(s);
                    }
                    // Reset on each run, so only the current run's error output triggers a retry.
                    errors=false;
                // read any errors from the attempted command
                    while ((s = stdError.readLine()) != null) {
                        log.debug(s);
                        errors=true;
                    }
                    runCount++;
                    // Example: a command that always writes errors runs 10 times with a 2-second
                    // pause after each run, about 20 seconds in all; one run without error output
                    // stops the loop.
                    if (errors) {
                        Thread.sleep(2000);
                    }       
                } while (errors && runCount<10);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
	    } else {
	        new ViewHTMLDialog(this.applicationFrame, "View File", false, 
	            file, true, this.selectorController);
	    }
	}
	/** Displays the specified ODM file in the viewer.
	 * 
	 * <P>This method is restricted to running locally.
	 * 
	 * @param file The XML or ODM file to be transformed and displayed.
	 * @param applicationMode The application mode.
	 * 
	 */
	public void doODMViewer(FileInfo file, String applicationMode) {
	    log.debug("doODMViewer: file=" + file);
	    
	    
	    
	    try {
			// Only LOCAL mode, compared without case, is supported; other modes and every failure
			// below end in the catch's information dialog, prefixed "Could not display the
			// external application.".
			if (applicationMode.equalsIgnoreCase("LOCAL"))
			{
				
	        	String filePath = file.getPath();
	        	log.debug("doODMViewer: filePath=" + filePath);
	
	        	if (filePath == null) {
	            	throw new Exception("Could not view file.  The file is null.");
	        	}
	
	        	String executable = null;
	        	String[][] fileActions = null;
	        	    fileActions = mainModel.getServerWrapper().getActionSettings("ODMVIEWER");

	        	if (fileActions != null)
	        	{
					// The first EXECUTABLE row wins; with no settings or no such row, the viewer
					// is reported as missing.
					for (int i=0; i < fileActions.length; i++)
					{
						if (fileActions[i][0].equalsIgnoreCase("EXECUTABLE"))
						{
	                        executable = fileActions[i][1];
	                        log.debug("doODMViewer: executable: " + fileActions[i][1]) ;
							break;
						}
					}
				} 
				if (executable == null) {
	            	throw new Exception("No ODM Viewer executable specified in the registry.");
				} 
			
	        	log.debug("DDEApploader Executing ODM Viewer as executable:  "
				 + executable + " on the File: " + file)	;
	
				try {		
                    mainModel.getServerWrapper().executeLocalApplication(executable, file);
				} catch (Exception ex) {
					ex.printStackTrace();
					// The launcher's own exception is printed and replaced by a generic message
					// for the dialog.
					throw new Exception("Could not execute the ODM Viewer.");
				}
	   		}
			else
	    	    throw new Exception("Unsupported Application mode:  " + applicationMode);
	    } catch (Exception ex) {
	        String errorMessage = "Could not display the external application.  " + ex.getMessage();
	        ex.printStackTrace();
	        
			JOptionPane.showMessageDialog(
				this,  errorMessage, "Information", JOptionPane.INFORMATION_MESSAGE);
	    }
	}
}
