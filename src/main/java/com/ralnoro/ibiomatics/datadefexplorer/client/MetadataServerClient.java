/*
 * Client-side front end to a remote metadata server. It gets the server object through an
 * ApplicationFactory, forwards report, library, member, contents and format queries to it, and
 * turns the string matrices that come back into Swing table models. Server results are merged with
 * state kept here from the file selector: doFileSelectorCaching caches chosen files per libref in
 * memberRelatives, and updateOpenedLibraries records each library in openedLibraries. getLibraries
 * and getMembers then list those entries ahead of the server's own rows. Selected tree keys are
 * reduced by extractQueryKeys and extractFilter before each query, and close, also reached from
 * finalize, releases the selector controller and the server connection.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.datadefexplorer.client.metadataselector.MetadataSelectorModel;
import com.ralnoro.ibiomatics.datadefexplorer.client.reportselector.Report;
import com.ralnoro.ibiomatics.datadefexplorer.client.reportselector.ReportOptions;
import com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.Result;
import com.ralnoro.ibiomatics.datadefexplorer.server.MetadataServerInterface;
import com.ralnoro.ibiomatics.de.applet.DataExplorer;
import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.sdfeditor.client.SDFEditorPanel;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetadataServerClient {
	// Variables to hold reports module information
	private String[][] availableReports = null;
	/**
	 * Per-instance report caches, filled from the server on first use. A null reply is replaced by
	 * an empty array, so the server is not asked again.
	 */
	private String[][] availableReportsShortList = null;
	private String[][] reportOptions = null;
	private String[][] supportedFileTypes = null;
	/**
	 * Rows of {libref, display path, source system, cache folder} for libraries opened through the
	 * file selector. updateOpenedLibraries writes them, and getLibraries and
	 * getAllocatedFormatCatalogs read them.
	 */
	private String[][] openedLibraries = null;
	/**
	 * Maps each libref to a Hashtable of SelectableFile entries built by doFileSelectorCaching.
	 * getMembers, buildSelectorMembersArray and the row lookup methods all read this one table.
	 */
	private Hashtable memberRelatives = null;
	/**
	 * Replies kept from the latest getReportOptions and getUserOptions calls.
	 */
	private String[][] rptOptions = null;
	private String[][] tmpArray = null;
	private String[][] userOptions = null;
	/**
	 * The header arrays are static, so headers fetched by one instance are reused by every other
	 * instance in the same JVM until a get...ColumnHeaders call overwrites them.
	 */
	private static String[] availableReportsColumnHeaders = null;
	private static String[] availableReportsColumnHeadersShortList = null;
	private static String[] availableReportsTableKeys = null;
	private static String[] reportOptionsColumnHeaders = null;
	private static String[] tableColumnHeaders = null;
	private static String[] currentLibrariesColumnHeaders = null;
	private static String[] currentMembersColumnHeaders = null;
	private static String[] currentContentsColumnHeaders = null;
	/**
	 * Time of the latest call in milliseconds since the epoch. Most query methods refresh it; it
	 * is public and is only written inside this class.
	 */
	public double lastUsed = 0;
	private String repID = null;
	private MetadataSelectorModel metadataSelections = null;
	/**
	 * Held only through getSelectorMembers and setSelectorMembers; buildSelectorMembersArray
	 * returns its own array and does not write this field.
	 */
	private String[][] selectorMembers = null;

	/**
	 * Remote server object obtained from the factory. Nearly every method delegates to it, and
	 * close hands it back to the factory under the same class and ID.
	 */
	private MetadataServerInterface server = null;
	/**
	 * Constructor arguments, kept so that startDE and startSDFEditor can pass them on to the tools
	 * they launch.
	 */
	protected Hashtable commandLineArguments = null;
	private String username = null;
	private String connectionType = null;
	private String connectionURL = null;
	private String connectionClass = null;
	private String connectionID = null;
	private String session = null;
	private ApplicationFactory appFactory = null;
	/**
	 * Selector controller, created lazily by getSelectorController. sp is the item chooser built
	 * by getSelectorItemChooser, which the context-menu helpers use later.
	 */
	private SelectorController sc = null;
	private SelectorItemChooser sp = null;
	
	private static final String CLASS_NAME = MetadataServerClient.class.getName();
	/**
	 * Simple class name followed by a dot, which gives "MetadataServerClient.".
	 */
	private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.')+1) + ".";
	private static final Log log = LogFactory.getLog(CLASS_NAME);

	/**
	 * Creates a new ServerClient object.
	 *
	 * @param arguments Hashtable of arguments.
	 */
	public MetadataServerClient(Hashtable arguments) throws Exception {
		// Reads username, connectionClass and connectionID from the arguments, builds the factory,
		// asks it for the server application, then builds the selector controller eagerly. A
		// factory failure propagates to the caller, while a selector failure only leaves sc null.
		log.trace(">> MetadataServerClient: constructor props=" + arguments );

		commandLineArguments = arguments;

		username = (String)(arguments.get("username"));
		connectionClass = (String)(arguments.get("connectionClass"));
		connectionID = (String)(arguments.get("connectionID"));

		appFactory = new ApplicationFactory(arguments);

		server = (MetadataServerInterface)appFactory.createApplication(connectionClass, connectionID);	
		
		// connectionType and connectionURL are not set by the constructor, so the selector
		// properties receive empty strings for them.
		sc = getSelectorController();	
		log.trace("<< MetadataServerClient:  MetadataServer connection established.");
	}
	
	protected ApplicationFactory getApplicationFactory() { return appFactory; }
	
	public SelectorController getSelectorController() throws Exception {

		// The controller is created only once. A failed creation is logged and leaves sc null, so
		// the next call tries again. Null values become empty strings, and a null connectionID
		// becomes "1".
		if (sc == null) {
			Hashtable propsSelector = new Hashtable();
			propsSelector.put("username",  (username  == null ? "" : username));
			propsSelector.put("connectionType", (connectionType == null ? "" : connectionType));
			propsSelector.put("connectionURL", (connectionURL  == null ? "" : connectionURL));
			propsSelector.put("connectionID", (connectionID  == null ? "1" : connectionID));		
			try {
				sc = new SelectorController(propsSelector, appFactory);
			} //try
			catch (Exception ex) {
				log.error("Error creating SelectorController.", ex);
				sc = null;
			}
		}
	    return sc;
	}
	
	public SelectorItemChooser getSelectorItemChooser(SelectorController sc, 
                                                          Hashtable     newProps) throws Exception {
		// Builds a chooser that selects one item or container. It falls back to the LOCAL system,
		// the c:\temp\DDE folder and open mode when newProps is null or leaves a value blank. Any
		// failure, including a null list from getSupportedFileTypes, is logged and returns null.
		// The result is also kept in sp for the sibling and child helpers.
		Hashtable props = new Hashtable();
		String startingSystem = null;
		String startingDir = null;
		String dialogMode = null;
		try {
		
			if (newProps != null) {
				startingSystem = (String)(newProps.get("startingSystem"));
				startingDir = (String)(newProps.get("startingDir"));
				dialogMode = (String)(newProps.get("dialogMode"));
			}

			if (startingSystem == null || startingSystem.trim().length() == 0) { startingSystem = "LOCAL"; }
			if (startingDir == null || startingDir.trim().length() == 0) { startingDir = "c:\\temp\\DDE"; }
			if (dialogMode == null || dialogMode.trim().length() == 0) { dialogMode = "open"; }

			props.put("dialogMode", dialogMode);
			props.put("itemsOrContainers", "both");
			props.put("selectMultiple", "false");
			props.put("startingSystem", startingSystem);
			props.put("startingDir", startingDir);

			// Each supported type's column 1 label maps to its lowercased column 0 type, and "All"
			// maps to every type. For example, rows {"SAS7BDAT","Data set",...} and
			// {"XPT","Transport",...} give "Data set"->{"sas7bdat"}, "Transport"->{"xpt"} and
			// "All"->{"sas7bdat","xpt"}. A later row with the same label replaces the earlier
			// filter.
			Hashtable filterHash = new Hashtable();
			String[][] fTypes = getSupportedFileTypes();
			String[] allext = new String[fTypes.length];
			int i = 0;
			for (i = 0; i < fTypes.length; i++) {
				String type = fTypes[i][0];
				String[] ext = { type.toLowerCase() };
				allext[i] = type.toLowerCase();
				filterHash.put(fTypes[i][1], ext);
			}
			filterHash.put("All", allext);
			props.put("filterHash", filterHash);
			props.put("includeAllFilter", "false");
			props.put("defaultFilter", "All");
			
			sp = new SelectorItemChooser(props, sc);

		} //try
		catch (Exception ex) {
			log.error("Error creating SelectorItemChooser", ex);
			sp = null;
		}

		return sp;
	}

   /**
  	* Retrieves the action settings for the given action.
	*
	* @return An array of action settings.
    */
    public String[][] getActionSettings(String action) throws Exception {
  		// Server errors are logged and return null instead of an exception.
  		log.trace(">> MetadataServerClient: getActionSettings() for " + action );
		String[][] aes = null;
  		try {
  			aes = server.getActionSettings(action);
  		} //try
  		catch(Exception ex) {
  			log.error("Error getting action settings from server and registry ", ex);
  		} //catch
  		
  		log.trace("<< MetadataServerClient: getActionSettings()");	
        return aes;
	}

	/**
	 * Retrieves a String array of supported file types.
	 *   1.  Metadata registry outputs derived from PROC DATASETS metadata
	 *   2.  Server outputs based upon actual file extensions
	 *
	 * @return An array of supported file types.
	 */
    public String[][] getSupportedFileTypes() throws Exception {
  		log.trace(">> MetadataServerClient: getSupportedFileTypes()");
  		// The merged list is cached for the life of the instance. If the server call fails, the
  		// field stays null and the next call retries.
  		if (supportedFileTypes == null) {
			String[][] fTypes = null;
			String[][] DDEfTypes = null;
  			try {
  				DDEfTypes = server.getSupportedFileTypes();
				Set fileSet = new HashSet();
				List aList = new ArrayList();

				// Server rows are {label, type}. A row whose type is **SAS** expands into the
				// registry's file types, each stored as {type, label, type, "**SAS**"}. Any other
				// row becomes {type, label, type, type}. Column 3 is the mnemonic that
				// getFileTypeActions sends to the server.
				for (int i = 0; i < DDEfTypes.length; i++) {
					if (DDEfTypes[i][1].equalsIgnoreCase("**SAS**")) { 
						fTypes = server.getRegistryFileInfo();
						for (int j = 0; j < fTypes.length; j++) {
							log.debug("server.getRegistryFileInfo " + fTypes[j][0] + ":" + fTypes[j][1]);
							// fileSet compares type text exactly, so the first row for a type wins
							// and later duplicates from either branch are dropped. The registry is
							// queried again for each **SAS** row but adds nothing it has already
							// added.
							if(fileSet.add(fTypes[j][0])) {
								log.debug("Adding " + fTypes[j][0] + " to fileSet");
								aList.add(new String[]{fTypes[j][0], fTypes[j][1], fTypes[j][0], "**SAS**"});						
							}
						}
					}
					else {
						if(fileSet.add(DDEfTypes[i][1])) {
							log.debug("Adding non-SAS type " + DDEfTypes[i][1] + " to fileSet");
							aList.add(new String[]{DDEfTypes[i][1], DDEfTypes[i][0], DDEfTypes[i][1], DDEfTypes[i][1]});
						}					
					}			
				}
				supportedFileTypes = (String[][])aList.toArray(new String[0][]);
				log.debug("Number of supported file types:  " + supportedFileTypes.length);

  			} //try
  			catch(Exception ex) {
  				log.error("Error getting supported file types ", ex);
  			} //catch
  		}
  		
  		log.trace("<< MetadataServerClient: getSupportedFileTypes()");
        return supportedFileTypes;
	}
	
	/**
	 * Retrieves a String array of file type actions.
	 *
	 * @param fileType the input file type.
	 */
    public String[][] getFileTypeActions(String fileType) throws Exception {
		// isFileTypeSupported runs first and also fills the supportedFileTypes cache that the loop
		// reads. The first case-insensitive match on column 0 supplies column 3 as the server
		// mnemonic: a registry type gives "**SAS**" and any other type gives itself. Unsupported
		// types and errors return null.
		log.trace(">> MetadataServerClient: getFileTypeActions() for: " + fileType);
		String[][] fTypeActions = null;
		String DDEFileMnemonic = null;
		try {
		
			// If this fileType is not supported, don't show anything
			if (isFileTypeSupported(fileType)) {
				// Map the fileType to the DDE representation, such as the FileMimeType
				// used in the metadata registry
				for (int i = 0; i < supportedFileTypes.length; i++) {
					if (supportedFileTypes[i][0].equalsIgnoreCase(fileType)) {
						DDEFileMnemonic = supportedFileTypes[i][3];
						log.debug("<< MetadataServerClient: getFileTypeActions(): DDEFileMnemonic:  " + DDEFileMnemonic );
						break;
					} 
				} 
				if (DDEFileMnemonic != null) {
					fTypeActions = server.getFileTypeActions(DDEFileMnemonic);
				}
				else {
					log.debug("<< MetadataServerClient: getFileTypeActions(): Null DDEFileMnemonic.");
				}
			}
			else {
				log.debug("<< MetadataServerClient: getFileTypeActions(): File type is not supported.");
			}
		} //try
		catch(Exception ex) {
			log.error("Error getting supported file types ", ex);
		} //catch
		
		log.trace("<< MetadataServerClient: getFileTypeActions()");
		return fTypeActions;
	}	
	
	public boolean isFileTypeSupported(String fileType) throws Exception {
		log.trace(">> MetadataServerClient: isFileTypeSupported() for: " + fileType);
		boolean isSupported = false;
  		try {
  			// If the list cannot be fetched it stays null, the loop below throws, and the catch
  			// reports the type as unsupported by returning false.
  			if (supportedFileTypes == null) {
				supportedFileTypes = getSupportedFileTypes();
  			}
			for (int i = 0; i < supportedFileTypes.length; i++) {
				if (supportedFileTypes[i][0].equalsIgnoreCase(fileType)) {
					isSupported = true;
					break;
				}
			}		
  		} //try
  		catch(Exception ex) {
  			log.error("Error determining whether file type is supported. ", ex);
  		} //catch
  		
  		log.trace("<< MetadataServerClient: isFileTypeSupported():  " + isSupported);
		return isSupported;
	}
	
	/**
	 * Retrieves a String array of opened libraries.
	 */
    public String[][] getOpenedLibraries() {
		log.trace(">> MetadataServerClient: getOpenedLibraries()");

		return openedLibraries;
	}
	
	/**
	 * Sets the openedLibraries String array.
	 */
    public void setOpenedLibraries(String[][] libraries) {
		log.trace(">> MetadataServerClient: setOpenedLibraries(libraries)");

		// Replaces the array reference. getLibraries, updateOpenedLibraries and
		// getAllocatedFormatCatalogs all read whatever was set last.
		openedLibraries = libraries;
	}
	
	/** 
	 * Returns the cached library members, keyed by libref.
	 */
    public Hashtable getMemberRelatives() {
		log.trace(">> MetadataServerClient: getMemberRelatives()");

		return memberRelatives;
	}
	
	/**
	 * Sets the memberRelatives Hashtable.
	 */
    public void setMemberRelatives(Hashtable members) {
		log.trace(">> MetadataServerClient: setMemberRelatives(members)");

		memberRelatives = members;
	}
	
	/**
	 * Retrieves a TableModel of available reports.
	 */
    public DefaultTableModel getAvailableReports() throws Exception {
		log.trace(">> MetadataServerClient: getAvailableReports()");
		lastUsed = new java.util.Date().getTime();
		DefaultTableModel avails = null;
		
		try {	
			// Rows are fetched once per instance. A null reply becomes an empty array, so a table
			// model is still built and the server is not asked again. The static headers and keys
			// are fetched only while they are still null.
			if (availableReports == null) {
				availableReports = server.getAvailableReports();
			}
			if (availableReports == null) {
				log.debug(">> No available reports returned from server");
				log.debug(">> Non-registry reports returned...");
				availableReports = new String[0][0];
			}
			if (availableReportsColumnHeaders == null) {
				availableReportsColumnHeaders = getAvailableReportsColumnHeaders();
			}	 
			if (availableReportsTableKeys == null) {
				availableReportsTableKeys = getAvailableReportsTableKeys();
			}
			avails = new DefaultTableModel(availableReports, availableReportsColumnHeaders);
		} //try
		catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		} 
		
		log.trace("<< MetadataServerClient: getAvailableReports()");
		return avails;
	}
	
	/**
	 * Retrieves a String array of available report column headers.
	 */
    public String[] getAvailableReportsColumnHeaders() throws Exception {
		log.trace(">> MetadataServerClient: getAvailableReportsColumnHeaders()");
		lastUsed = new java.util.Date().getTime();
		
		try {
			// Always asks the server and overwrites the shared static field, even when it is
			// already set. A null reply becomes an empty array, so callers never get null.
			availableReportsColumnHeaders = server.getAvailableReportsColumnHeaders(); 
			if (availableReportsColumnHeaders == null) {
				log.debug(">> No available report column headers returned from server");
				log.debug(">> Non-registry headers returned...");
				availableReportsColumnHeaders = new String[0];
			}
		} //try
		catch(Exception ex) {
			throw ex;
		} 
		
		log.trace("<< MetadataServerClient: getAvailableReportsColumnHeaders()");
		return availableReportsColumnHeaders;
	}
	
	/**
	 * Retrieves a String array of available report keys.
	 */
    public String[] getAvailableReportsTableKeys() throws Exception {
		log.trace(">> MetadataServerClient: getAvailableReportsTableKeys()");
		lastUsed = new java.util.Date().getTime();
		
		// keys is null when it is tested, so the result is always the one-element array {"ROWID"},
		// stored in the shared static field.
		String keys = null;
		
		try {
			if (keys == null) {
				availableReportsTableKeys = new String[1];
				availableReportsTableKeys[0] = "ROWID";

			}
			else {
				StringTokenizer st = new StringTokenizer(keys);
				int i = 0;
				availableReportsTableKeys = new String[st.countTokens()];
				while(st.hasMoreTokens()) {
					availableReportsTableKeys[i] = st.nextToken();
					i++;
				}
			}
		} //try
		catch(Exception ex) {
			throw ex;
		} 
		
		log.trace("<< MetadataServerClient: getAvailableReportsTableKeys()" + keys);
		return availableReportsTableKeys;
	}
	
	/**
	 * Retrieves a TableModel of available reports.
	 */
    public DefaultTableModel getAvailableReportsShortList() throws Exception {
		log.trace(">> MetadataServerClient: getAvailableReportsShortList()");
		lastUsed = new java.util.Date().getTime();
		DefaultTableModel avails = null;
		
		try {	
			// Follows the same caching pattern as getAvailableReports but keeps its own rows and
			// headers. Both methods share the static table keys.
			if (availableReportsShortList == null) {
				availableReportsShortList = server.getAvailableReportsShortList();
			}
			if (availableReportsShortList == null) {
				log.debug(">> No available reports returned from server");
				log.debug(">> Non-registry reports returned...");
				availableReportsShortList = new String[0][0];
			}
			if (availableReportsColumnHeadersShortList == null) {
				availableReportsColumnHeadersShortList = getAvailableReportsColumnHeadersShortList();
			}		
			if (availableReportsTableKeys == null) {
				availableReportsTableKeys = getAvailableReportsTableKeys();
			}
			avails = new DefaultTableModel(availableReportsShortList, availableReportsColumnHeadersShortList);
		} //try
		catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		} 
		
		log.trace("<< MetadataServerClient: getAvailableReportsShortList()");
		return avails;
	}
	
	/**
	 * Retrieves a String array of available reports short list column headers.
	 */
    public String[] getAvailableReportsColumnHeadersShortList() throws Exception {
		log.trace(">> MetadataServerClient: getAvailableReportsColumnHeadersShortList()");
		lastUsed = new java.util.Date().getTime();
		
		try {
			// Always asks the server and overwrites the shared static short-list headers. A null
			// reply becomes an empty array.
			availableReportsColumnHeadersShortList = server.getAvailableReportsColumnHeadersShortList(); 
			if (availableReportsColumnHeadersShortList == null) {
				log.debug(">> No available report column headers returned from server");
				log.debug(">> Non-registry headers returned...");
				availableReportsColumnHeadersShortList = new String[0];
			}
		} //try
		catch(Exception ex) {
			throw ex;
		} 
		
		log.trace("<< MetadataServerClient: getAvailableReportsColumnHeadersShortList()");
		return availableReportsColumnHeadersShortList;
	}
	
	/**
	 * Retrieves a String array of current SAS libraries as allocated
	 * in the server appropriate for user ID.
	 *
	 * @param - inList is an ArrayList of selected item keys to query on
	 */
    public DefaultTableModel getLibraries(ArrayList inList, boolean ignoreSelections) throws Exception {
		log.trace(">> MetadataServerClient: getLibraries()");
		lastUsed = new java.util.Date().getTime();

		// With ignoreSelections set, an empty key list is sent, which the server receives instead
		// of a filter. Otherwise the selected keys are reduced to librefs by extractQueryKeys with
		// type "L".
		String[] selList = null;
		if (ignoreSelections) {
			selList = new String[0];
		}
		else {
			selList = extractQueryKeys(inList, "L");
		}
		DefaultTableModel libraries = null;
		tmpArray = null;
		String[][] libArray = null;
		
		try {

			String[][] tmpArray = server.getLibraries(selList);
			if (log.isDebugEnabled()) {
				for (int d2 = 0; d2 < (tmpArray == null ? 0 : tmpArray.length); d2++) {
					for (int d3 = 0; d3 < tmpArray[0].length; d3++) {
						log.debug(">> MetadataServerClient: getLibraries() tmpArray = " + tmpArray[d2][d3]);
					}
				}
			}
			if (tmpArray == null) {
				log.debug(">> No available libraries returned from server");
				tmpArray = new String[0][0];
			}
			
			// Rows have five columns {rowID, libref, source path, source system, cache path},
			// matching the fallback headers. rowIDs records the librefs of opened libraries, so a
			// server row with the same first column (exact, case-sensitive) is skipped and the
			// opened entry wins.
			HashSet rowIDs = new HashSet();
			List aList = new ArrayList();
			String cachePath = null;
			
			// First, populate the table model using opened metadata registry displays
			int d1 = 0;
			// For an opened library the libref fills both the rowID and libref columns, and its
			// stored cache folder is converted to client file separators.
			for (d1 = 0; d1 < (openedLibraries == null ? 0 : openedLibraries.length); d1++) {
				cachePath = FileUtils.convertFileSeparator(openedLibraries[d1][3]);
				aList.add(new String[]{openedLibraries[d1][0], openedLibraries[d1][0], openedLibraries[d1][1], openedLibraries[d1][2], cachePath});
				log.debug("Adding fileOpen libref = " + openedLibraries[d1][0] + " to getLibraries() table model");
				log.debug("Adding fileOpen sourcePath  = " + openedLibraries[d1][1] + " to getLibraries() table model");
				log.debug("Adding fileOpen source = " + openedLibraries[d1][2] + " to getLibraries() table model");
				log.debug("Adding fileOpen cachePath = " + openedLibraries[d1][3] + " to getLibraries() table model");
				log.debug("Adding fileOpen revised cachePath = " + cachePath + " to getLibraries() table model");
				rowIDs.add(openedLibraries[d1][0]);
			}
			String src = null;
			// Then, add pre-allocated libraries returned from the server, skipping libarys
			// that appeared in an opened metadata registry display, above
			for (d1 = 0; d1 < (tmpArray == null ? 0 : tmpArray.length); d1++) {
				if (!rowIDs.contains(tmpArray[d1][0])) {
					// Server rows are {rowID, libref, path}. The path becomes the cache path, the
					// source path column reads "<same as Cached Path>", and the source column is
					// "<DDE Sample Library>" for _DDE_ in any case or "<SAS>" otherwise.
					if ("_DDE_".equalsIgnoreCase(tmpArray[d1][0])) {
						src = "<DDE Sample Library>";
					}
					else {
						src = "<SAS>";
					}
					// Assume less icky client platform path than server platform, 
					// such as c:/some/folder/file.sas7bdat a/k/a same as
					// cached path... 
					cachePath = FileUtils.convertFileSeparator(tmpArray[d1][2]);
					aList.add(new String[]{tmpArray[d1][0], tmpArray[d1][1], "<same as Cached Path>", src, cachePath});
					log.debug("Adding server libref = " + tmpArray[d1][0] + " to getLibraries() table model");
				}
			}

			libArray = (String[][])(aList.toArray(new String[0][]));

			// Headers are fetched only while the static field is null. If the server gives none,
			// the five fixed names below are used.
			if (currentLibrariesColumnHeaders == null) {
				currentLibrariesColumnHeaders = getCurrentLibrariesColumnHeaders();
			}
			libraries = new DefaultTableModel(libArray, currentLibrariesColumnHeaders);

		} //try
		catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		} //catch
		
		log.trace("<< MetadataServerClient: getLibraries()");
		return libraries;
	}
	
	/**
	 * Retrieves a String array of current libraries column headers.
	 */
    public String[] getCurrentLibrariesColumnHeaders() throws Exception {
		log.trace(">> MetadataServerClient: getCurrentLibrariesColumnHeaders()");
		lastUsed = new java.util.Date().getTime();
		
		try
		{
			// Always asks the server. When it returns null, five fixed names are used that line up
			// with the columns getLibraries builds.
			currentLibrariesColumnHeaders = server.getCurrentLibrariesColumnHeaders(); 
			if (currentLibrariesColumnHeaders == null) {
				log.debug(">> No available library column headers returned from server");
				currentLibrariesColumnHeaders = new String[5];
				currentLibrariesColumnHeaders[0] = "ROWID";
				currentLibrariesColumnHeaders[1] = "SAS libref";				
				currentLibrariesColumnHeaders[2] = "Source Path";				
				currentLibrariesColumnHeaders[3] = "Source System";
				currentLibrariesColumnHeaders[4] = "Cached Path";				
			}
		} //try
		catch(Exception ex) {
			throw ex;
		} 
		
		log.trace("<< MetadataServerClient: getCurrentLibrariesColumnHeaders()");
		return currentLibrariesColumnHeaders;
	}
	
	/**
	 * Retrieves a String array of current SAS members as allocated
	 * in the server appropriate for user ID.
	 *
	 * @param - inList is an ArrayList of selected item keys to query on
	 * @param - inFilter is a String (DATA or CATALOG) to apply as a filter
	 */
    public DefaultTableModel getMembers(ArrayList inList, String inFilter) throws Exception {
		log.trace(">> MetadataServerClient: getMembers() filter = " + inFilter);
		lastUsed = new java.util.Date().getTime();

		// The "M" keys are reduced to librefs by extractQueryKeys, so the server is asked for the
		// members of each selected library, narrowed by inFilter.
		String[] selList = extractQueryKeys(inList, "M");
		String filter = inFilter;
		
		DefaultTableModel members = null;
		tmpArray = null;
		String[][] memberArray = null;
		
		try {
		
			String[][] tmpArray = server.getMembers(selList, filter);
			if (tmpArray == null) {
				log.debug(">> No available members returned from server");
				tmpArray = new String[0][0];
			}
			// Rows have six columns {rowID, libref, member, member type, cache path, source file}.
			// Cached selector members come first, and their rowIDs hide server rows with exactly
			// the same rowID.
			List aList = new ArrayList();
			HashSet rowIDs = new HashSet();
			
			// First, populate the table model using opened metadata registry displays
			int d1 = 0;
			if (memberRelatives != null) {
				// Cached members are matched against library keys from the same selection, so only
				// libraries the user selected contribute cached rows.
				selList = extractQueryKeys(inList, "L");
				// buildSelectorMembersArray returns null when memberRelatives is empty; both loops
				// below check for null.
				String[][] newArray = buildSelectorMembersArray(getMemberRelatives(), selList);
				if (log.isDebugEnabled()) { 
					for(int ii = 0; ii < (newArray == null ? 0 : newArray.length); ii++) {
						for(int jj = 0; jj < newArray[0].length; jj++) {
							log.debug("buildSelectorMembersArray = " + newArray[ii][jj]);
						}
					}
				}
				for (d1 = 0; d1 < (newArray == null ? 0 : newArray.length); d1++) {
					aList.add(new String[]{newArray[d1][0], newArray[d1][1], newArray[d1][2], newArray[d1][3], newArray[d1][4], newArray[d1][5]});
					if (log.isDebugEnabled()) {
						log.debug("Adding fileOpen libref = " + newArray[d1][1] + " to getMembers() table model");
						log.debug("Adding fileOpen member  = " + newArray[d1][2] + " to getMembers() table model");
						log.debug("Adding fileOpen memberType = " + newArray[d1][3] + " to getMembers() table model");
						log.debug("Adding fileOpen cachePath = " + newArray[d1][4] + " to getMembers() table model");
						log.debug("Adding fileOpen sourceFile = " + newArray[d1][5] + " to getMembers() table model");						
					}
					rowIDs.add(newArray[d1][0]);
				}
			}
			String sourceFile = null;
			String libPath = null;
			Hashtable libPaths = new Hashtable();
			// Server rows are {rowID, libref, member, member type}. The source file name comes
			// from the rowID suffix: "MYLIB.DEMO.*DATA" with member "DEMO" gives "demo.sas7bdat",
			// and a ".*CATALOG" suffix gives ".sas7bcat". Other suffixes are only logged. indexOf
			// must be above zero, so the suffix cannot start the key.
			for (d1 = 0; d1 < (tmpArray == null ? 0 : tmpArray.length); d1++) {
				if (!rowIDs.contains(tmpArray[d1][0])) {
					// This logic adds the cache member type as appropriate, so long as pre-allocated lib member types follow the *<ext> convention
					if (tmpArray[d1][0].indexOf(".*DATA") > 0) {
						sourceFile = tmpArray[d1][2].toLowerCase() + ".sas7bdat";
					}
					else if (tmpArray[d1][0].indexOf(".*CATALOG") > 0) {
						sourceFile = tmpArray[d1][2].toLowerCase() + ".sas7bcat";
					}
					else {
						log.debug("Unexpected file type in pre-allocated library:  " + tmpArray[d1][0] + ":" + tmpArray[d1][2]);
					}
					// Just call getLibraryPath once for each libref
					if (!libPaths.containsKey(tmpArray[d1][1])) {
						libPaths.put(tmpArray[d1][1], getLibraryPath(tmpArray[d1][1]) + getOSFileSeparator());
					}
					libPath = (String)libPaths.get(tmpArray[d1][1]);
					//  Potential issue here:  libref is not necessarily upper case
					String cachePath = libPath + sourceFile;
					// Assume less icky client platform path than server platform, 
					// such as c:/some/folder/file.sas7bdat a/k/a same as
					// cached path... 
					cachePath = FileUtils.convertFileSeparator(cachePath);
					aList.add(new String[]{tmpArray[d1][0], tmpArray[d1][1], tmpArray[d1][2], tmpArray[d1][3], cachePath, sourceFile});
					log.debug("Adding server member = " + tmpArray[d1][0] + " to getMembers() table model");
				}
			}

			memberArray = (String[][])(aList.toArray(new String[0][]));

			// Headers are fetched only while the static field is null, with six fixed names as the
			// fallback.
			if (currentMembersColumnHeaders == null) {
				currentMembersColumnHeaders = getCurrentMembersColumnHeaders();
			}
			members = new DefaultTableModel(memberArray, currentMembersColumnHeaders);

		} //try
		catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		} //catch

		log.trace("<< MetadataServerClient: getMembers()");
		return members;
	}
	
	/**
	 * Builds an Array of SelectableFile keys and  current SAS members as 
	 * derived from the DDE file selector.
	 *
	 * @param selections is a Hashtable generated from the user input in the DDE file selector.
	 * @param selList contains the selected libraries, as this is a translation of DDE metadata selections
	 * to rowID keys as displayed in the metadata selector table.
	 */
	public String[][] buildSelectorMembersArray(Hashtable selections, String[] selList) throws Exception {
		// Walks the libref -> SelectableFile tables that doFileSelectorCaching stores, keeping
		// only libraries whose key equals one of selList ignoring case. Returns null when
		// selections is null or empty, and an empty array when no file qualifies.
		String[][] selectorMembers = null;
		log.trace(">> MetadataServerClient: buildSelectorMembersArray()");

		List aList = new ArrayList();
		String sourceFile = null;

		if (selections != null && selections.size() > 0) {
			Enumeration i = selections.keys();
			while (i.hasMoreElements()) {
				Object key = i.nextElement();
				Hashtable file = (Hashtable)(selections.get(key));
				log.debug("library[" + key + "] = " + file);
				
				String libKey = key.toString();
				
				for (int d2 = 0; d2 < (selList == null ? 0 : selList.length); d2++) {
					log.debug("This should be only a libref:  " + selList[d2]);
					if (libKey.equalsIgnoreCase(selList[d2])) {

						Enumeration j = file.keys();
						while (j.hasMoreElements()) {
							Object subkey = j.nextElement();
							SelectableFile subfile = (SelectableFile)(file.get(subkey));
							log.debug("Library " + libKey + " subfile[" + subkey + "] = " + subfile);
			    			String fileType = subfile.fileInfo.getExtension();
			    			String cachePath = subfile.getGetFileAsTypeReturnFile();
							String rowID = null;
							String sasname = null;
							// The category comes from the server. Only DATA and CATALOG files that
							// have a cached path produce rows.
							String memberType = getCategoryFromFileType(fileType);
							if (memberType != null && (memberType.equalsIgnoreCase("DATA") || memberType.equalsIgnoreCase("CATALOG"))) {
								if (cachePath != null) {
									//Just in case, let's be extra sure we're only dealing with client platform file separators
									cachePath = FileUtils.convertFileSeparator(cachePath);
									// The member is the cached file name up to its first dot,
									// upper-cased. For example, "c:/cache/demo.sas7bdat" under
									// libref LIB1 gives member "DEMO" and rowID "LIB1.DEMO.*DATA",
									// the same form doFileSelectorCaching assigns. A name starting
									// with a dot is kept whole.
									String member = FileUtils.removePath(cachePath);
									String libref = key.toString();
									int dot = member.indexOf('.');
									if (dot > 0) {
										member = member.substring(0, member.indexOf('.')).toUpperCase();
									}								
									rowID = libref + "." + member + ".*" + memberType;
									if (cachePath == null) {
										cachePath = " ";
									}
									// Since I know that sourceFile is already cached, send it,
									// in case that will be used if this is a re-export operation...
									sourceFile = subfile.fileInfo.getName();
									aList.add(new String[]{rowID, libref, member, memberType, cachePath, sourceFile});
								}
							}
						}
					}
				}
			}
			selectorMembers = (String[][])(aList.toArray(new String[0][]));
		}

		log.trace("<< MetadataServerClient: buildSelectorMembersArray()");
		return selectorMembers;
	}
	
	public String[][] getSelectorMembers() {return selectorMembers; }
	
	public void setSelectorMembers(String[][] newMembers) {
		selectorMembers = newMembers; 
	}
	
	/**
	 * Retrieves a String array of current members column headers.
	 */
    public String[] getCurrentMembersColumnHeaders() throws Exception {
		log.trace(">> MetadataServerClient: getCurrentMembersColumnHeaders()");
		lastUsed = new java.util.Date().getTime();
		
		try
		{
			// Always asks the server. When it returns null, six fixed names are used that match
			// the six columns getMembers builds.
			currentMembersColumnHeaders = server.getCurrentMembersColumnHeaders(); 
			if (currentMembersColumnHeaders == null) {
				log.debug(">> No available member column headers returned from server");
				currentMembersColumnHeaders = new String[6];
				currentMembersColumnHeaders[0] = "ROWID";
				currentMembersColumnHeaders[1] = "SAS libref";				
				currentMembersColumnHeaders[2] = "Member Name";				
				currentMembersColumnHeaders[3] = "Member Type";
				currentMembersColumnHeaders[4] = "Cache Path";		
				currentMembersColumnHeaders[5] = "Source File";	
			}
		} //try
		catch(Exception ex) {
			throw ex;
		} 
		
		log.trace("<< MetadataServerClient: getCurrentMembersColumnHeaders()");
		return currentMembersColumnHeaders;
	}
	
	/**
	 * Retrieves a String array of current SAS dataset contents as allocated
	 * in the server appropriate for user ID.
	 *
	 * @param - inList is an ArrayList of selected item keys to query on
	 * @param - inFilter is a String (DATA or CATALOG) to apply as a filter
	 */
    public DefaultTableModel getContents(ArrayList inList, String inFilter) throws Exception {
		log.trace(">> MetadataServerClient: getContents() filter = " + inFilter);
		lastUsed = new java.util.Date().getTime();

		// "C" keys pass through extractQueryKeys unchanged, so the full selected keys are sent.
		// With no filter given, extractFilter derives DATA, CATALOG or MULTIPLE from the *DATA and
		// *CATALOG suffixes of the same keys.
		String[] selList = extractQueryKeys(inList, "C");
		String filter = inFilter; 
		
		if (filter == null) { 
			filter = extractFilter(inList, "C");
		}

		DefaultTableModel contents = null;
		tmpArray = null;
		
		try {
		
			String[][] tmpArray = server.getContents(selList, filter);
			if (tmpArray == null) {
				log.debug(">> No available contents returned from server");
				tmpArray = new String[0][0];
			}

			// Server rows go straight into the model without merging. The header array sets the
			// model's column count.
			if (currentContentsColumnHeaders == null) {
				currentContentsColumnHeaders = getCurrentContentsColumnHeaders();
			}
			contents = new DefaultTableModel(tmpArray, currentContentsColumnHeaders);
						
		} //try
		catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		} 
		
		log.trace("<< MetadataServerClient: getContents()");
		return contents;
	}
	
	/**
	 * Retrieves a String array of current dataset contents column headers.
	 */
    public String[] getCurrentContentsColumnHeaders() throws Exception {
		log.trace(">> MetadataServerClient: getCurrentContentsColumnHeaders()");
		lastUsed = new java.util.Date().getTime();
		
		try
		{
			// Always asks the server, falling back to six fixed names when the reply is null.
			currentContentsColumnHeaders = server.getCurrentContentsColumnHeaders(); 
			if (currentContentsColumnHeaders == null) {
				log.debug(">> No available contents column headers returned from server");
				currentContentsColumnHeaders = new String[6];
				currentContentsColumnHeaders[0] = "ROWID";
				currentContentsColumnHeaders[1] = "SAS libref";				
				currentContentsColumnHeaders[2] = "Member Name";				
				currentContentsColumnHeaders[3] = "Member Type";
				currentContentsColumnHeaders[4] = "Name";		
				currentContentsColumnHeaders[5] = "Type";	
			}
		} //try
		catch(Exception ex) {
			throw ex;
		}

		log.trace("<< MetadataServerClient: getCurrentContentsColumnHeaders()");
		return currentContentsColumnHeaders;
	}
	
	/**
	 * Retrieves a String array of SAS format value ranges.
	 *
	 * @param - inList is an ArrayList of selected item keys to query on
	 */
    public String getSASFormatRanges(ArrayList inList) throws Exception {
		log.trace(">> MetadataServerClient: getSASFormatRanges()");
		lastUsed = new java.util.Date().getTime();
		String htmlRef = null;
		
		// The keys are reduced with the "A" rules of extractQueryKeys, so format-level keys
		// replace their parent library and member keys. The server's reply string is returned
		// unchanged.
		String[] selList = extractQueryKeys(inList, "A");
		
		try {
			htmlRef = server.getSASFormatRanges(selList);
		} //try
		catch(Exception ex) {
			throw ex;
		} 
		
		log.trace("<< MetadataServerClient: getSASFormatRanges()");
		return htmlRef;
	}
	
	/**
	 * Retrieves a String array of SAS format value ranges.
	 *
	 * @param - selList is an array of  selected item keys to query on
	 */
    public String getSASFormatRanges(String[] selList) throws Exception {
		log.trace(">> MetadataServerClient: getSASFormatRanges()");
		lastUsed = new java.util.Date().getTime();
		String htmlRef = null;
		
		try {
			// Same server call as the list form, for callers that already hold the reduced keys.
			// Errors propagate.
			htmlRef = server.getSASFormatRanges(selList);
		} //try
		catch(Exception ex) {
			throw ex;
		} 
		
		log.trace("<< MetadataServerClient: getSASFormatRanges(): " + htmlRef);
		return htmlRef;
	}
		
	/**
	 * Runs a method to compare the metadata of selected library members.
	 */
    public String compareMetadata(ArrayList inList) throws Exception {
		log.trace(">> MetadataServerClient: compareMetadata()");
		lastUsed = new java.util.Date().getTime();

		String htmlRef = null;		
		// Keys are reduced with the "A" rules and their types read with extractFilter. When the
		// types differ, the server is not called and a fixed message string is returned in place
		// of the server's reply.
		String[] selList = extractQueryKeys(inList, "A");
		String filter = extractFilter(inList, "A");
		
		// extractFilter never returns null, so this check cannot fail with a NullPointerException;
		// keys of more than one type, or none with a type, yield MULTIPLE.
		if (filter.equalsIgnoreCase("MULTIPLE")) {
			htmlRef = "NO CAN DO:  Incompatible Types!";
			log.info(">> Need to deal with MetadataServerClient: compareMetadata: Incompatible Types");
		} 
		else {
			try {
				htmlRef = server.compareMetadata(selList);
			} //try
			catch(Exception ex) {
				throw ex;
			} 
		}

		log.trace("<< MetadataServerClient: compareMetadata()");
		return htmlRef;
	}
	
	/** 
	 * Sets a String array of template column headers for use with table model reports.
	 */
	
	public String[] getColumnHeaders(String method) {
    	// Returns a fixed header array for each known report method, asks the server only for
    	// buildTableReportCode (null if that call fails), and returns null for any other name.
    	// method must not be null. runReport uses the result as its table columns.
    	log.trace(">> MetadataServerClient: getColumnHeaders() method = " + method);
		lastUsed = new java.util.Date().getTime();
	  	String[] columnHeaders = null;

      	if (method.equals("getDatasetAttributes")) {
      		columnHeaders = new String[40];
    		columnHeaders[0] = "ROWID";
    		columnHeaders[1] = "SAS libref";
    		columnHeaders[2] = "SAS dataset name";
			columnHeaders[3] = "Member type"; // DATA, VIEW
			columnHeaders[4] = "DBMS Member type"; 
			columnHeaders[5] = "Dataset Label";  //(e.g., name of table for DBMS source type)
			columnHeaders[6] = "Dataset Type"; //(e.g., 'DATA SET')
			columnHeaders[7] = "Date Created";
			columnHeaders[8] = "Date Modified";
			columnHeaders[9] = "Number of Physical Observations";
			columnHeaders[10] = "Observation Length";
			columnHeaders[11] = "Number of Variables";
			columnHeaders[12] = "Type of Password Protection";
			columnHeaders[13] = "Compression Routine (e.g., NO, CHAR)";
			columnHeaders[14] = "Encryption (e.g., NO)";
			columnHeaders[15] = "Number of Pages";
			columnHeaders[16] = "Size of File";
			columnHeaders[17] = "Percent Compression";
			columnHeaders[18] = "Reuse Space (e.g. no)";
			columnHeaders[19] = "Buffer Size";
			columnHeaders[20] = "Number of Deleted Observations";
			columnHeaders[21] = "Number of Logical Observations";
			columnHeaders[22] = "Longest variable name";
			columnHeaders[23] = "Longest label";
			columnHeaders[24] = "Maximum number of generations";
			columnHeaders[25] = "Generation number";
			columnHeaders[26] = "Dataset Attributes";
			columnHeaders[27] = "Type of Indexes";
			columnHeaders[28] = "Data Representation";
			columnHeaders[29] = "Name of Collating Sequence";
			columnHeaders[30] = "Sorting Type";
			columnHeaders[31] = "Charset Sorted By";
			columnHeaders[32] = "Requirements Vector";
			columnHeaders[33] = "Data Representation Name";
			columnHeaders[34] = "Data Encoding";
			columnHeaders[35] = "Audit Trail Active?";
			columnHeaders[36] = "Audit Before Image?";
			columnHeaders[37] = "Audit Admin Image?";
			columnHeaders[38] = "Audit Error Image?";
			columnHeaders[39] = "Audit Data Image?";
		}
      	else if (method.equals("getColumnAttributes")) {
      		columnHeaders = new String[19];
    		columnHeaders[0] = "ROWID";
    		columnHeaders[1] = "SAS libref";
    		columnHeaders[2] = "SAS dataset name";
    		columnHeaders[3] = "Member Type (DATA, VIEW)";    		    		
    		columnHeaders[4] = "Column Name";
    		columnHeaders[5] = "Column Type (e,g, num, char)";
    		columnHeaders[6] = "Column Length";
    		columnHeaders[7] = "Column Position";
    		columnHeaders[8] = "Column Number in Table"; 
    		columnHeaders[9] = "Column Label"; 
    		columnHeaders[10] = "Column Format"; 
    		columnHeaders[11] = "Column Informat"; 
    		columnHeaders[12] = "Column Index Type (SIMPLE, COMPOSITE, BOTH)"; 
    		columnHeaders[13] = "Order in Key Sequence"; 
    		columnHeaders[14] = "Extended Type"; 
    		columnHeaders[15] = "Not NULL?"; 
    		columnHeaders[16] = "Precision"; 
    		columnHeaders[17] = "Scale"; 
    		columnHeaders[18] = "Transcoded?"; 
    	}
    	else if (method.equals("getCatalogAttributes")) {
     		columnHeaders = new String[5];
    		columnHeaders[0] = "ROWID";
    		columnHeaders[1] = "SAS libref";
    		columnHeaders[2] = "SAS catalog name";
    		columnHeaders[3] = "Member Type (CATALOG)";   		
    		columnHeaders[4] = "Library allocated using this SAS engine";
         }
    	else if (method.equals("getLibraryAttributes")) {
      		columnHeaders = new String[4];
    		columnHeaders[0] = "ROWID";
    		columnHeaders[1] = "SAS libref";
    		columnHeaders[2] = "Full path to SAS library ";
    		columnHeaders[3] = "Library allocated using this SAS engine";
         }
    	else if (method.equals("getFormatAttributes")) {
    		columnHeaders = new String[9];
    		columnHeaders[0] = "ROWID";
    		columnHeaders[1] = "SAS libref";
    		columnHeaders[2] = "SAS catalog name";
    		columnHeaders[3] = "Member Type (CATALOG)";
    		columnHeaders[4] = "Entity name: name of format or informat";
    		columnHeaders[5] = "Entity type: format or formatc";
    		columnHeaders[6] = "Format description";
    		columnHeaders[7] = "Date format created";
    		columnHeaders[8] = "Date format last modified";
         }
    	else if (method.equals("getUserFormattedColumns")) {
      		// Holds the same 19 headers as getColumnAttributes plus a twentieth for format status.
      		columnHeaders = new String[20];
    		columnHeaders[0] = "ROWID";
    		columnHeaders[1] = "SAS libref";
    		columnHeaders[2] = "SAS dataset name";
    		columnHeaders[3] = "Member Type (DATA, VIEW)";    		    		
    		columnHeaders[4] = "Column Name";
    		columnHeaders[5] = "Column Type (e,g, num, char)";
    		columnHeaders[6] = "Column Length";
    		columnHeaders[7] = "Column Position";
    		columnHeaders[8] = "Column Number in Table"; 
    		columnHeaders[9] = "Column Label"; 
    		columnHeaders[10] = "Column Format"; 
    		columnHeaders[11] = "Column Informat"; 
    		columnHeaders[12] = "Column Index Type (SIMPLE, COMPOSITE, BOTH)"; 
    		columnHeaders[13] = "Order in Key Sequence"; 
    		columnHeaders[14] = "Extended Type"; 
    		columnHeaders[15] = "Not NULL?"; 
    		columnHeaders[16] = "Precision"; 
    		columnHeaders[17] = "Scale"; 
    		columnHeaders[18] = "Transcoded?"; 
    		columnHeaders[19] = "Format Status (USER, INVALID)"; 
    	}
    	else if (method.equals("buildTableReportCode")) {
			try {
				columnHeaders = server.getTableModelHeaders(); 
			} 
			catch(Exception ex) {
				log.debug(">> MetadataServerClient: getColumnHeaders:  failed in server.getTableModelHeaders()");
        	}
      	}
        else if (method.equals("NoRecordsReturned")) {
    		// A one-column header for showing that a query returned no rows.
    		columnHeaders = new String[1];
    		columnHeaders[0] = "No records returned from server";
    	}
	    else {
        	log.debug(">> MetadataServerClient: getColumnHeaders:  Unknown method, no headers returned.");
    	}
        log.trace("<< MetadataServerClient: getColumnHeaders()");
    	return columnHeaders;
	}

	/**
	 * Retrieves a String array of keys, which are selected
	 * objects from a Metadata Registry query.
	 *
	 * @param   - inList is an ArrayList of selected item keys to query on
	 * @return String array of keys.
	 */
    public String[] extractQueryKeys(ArrayList inList, String listType){
		// inList holds Sets of String keys from the selection tree and must not be null. Duplicate
		// keys collapse, and the returned keys follow HashSet order, which is unspecified.
		// listType picks the reduction: "C" keeps keys whole, "A" keeps the deepest keys and
		// removes their parents, and any other type reduces each key to its libref.
		log.trace(">> MetadataServerClient: extractKeys for listType= " + listType);
		lastUsed = new java.util.Date().getTime();
		String[] tmpStrArray = null;
		String tmpStr = null;
		int dot1 = -1;
		int ekey = -1;
	    
		Iterator listIterator = inList.iterator();
		Iterator setIterator = null;
		Iterator excludeIterator = null;
		Set selectionSet = new HashSet();
		Set excludeSet = new HashSet();
		
		while(listIterator.hasNext()){
		    Set set = (Set)listIterator.next();
		    setIterator = set.iterator();
			while(setIterator.hasNext()){
			    String key = (String)setIterator.next();
	            log.debug(">> MetadataServerClient.extractQueryKeys: Input key:  " + key);
				// Handle selected contents
				if (listType.equalsIgnoreCase("c")) {	
					// The tree doesn't have any contents (members) - the keys will be *CATALOG selected lib member...
					selectionSet.add(key);
	            	log.debug(">> MetadataServerClient: adding selectionSet key:  " + key);

				} 
				// Handle selected formats
				else if (listType.equalsIgnoreCase("a")) {
					// An "A" key with a second dot is kept, and its libref (the text before the
					// first dot) is excluded, so selecting a child drops its library. A key
					// without any dot is kept as it is.
					dot1 = key.indexOf('.');
					if (dot1 >= 0) {
						tmpStr = key.substring(dot1+1);
						int dot2 = tmpStr.indexOf('.');
						int dot3 = tmpStr.indexOf(".*");
						if (dot2 >= 0) {  // A key to an actual format!
							selectionSet.add(key);
			            	log.debug(">> MetadataServerClient: adding selectionSet key:  " + key);
							// Exclude format member key, as we want the actual formats, only!
							tmpStr = key.substring(0, dot1);
							excludeSet.add(tmpStr);
							log.debug(">> MetadataServerClient: excluding selectionSet key:  " + tmpStr);
							// Also exclude the *DATA or *CATALOG member key that holds the format.
							if (dot3 >= 0 & dot2 != dot3) {
								tmpStr = key.substring(dot1+1);
								tmpStr = tmpStr.substring(dot3 + 2);
								if (tmpStr.equalsIgnoreCase("N") || tmpStr.equalsIgnoreCase("C")) {
									tmpStr = key.substring(0, dot1 + dot2 + 1) + ".*DATA";
								}
								else {
									tmpStr = key.substring(0, dot1 + dot2 + 1) + ".*CATALOG";
								}
								excludeSet.add(tmpStr);
			            		log.debug(">> MetadataServerClient: excluding selectionSet key:  " + tmpStr);
							}
							continue;
						}
						else {
							// SHOULD NEVER HAPPEN, BUT JUST IN CASE...
							log.debug(">> MetadataServerClient: SHOULD NEVER HAPPEN SECTION :-)  " + key);
							// A key with exactly one dot, such as "LIB.DS", is kept and its libref
							// "LIB" excluded.
							selectionSet.add(key);
			            	log.debug(">> MetadataServerClient: adding selectionSet key:  " + key);
							tmpStr = key.substring(0, dot1);
							excludeSet.add(tmpStr);
			            	log.debug(">> MetadataServerClient: excluding selectionSet key:  " + tmpStr);
							continue;							
						}
					}
					else {
						//SHOULD NEVER HAPPEN, BUT JUST IN CASE...
						selectionSet.add(key);
		            	log.debug(">> MetadataServerClient: adding selectionSet key:  " + key);
						continue;
					}
				}
				else {
					// Handle selected libraries
					ekey = key.indexOf(".*");
					// Other list types cut the key at ".*" and then at its first dot, leaving the
					// libref. For example, "LIB.DS.*DATA" becomes "LIB.DS" and then "LIB", and a
					// bare "LIB" stays "LIB".
					if (ekey >= 0) {
						key = key.substring(0, ekey);
					}
					// Handle selected members
					dot1 = key.indexOf('.');
					if (dot1 >= 0) {
						tmpStr = key.substring(0, dot1);
					}
					else {
						tmpStr = key;
					}
					selectionSet.add(tmpStr);
		           	log.debug(">> MetadataServerClient: adding selectionSet key:  " + key);
				}
			}
		}
		// Only keys absent from excludeSet are copied to the result, so a library whose child was
		// also selected does not appear.
		try {
	  		setIterator = selectionSet.iterator();
			excludeIterator = excludeSet.iterator();
			dot1 = 0;
			log.debug(">> MetadataServerClient: selectionSet sizes:  " + selectionSet.size() + ":" + excludeSet.size());
			int diff = selectionSet.size() - excludeSet.size();
			tmpStrArray = new String[diff];
			while(setIterator.hasNext()) {
				tmpStr = (String)setIterator.next();
				log.debug("<< MetadataServerClient: extractKeys: tmpStr= " + tmpStr);
				if (!excludeSet.contains(tmpStr)) {
					tmpStrArray[dot1] = tmpStr;
		        	log.debug(">> MetadataServerClient:extractKeys:final add to tmpArray:  " + tmpStr);
					dot1++;
				}
				else {
					log.debug("<< MetadataServerClient: extractKeys: !excludeSet.contains(tmpStr)= " + tmpStr);
				}
			}
		}
	    catch(Exception ex) {
	    	log.error("ERROR in MetadataServerClient: extractKeys", ex);
	    }
		
		log.trace("<< MetadataServerClient: extractKeys");
		return tmpStrArray;
	} // extractQueryKeys
	
	public String extractFilter(ArrayList inList, String listType){
		// Reads the type suffix after each key's last dot. For "M" and "C" lists it records
		// whether *DATA and *CATALOG keys occur; for "A" it compares each suffix with the previous
		// one. Any other list type always yields MULTIPLE, and the result is never null.
		log.trace(">> MetadataServerClient: extractFilter for listType= " + listType);
		lastUsed = new java.util.Date().getTime();
		String tmpStr = null;
		String oldTmpStr = null;
		String filter = null;
		boolean isData = false;
		boolean isCatalog = false;
		int dot1 = -1;
	    
		Iterator listIterator = inList.iterator();
		Iterator setIterator = null;
		while(listIterator.hasNext()){
		    Set set = (Set)listIterator.next();
		    setIterator = set.iterator();
			while(setIterator.hasNext()){
			    String key = (String)setIterator.next();
					// Handle contents
					if (listType.equalsIgnoreCase("M")) {	
						// For example, "LIB.DS.*DATA" gives the suffix "*DATA". A key without a
						// dot, or with another suffix, sets neither flag.
						dot1 = key.lastIndexOf('.');
						if (dot1 >= 0) {
							tmpStr = key.substring(dot1+1);	
							if (tmpStr.equalsIgnoreCase("*DATA")) {
								isData = true;
								continue;
							}
							else if (tmpStr.equalsIgnoreCase("*CATALOG")) {
								isCatalog = true;
							}
						}
					} 
					else if (listType.equalsIgnoreCase("C")) {	
						dot1 = key.lastIndexOf('.');
						if (dot1 >= 0) {
							tmpStr = key.substring(dot1+1);	
							if (tmpStr.equalsIgnoreCase("*DATA")) {
								isData = true;
								continue;
							}
							else if (tmpStr.equalsIgnoreCase("*CATALOG")) {
								isCatalog = true;
							}
						}
					} 
					else if (listType.equalsIgnoreCase("A")) {
						dot1 = key.lastIndexOf('.');
						if (dot1 >= 0) {
							// For example, "LIB.DS.COL.*N" gives the suffix "*N", so an "A" list
							// of only such keys returns "*N" as its filter.
							tmpStr = key.substring(dot1+1);
							// Only a key whose type differs from an earlier key's sets MULTIPLE.
							if (oldTmpStr != null && !tmpStr.equalsIgnoreCase(oldTmpStr)) {
								filter = "MULTIPLE";
							}
							oldTmpStr = tmpStr;
						}
					}

			}
		}
		
		// For M and C lists the filter is DATA only when just *DATA keys were seen and CATALOG
		// only when just *CATALOG keys were seen; an A list of one type gives that type; a mix,
		// or no typed keys at all, gives MULTIPLE.
		if (filter == null) {
			if (oldTmpStr != null) {
				filter = oldTmpStr;
			}
			else if (isData & !isCatalog) {
				filter = "DATA";
			}
			else if (!isData & isCatalog) {
				filter = "CATALOG";
			}
			else {
				filter = "MULTIPLE";				
			}
		}
		
		log.trace("<< MetadataServerClient: extractFilter, filter = " + filter);
		return filter;
	} // extractFilter
	
	/**
	 * Retrieves a String array of report options.
	 */
    public String[][] getReportOptions(String repID) throws Exception {
		log.trace(">> MetadataServerClient: getReportOptions for repID = " + repID);
		lastUsed = new java.util.Date().getTime();
		try {	

			// Need a check here to ensure that repID is indeed valid???
			rptOptions = server.getReportOptions(repID);
			// The reply, possibly null, is kept in rptOptions and returned unchanged. Server
			// errors propagate to the caller.
			if (rptOptions == null) {
				log.debug(">> No available report options returned from server");
				log.debug(">> Non-registry options returned...");
			}
		} //try
		catch(Exception ex) {
			throw ex;
		} 
	
		log.trace("<< MetadataServerClient: getReportOptions array length = " + (rptOptions == null ? 0 : rptOptions.length));
		return rptOptions;
	}
	
	/**************************************************************************************************
	 *  Manages the set of options impacting all reports
	 */
	 
	/**
	 * Retrieves a String array of generic report options.
	 */
	public String[][] getGenericReportOptions() throws Exception {
		log.trace(">> MetadataServerClient.getGenericReportOptions() ");
		String[][] ret = null;
		try {
			ret = server.getGenericReportOptions();
		}
		catch(Exception ex) { 
			throw ex;
		}
		log.trace("<< MetadataServerClient.getGenericReportOptions()");
		return ret;
	}

	/**
	 * Retrieves a particular generic report option
	 */
	public String getGenericReportOption(String option) throws Exception {
		log.trace(">> MetadataServerClient.getGenericReportOption() for " + option);
		String ret = null;
		try {
			// Fetches the full option list on every call and returns column 1 of the first row
			// whose column 0 equals option ignoring case, or null when no row matches.
			String[][] opts = server.getGenericReportOptions();
			for (int j = 0; j < (opts == null ? 0 : opts.length); j++) {
				if (option.equalsIgnoreCase(opts[j][0])) {
					ret = opts[j][1];
					break;
				}
			}
		}
		catch(Exception ex) { 
			throw ex;
		}
		log.trace("<< MetadataServerClient.getGenericReportOption() returns " + ret);
		return ret;
	}


	/**
	 * Retrieves a String array of user metadata options.
	 */
	public String[][] getUserOptions(String userID, String path) throws Exception{
		log.trace(">> MetadataServerClient: getUserOptions for userID = " + userID);
		lastUsed = new java.util.Date().getTime();
		try {
			// The reply is kept in userOptions. getAllocatedFormatCatalogs calls this with user
			// DEFAULT and path SERVER to read EXCLUDEDLIBREFS.
			userOptions = server.getRegistryUserOptions(userID, path);
			if (userOptions == null) {
				log.debug(">> No available user options returned from server");
			}
		} // try
		catch(Exception ex) {
			throw ex;
		}

		log.trace("<< MetadataServerClient: getUserOptions array length = " + (userOptions == null ? 0 : userOptions.length));
		return userOptions;
	}

	/**
	 * Runs a wads of code (predefined SAS reports).
	 */
    public Result runReport(Report inReport, ArrayList inList, ReportOptions inOptions) {
		// Reads the report's settings and, for a DOMAIN source, first fetches the file through the
		// selector controller. It then reduces the selected keys with the "A" rules and runs the
		// report in a new server bundle whose working folder also supplies the source code and
		// log. Only TableModel and HTML output types are run; any other type returns null.
		log.trace(">> MetadataServerClient.runReport() ");
		FileInfo fInfo = null;
        Result result = null;
        String bundleID = null;
        
    	String reportCodeType = inReport.getReportCodeType();
        String reportCodeReference = inReport.getReportCodeReference();
        String reportOutputType = inReport.getReportOutputType();
    	String reportLogEnabled = inReport.getReportLogEnabled();
    	String reportSourceEnabled = inReport.getReportSourceEnabled();		    	
        String reportSource = inReport.getReportSource(); // locator records
        String reportSourceType = inReport.getReportSourceType();
        String reportSourceSystem = inReport.getReportSourceSystem();
        String reportSourceID = inReport.getReportSourceID();
        
		lastUsed = new java.util.Date().getTime();
		
		// The selector controller authenticates to the domain and fetches the file. Failures are
		// only logged and the report still runs. fInfo is set before authentication, so the
		// TableModel branch later asks the controller to delete it from its cache.
		if (reportSource.equalsIgnoreCase("DOMAIN")) {
			log.debug("MetadataServerClient: runReport: GAI source - call to authenticateToDomain");
			try {
				if (sc == null) { getSelectorController();}
				fInfo = new FileInfo(reportSource, reportSourceSystem, reportSourceID, "Item", null);
				boolean authenticated = sc.authenticateToDomain(fInfo, null, true);
				if (authenticated) {
					log.debug("MetadataServerClient: runReport: Successful authenticateToDomain");
					sc.getFileAsType(fInfo, null, null);
				}
				else {
					log.error("MetadataServerClient: runReport error: Could not authenticateToDomain");
				}
			} //try
			catch(Exception ex) {
				log.error("MetadataServerClient: runReport: Failed in authenticateToDomain");
			}
		}
		
		String[] selList = extractQueryKeys(inList, "A");
		
		if (reportOutputType.equalsIgnoreCase("TableModel")) {
			DefaultTableModel table = null;
			tmpArray = null;
			// The Result is created before the run, and any exception in this branch turns it back
			// into null. On success it holds the table, plus the source code and log when their
			// flags are "Y" in any case.
			result = new Result();
			try {			
				bundleID = server.startBundle();
				String workingFolder = server.getWorkingFolder(bundleID);
            	result.setWorkingFolder(workingFolder);
				Hashtable props = new Hashtable();
		    	props.put("reportcodetype", reportCodeType);
		    	props.put("reportcodereference", reportCodeReference);    
		    	props.put("reportoutputtype", reportOutputType);
		    	props.put("source", reportSource); // empty or GAI
		    	props.put("type", reportSourceType);
		    	props.put("system", reportSourceSystem);
		    	props.put("id", reportSourceID);         
		    	props.put("workingfolder", workingFolder);
		    	props.put("userid", username);
				String[][] tmpArray = server.runReport(props, selList);

				// Delete GAI source from DDE cache
				if (fInfo != null) { sc.deleteFileInCache(fInfo); }
				
				if (tmpArray == null) {
					log.debug(">> No available dataset attributes returned from server");
					tmpArray = new String[0][0];
				}
				// reportCodeReference names the report method whose column headers apply
            	tableColumnHeaders = getColumnHeaders(reportCodeReference);
				table = new DefaultTableModel(tmpArray, tableColumnHeaders);
            	result.setTableResult(table);
	            if (reportSourceEnabled.equalsIgnoreCase("Y")) {
	            	result.setSourceCode(server.getSourceCode(workingFolder));
	            }
	            if (reportLogEnabled.equalsIgnoreCase("Y")) { 
	            	result.setLog(getSASLogAsString(workingFolder));
	            }
			} // try
			catch(Exception ex) {
				log.error("<< MetadataServerClient: runReport error", ex);
				result = null;
			}
		}
		else if (reportOutputType.equalsIgnoreCase("HTML")) {			
			// HTML output builds a Result only when the server returns a reference. A null
			// reference or an exception leaves result null.
			tmpArray = null;
			try {
				bundleID = server.startBundle();
				String workingFolder = server.getWorkingFolder(bundleID);
				Hashtable props = new Hashtable();
		    	props.put("reportcodetype", reportCodeType);
		    	props.put("reportcodereference", reportCodeReference);    
		    	props.put("reportoutputtype", reportOutputType);
		    	props.put("source", reportSource); // empty or GAI
		    	props.put("type", reportSourceType);
		    	props.put("system", reportSourceSystem);
		    	props.put("id", reportSourceID);         
		    	props.put("workingfolder", workingFolder);
		    	props.put("userid", username);
				String htmlRef = server.runHTMLReport(props, selList);
				if (htmlRef != null) {
					result = new Result();
            		result.setWorkingFolder(workingFolder);
		            result.setHtmlResult(htmlRef);
		            if (reportSourceEnabled.equalsIgnoreCase("Y")) {
		            	result.setSourceCode(server.getSourceCode(workingFolder));
		            }
		            if (reportLogEnabled.equalsIgnoreCase("Y")) {
	            		result.setLog(getSASLogAsString(workingFolder));
		            }
				}
			} // try
			catch(Exception ex) {
				log.error("<< MetadataServerClient: runReport  error", ex);
			}
		}
		log.trace("<< MetadataServerClient: runReport");
		return result;
	}
	
	/**
	 * Delegate retrieval of the SAS log to the server.
	 */
    public String getSASLogAsString(String workingFolder) {
		log.debug(">> MetadataServerClient: getSASLogAsString()");

    	// Errors are logged and return null, which runReport then stores as the log text.
    	String SASLog = null;
    	
		try {
			SASLog = server.getSASLogAsString(workingFolder);	
		} // try
		catch(Exception ex) {
			log.error("<< MetadataServerClient: getSASLogAsString  error", ex);
		}
		
		log.debug("<< MetadataServerClient: getSASLogAsString()");
		return SASLog;
	}
	
	/**
	 * Delegate retrieval of the library path to the server.
	 */
    public String getLibraryPath(String libref) {
		log.trace(">> MetadataServerClient: getLibraryPath()");

    	// Errors are logged and return null.
    	String libPath = null;
    	
		try {
			libPath = server.getLibraryPath(libref);
		} // try
		catch(Exception ex) {
			log.error("<< MetadataServerClient: getLibraryPath  error", ex);
		}
		
		log.trace("<< MetadataServerClient: getLibraryPath()");
		return libPath;
	}
	
	/**
	 * Delegate retrieval of the server file separator to the server.
	 */
    public String getOSFileSeparator() {
		log.trace(">> MetadataServerClient: getOSFileSeparator()");

    	String sep = null;
    	
		try {
			// The server's separator is turned into a String. getMembers uses it to join library
			// paths and file names, and updateOpenedLibraries uses it to cut the folder from a
			// cached path.
			sep = String.valueOf(server.getOSFileSeparator());
		} // try
		catch(Exception ex) {
			log.error("<< MetadataServerClient: getOSFileSeparator  error", ex);
		}
		
		log.trace("<< MetadataServerClient: getOSFileSeparator()");
		return sep;
	}
	
	/**
	 * Delegate creation of new temprary library to the server, returning the libref.
	 */
    public String createNewTempLib() {
		log.trace(">> MetadataServerClient: createNewTempLib()");
    	String tPath = null;
		try {
			// Returns the server's reply for a new temporary library, or null after a logged
			// failure.
			tPath = server.createNewTempLib();
		} // try
		catch(Exception ex) {
			log.error("<< MetadataServerClient: createNewTempLib  error", ex);
		}
		log.trace("<< MetadataServerClient: createNewTempLib(): " + tPath);
		return tPath;
	}
	
	/**
	 * Delegate creation of new temprary library to the server, returning the libref.
	 */
    public String allocateNewTempLib(String prefix) {
		log.trace(">> MetadataServerClient: allocateNewTempLib() : " + prefix);
    	// prefix is passed to the server unchanged. Returns the libref it allocates, or null after
    	// a logged failure.
    	String libref = null;
		try {
			libref = server.allocateNewTempLib(prefix);
		} // try
		catch(Exception ex) {
			log.error("<< MetadataServerClient: allocateNewTempLib  error", ex);
		}
		log.trace("<< MetadataServerClient: allocateNewTempLib() libref returned: " + libref);		
		return libref;
	}
	
	/**
	 * Delegate removal of temprary library to the server.
	 */
    public void removeTempLib(String libref) {
		log.trace(">> MetadataServerClient: removeTempLib() : " + libref);
		try {
			// Failures are only logged, so the caller is not told whether the library was removed.
			server.removeTempLib(libref);
		} // try
		catch(Exception ex) {
			log.error("<< MetadataServerClient: removeTempLib  error", ex);
		}
		log.trace("<< MetadataServerClient: removeTempLib()");
	}
	
	/**
	 * Delegate library allocation to the server for refresh button functionality.
	 */
    public String allocateLibrary(String inPath) {
		log.trace(">> MetadataServer: allocateLibrary()");
    	// Returns the libref the server allocates for inPath, or null when the call fails.
    	String libref = null;
		try {
			libref = server.allocateLibrary(inPath);
		} // try
		catch(Exception ex) {
			log.error("<< MetadataServer: allocateLibrary  error", ex);
		}
		log.trace("<< MetadataServer: allocateLibrary(): " + libref);
		return libref;
	}
	
	/**
	 * Get list of previously allocated formats catalogs from server.
	 */
    public String[] getFmtSearch() {
		log.trace(">> MetadataServerClient: getFmtSearch()");
    	String[] ret = null;
		try {
			// Returns the format catalogs the server currently searches, or null after a logged
			// failure.
			ret = server.getFmtSearch();
		} // try
		catch(Exception ex) {
			log.error("<< MetadataServerClient: getFmtSearch  error", ex);
		}
		log.trace("<< MetadataServerClient: getFmtSearch()");		
		return ret;
	}
	
	/**
	 * Set FMTSEARCH in server session and return OK string.
	 */
    public String setFmtSearch(String[] inList) {
		log.trace(">> MetadataServerClient: setFmtSearch()");
    	// Returns the server's reply string, or null after a logged failure.
    	String spath = null;
		try {
			spath = server.setFmtSearch(inList);
		} // try
		catch(Exception ex) {
			log.error("<< MetadataServerClient: setFmtSearch  error", ex);
		}
		log.trace("<< MetadataServerClient: setFmtSearch()");		
		return spath;
	}
	
	/**
	 * Get memberRelatives Hashtable for library, or
	 * all selected libraries.
	 */
    public Hashtable getLibrariesRowHashtable(String inLibRef) {
		log.debug(">> MetadataServerClient: getMembersRowHashtable() inRowID = " + inLibRef);
		// Returns the SelectableFile table stored under inLibRef in memberRelatives. The Hashtable
		// lookup is exact and case-sensitive, so null comes back for a null libref, an unknown
		// one, or when nothing has been cached yet.
		Hashtable ret = null;
		
		if (inLibRef == null) {
			log.debug(">> MetadataServerClient: getLibrariesRowHashtable() halted, null inLibRef.");
		}
		else {
			if (memberRelatives != null) {
				ret = (Hashtable)memberRelatives.get(inLibRef);		
			}
		}
		log.debug("<< MetadataServerClient: getLibrariesRowHashtable() hashtable returned:  " + ret);
		return ret;
	}
	
	/**
	 * Get FileInfo object for currently selected library member.
	 */
    public FileInfo getMembersRowHashtable(String inRowID) {
		log.debug(">> MetadataServerClient: getMembersRowHashtable() inRowID = " + inRowID);
		// inRowID must contain ".*" after its first character, and the text before its first dot
		// is the libref; for example, "LIB1.DEMO.*DATA" gives "LIB1". That library's entries are
		// scanned for a rowID equal ignoring case, and the matching FileInfo is returned, or null.
		String libref = null;
		String rowID = null;
		FileInfo ret = null;
		if (inRowID == null) {
			log.debug(">> MetadataServerClient: getMembersRowHashtable() halted, null inRowID.");
		}
		else {
			// Get current members
			int dot = inRowID.indexOf(".*");
			if (dot > 0) {
				libref = inRowID.substring(0, inRowID.indexOf("."));
				Hashtable library = null;
				if (memberRelatives != null) {
					library = (Hashtable)memberRelatives.get(libref);
				}
				if (library != null) {
					Enumeration enumer = library.keys();
					while (enumer.hasMoreElements()) {
						Object key = enumer.nextElement();
						SelectableFile selection = (SelectableFile)(library.get(key));
						FileInfo dset = selection.fileInfo;
						rowID = selection.rowID;
		            	if (inRowID.equalsIgnoreCase(rowID)) {
		            		ret = dset;
		            		break;
		            	}
					}
				}
			}
			else {
				log.debug(">> MetadataServerClient: getMembersRowHashtable() halted, invalid inRowID.");
			}
		}
		log.debug("<< MetadataServerClient: getMembersRowHashtable() hashtable returned:  " + ret);
		return ret;
	}

	
	/**
	 * Try to determine newRowID for given oldRowID in the MetadataViewer context.
	 */
    public String getMembersRowID(String inRowID) {
		log.debug(">> MetadataServerClient: getMembersRowID() inRowID = " + inRowID);
		// Finds the library the same way as getMembersRowHashtable, but matches inRowID against
		// each entry's oldRowId and returns that entry's current rowID, or null when nothing
		// matches.
		String libref = null;
		String rowID = null;
		String oldRowID = null;
		if (inRowID == null) {
			log.debug(">> MetadataServerClient: getMembersRowID() halted, null inRowID.");
		}
		else {
			// Get current members
			int dot = inRowID.indexOf(".*");
			if (dot > 0) {
				libref = inRowID.substring(0, inRowID.indexOf("."));
				Hashtable library = null;
				if (memberRelatives != null) {
					library = (Hashtable)memberRelatives.get(libref);
				}
				if (library != null) {
					Enumeration enumer = library.keys();
					while (enumer.hasMoreElements()) {
						Object key = enumer.nextElement();
						// doFileSelectorCaching stores SelectableFile values, which carry both row IDs.
						SelectableFile dset = (SelectableFile)(library.get(key));
						String newID = dset.rowID;
						oldRowID = dset.oldRowId;
		            			if (inRowID.equalsIgnoreCase(oldRowID)) {
		            				rowID = newID;
		            				log.debug(">> MetadataServerClient: getMembersRowID() hit found:  " + rowID);
		            				break;			
		            			}
					}
				}
			}
			else {
				log.debug(">> MetadataServerClient: getMembersRowID() halted, null inRowID.");
			}
		}
		log.debug("<< MetadataServerClient: getMembersRowID() current rowID = " + rowID);			
		return rowID;
	}
	
	/**
	 * Call getChildItems to support context menu on metadata context tree.
	 */
    public Hashtable getFileSelectorChildren(Hashtable relatives, String libref) {
		log.debug(">> MetadataServerClient: getFileSelectorChildren() input = " + relatives);
 		// Asks the chooser last built by getSelectorItemChooser for its child items. Before a
 		// chooser exists, or on any error, the failure is logged and null is returned.
 		Hashtable newHash = null;
  		try {
  			newHash = sp.getChildItems(false);
  		} // try
  		catch(Exception ex) {
  			log.error("<< MetadataServerClient: getFileSelectorChildren  error", ex);
  		}
       	log.debug("<< MetadataServerClient: getFileSelectorChildren() children = " + newHash);
		return newHash;
	}
	
	/**
	 * Call getNonContainerSiblings to support context menu on metadata context tree.
	 */
    public Hashtable getFileSelectorSiblings(Hashtable selectedFiles, String libref) {
		log.debug(">> MetadataServerClient: getFileSelectorSiblings()");
		// Takes the name of the selected file, the last one enumerated if several are given, then
		// asks the chooser for non-container siblings. Any sibling whose name matches ignoring
		// case is replaced by the selected FileInfo. With no selection the name stays null and
		// nothing is replaced.
		String oldName = null;
		FileInfo selectedFile = null;
		Hashtable relatives = null;
		Enumeration enumer = selectedFiles.keys();
        while (enumer.hasMoreElements()) {
            Object key = enumer.nextElement();
            selectedFile = (FileInfo)(selectedFiles.get(key));
            oldName = selectedFile.getName();
		}
       	try {
  			relatives = sp.getNonContainerSiblings(false);
			Enumeration enumer1 = relatives.keys(); 
			while (enumer1.hasMoreElements()) {
				Object childKey = enumer1.nextElement();
				FileInfo childFile = (FileInfo)(relatives.get(childKey));
				String displayName = childFile.getName();
				if (displayName.equalsIgnoreCase(oldName)) {
					relatives.put(childKey, selectedFile);
				}
			}
  		} //try
  		catch(Exception ex) {
  			log.error("<< MetadataServerClient: getFileSelectorSiblings  error", ex);
  		}
		log.debug("<< MetadataServerClient: getFileSelectorSiblings()");
		return relatives;
	}
	
	/**
	 * Refresh selections returned from file selector window.
	 */
    public String[] getSelectorArray(Hashtable selectedFiles) {
		log.debug(">> MetadataServerClient: getSelectorArray()");
		// Each value of selectedFiles must be a Hashtable with a "displayname" entry. The names
		// come back in Hashtable enumeration order, and an empty input gives an empty array.
		List aList = new ArrayList();
		String[] selections = null;
		String displayName = null;
		Enumeration enumer = selectedFiles.keys();
        while (enumer.hasMoreElements()) {
            Object key = enumer.nextElement();
            // selectedFile object contains the displayName and fileInfo, rather than newRowID/oldRowID, map entries for the current library.
            Hashtable selectedFile = (Hashtable)(selectedFiles.get(key));
			displayName = (String)(selectedFile.get("displayname"));
			aList.add(displayName);
		}
		selections = (String[])(aList.toArray(new String[aList.size()]));
		log.debug("<< MetadataServerClient: getSelectorArray() file count:  " + selections.length);
		return selections;
	}
	
	/**
	 * Loops through selected SAS files, and put fileInfo records on server using getFileAsType.
	 */
    public Hashtable doFileSelectorCaching(Hashtable selectedFiles, String path, String libref) {
		log.debug(">> MetadataServerClient: doFileSelectorCaching()");
 		// sc must already exist, because putFilesOnServer is called on the field directly. The
 		// files come back as FileInfo values, and each is replaced under the same key by a
 		// SelectableFile holding the outcome of caching it under path.
 		try 
		{
			selectedFiles = sc.putFilesOnServer(selectedFiles);
			log.debug("Files returned by putFilesOnServer(selectedFiles):  " + selectedFiles);
        	Enumeration enumer = selectedFiles.keys();
        	while (enumer.hasMoreElements()) {
				Object key = enumer.nextElement();
      		    SelectableFile selection = new SelectableFile((FileInfo)(selectedFiles.get(key)), null, null);
      			String fileType = selection.fileInfo.getExtension();
      			String displayName = selection.fileInfo.getName();
      			String returnFile = null; 
				String memberType = getCategoryFromFileType(fileType); // DATA, CATALOG
				String member = null;
				log.debug(">> displayName = " + displayName + " : fileType = " + fileType + " : memberType = " + memberType);
				if (memberType == null) { memberType = fileType; }// for log messages, mostly	
				// DATA files are fetched as sas7bdat and CATALOG files as sas7bcat. Element 0 of
				// the reply's return values is the cached file path, and null means the fetch
				// failed. Other categories are marked unsuccessful and get no rowID.
				if (memberType.equalsIgnoreCase("DATA")) {
					CodedMessageReturnValue cmrv = getSelectorController().getFileAsType(selection.fileInfo, path, "sas7bdat", true);
					returnFile = (String)( ((Serializable[])cmrv.getReturnValues())[0]);
              		selection.setGetFileAsTypeSuccessful(returnFile != null);
          	    	selection.setGetFileAsTypeMessage(CodedMessageHelper.getMessages(cmrv, ","));
          	    	selection.setGetFileAsTypeReturnFile(returnFile);
				}
				else if (memberType.equalsIgnoreCase("CATALOG")) {
					CodedMessageReturnValue cmrv = getSelectorController().getFileAsType(selection.fileInfo, path, "sas7bcat", true);
					returnFile = (String)( ((Serializable[])cmrv.getReturnValues())[0]);
              		selection.setGetFileAsTypeSuccessful(returnFile != null);
          	    	selection.setGetFileAsTypeMessage(CodedMessageHelper.getMessages(cmrv, ","));
          	    	selection.setGetFileAsTypeReturnFile(returnFile);
          	    	// A cached catalog is also passed to the server's catalog conversion; a false
          	    	// result is only logged.
          	    	if(returnFile == null) {
          	    		log.warn("getFileAsType failed for catalog.");
          	    	} 
          	    	else {
          	    		boolean catConv = server.attemptCatalogConversion(returnFile); 
          	    		if (!catConv) {
          	    			log.warn("attemptCatalogConversion(catPath) failed for " + returnFile);
          	    		}
          	    	}
				}
				else {
					// Don't pass image, if provided, to cache;
					selection.setGetFileAsTypeSuccessful(false);
				 	selection.setGetFileAsTypeMessage("Non-supported file type for conversion.");
				}
				
				if (returnFile != null) {
					// For example, returnFile "/cache/demo.sas7bdat" with libref LIB1 gives member
					// "DEMO" and rowID "LIB1.DEMO.*DATA", the form that buildSelectorMembersArray
					// and getMembers produce.
					member = FileUtils.removePath(returnFile);
					int dot = member.indexOf('.');
					String rowID = null;
					if (dot > 0) {
						member = member.substring(0, dot).toUpperCase();
					}
					rowID = libref + "." + member + ".*" + memberType;
					selection.rowID = rowID;
					log.debug("fileInfo modified to include rowID = " + rowID);
				}
      			// Only the value of a key already present changes, so the enumeration keeps
      			// walking the same set of keys.
      			selectedFiles.put(key, selection);
        	}
			
			// Set the global memberRelatives Hashtable
			memberRelatives = getMemberRelatives();
			if (memberRelatives == null) {
				memberRelatives = new Hashtable();
			}
			memberRelatives.put(libref, selectedFiles);
			setMemberRelatives(memberRelatives);
		} 
		catch(Exception ex) {
			log.error("<< MetadataServerClient: doFileSelectorCaching  error", ex);
		} // catch
	
		log.debug("<< MetadataServerClient: doFileSelectorCaching()");
		return getMemberRelatives();
	}

	/**
	 * Update openedLibraries[][] with the given library.
	 */
    public void updateOpenedLibraries(FileInfo libHash, String libref, String libpath) {
		log.debug(">> MetadataServerClient: updateOpenedLibraries() for:  " + libref);
		// Adds a row {libref, display path, source system, cache folder} unless openedLibraries
		// already holds that libref in any case. In that case the array is left as it was.
		boolean foundIt = false;
		List aList = new ArrayList();
  		try 
		{
			memberRelatives = getMemberRelatives();
			Hashtable file = (Hashtable)(memberRelatives.get(libref));
			log.debug("memberRelatives Hashtable = " + file);
			String returnFile = null;
			String displayPath = null;
			String sourceGAI = null;
			String type = null;
			if (file != null)
			{
		    	// Display path and system come from the cached entries in turn, stopping at the
		    	// first one with a cached file. They describe that file or, if none was cached,
		    	// the last entry enumerated.
		    	Enumeration enumer = file.keys();
		    	while (enumer.hasMoreElements()) {
		           	Object key = enumer.nextElement();
					SelectableFile selection = (SelectableFile)(file.get(key));
					FileInfo subFile = selection.fileInfo;
					displayPath = subFile.getParent();
					sourceGAI = subFile.getSystem();
					returnFile = selection.getGetFileAsTypeReturnFile();
					if (returnFile != null) {
						break;
					}			
		    	}
			}
			else {
				log.debug("New library not found in memberRelatives..." + libref);
			}
			String[][] openedLibraries = getOpenedLibraries();
			// Rows for other librefs are copied to aList. If libref is already present, the copy
			// is discarded and nothing is written.
			for (int d1 = 0; d1 < (openedLibraries == null ? 0 : openedLibraries.length); d1++) {
				if (openedLibraries[d1][0].equalsIgnoreCase(libref)) {
					foundIt = true;
				}
				else {
					aList.add(new String[]{openedLibraries[d1][0], openedLibraries[d1][1], openedLibraries[d1][2], openedLibraries[d1][3]});
				}
			}
			if (!foundIt)
			{
				// This condition means the library is empty
				if (file != null && file.size() == 0) {
					log.debug("In file size = 0 loop");
				}
				// The cache folder is libpath when no file was cached. Otherwise it is the cached
				// path up to its last server separator; for example, "/cache/lib1/demo.sas7bdat"
				// with "/" gives "/cache/lib1".
				if (returnFile == null) {
					returnFile = libpath;
				}
				else {
					returnFile = returnFile.substring(0, returnFile.lastIndexOf(getOSFileSeparator()));
				}
				
				// For a CONTAINER, the display path is formatted from libHash with the "%P/%N"
				// pattern instead of using the cached file's parent.
				type = libHash.getItemType();
				if (type.equalsIgnoreCase("CONTAINER")) {
					if (sc == null) {getSelectorController(); }
					displayPath = SelectorController.parseFileHashForDisplay(libHash, "%P/%N");
				}
				aList.add(new String[]{libref, displayPath, sourceGAI, returnFile});
				openedLibraries = (String[][])(aList.toArray(new String[0][]));
				log.debug("Number of openedLibraries:  " + openedLibraries.length);
				setOpenedLibraries(openedLibraries);
				
				if (log.isDebugEnabled()) {
					openedLibraries = getOpenedLibraries();
					for (int d1 = 0; d1 < openedLibraries.length; d1++) {
						log.debug("openedLibraries libref=  " + openedLibraries[d1][0]);
						log.debug("openedLibraries source=  " + openedLibraries[d1][1]);
						log.debug("openedLibraries system=  " + openedLibraries[d1][2]);
						log.debug("openedLibraries cache=   " + openedLibraries[d1][3]);
					}
				}
			}
		} 
		catch(Exception ex) {
			log.error("<< MetadataServerClient: updateOpenedLibraries  error", ex);
		} // catch
			
		log.debug("<< MetadataServerClient: updateOpenedLibraries()");
	}
	
	public String[][] getAllocatedFormatCatalogs() {
		// Sends the librefs of opened libraries plus "_DDE_" to the server and returns its rows.
		// Any error, including one from getUserOptions, is logged and returns null.
		log.trace(">> MetadataServerClient: getAllocatedFormatCatalogs()");
    	String[] selList = null;
    	String[][] tmpArray = null;
		try 
		{
			List aList = new ArrayList();
			// Add metadataviewer libraries
			String[][] openedLibraries = getOpenedLibraries();
			for (int i = 0; i < (openedLibraries == null ? 0 : openedLibraries.length); i++) {
				aList.add(openedLibraries[i][0]); // libref
        	}
        	// Add _DDE_ library, if not overridden by user preference...
       		String[][] userOpts = getUserOptions("DEFAULT", "SERVER");
			// "_DDE_" is added unless an EXCLUDEDLIBREFS option lists it.
			boolean excludeSample = false;
			for (int i = 0; i < (userOpts == null ? 0 : userOpts.length); i++) {
				if (userOpts[i][0].equalsIgnoreCase("EXCLUDEDLIBREFS")) {
					String tmpString = userOpts[i][1];
					// EXCLUDEDLIBREFS is a comma-separated list compared ignoring case, so
					// "WORK,_dde_" removes the sample library. Tokens are not trimmed, so "WORK,
					// _DDE_" does not remove it.
					StringTokenizer tokenizer = new StringTokenizer(tmpString, ","); 
			    	while (tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken();
			      		if (token.equalsIgnoreCase("_DDE_")) {
							excludeSample = true;
						}
					}
        		}
      		}
			if (!excludeSample) {
				aList.add("_DDE_");
			}
        	selList = (String[])(aList.toArray(new String[aList.size()]));
			tmpArray = server.getAllocatedFormatCatalogs(selList); 
		}
		catch(Exception ex) {
			log.error("<< MetadataServerClient: getAllocatedFormatCatalogs  error", ex);
		} // catch 
		log.trace("<< MetadataServerClient: getAllocatedFormatCatalogs()");
		return tmpArray;
	}
	
    /**
	 * Return category from a specific file type.
	 */
    public String getCategoryFromFileType(String fileType) {
		log.trace(">> MetadataServerClient: getCategoryFromFileType()");
  		// The server maps a file extension to a category such as DATA or CATALOG. Errors return
  		// null, and callers here then skip their DATA and CATALOG handling.
  		String ret = null;
  		try {
  			ret = server.getCategoryFromFileType(fileType);
  		} //try
  		catch(Exception ex) {
  			log.error("<< MetadataServerClient: getCategoryFromFileType  error", ex);
  		} //catch
  		
  		log.trace("<< MetadataServerClient: getCategoryFromFileType()");
		return ret;
	}
	

   /**
	*  Make sure client resources get dealloced.
	*/
   	public void close() {
		// Closes the selector controller, then hands the server back to the factory with the class
		// and ID used to obtain it. Each step has its own catch, so a failure in the first does
		// not skip the second. Fields are not cleared, so a later call repeats both steps.
		log.debug(">> MetadataServerClient: close()");
		if (sc != null) {
			try {
				sc.close();
			}
			catch (Exception ex){
				log.error("ERROR trying to close SelectorController from PaCManController.", ex);

			}
		}
		try {
			if(server != null) {
				appFactory.releaseApplication(server, connectionClass, connectionID);
			}
		}
		catch (Exception ex){
			log.error("Error closing MetadataServer server.", ex);
		}
		log.debug("<< MetadataServerClient: close()");
	}

	public DataExplorer startDE(FileInfo file) throws Exception{
		log.debug(">> MetadataServerClient: startDE()" + file);
		// Launches the explorer with a copy of the constructor arguments plus initialFileInfos, a
		// table holding file under Integer key 0. The stored arguments are not changed.
		DataExplorer de = null;
		try{
			Hashtable deProps = new Hashtable(commandLineArguments); 
			Hashtable files = new Hashtable();
			files.put(new Integer(0), file);			
			deProps.put("initialFileInfos", files);			
			de = new DataExplorer(deProps, appFactory);
		}
		catch (Exception ex){
			log.error("<< MetadataServerClient: startDE  error", ex);
			throw ex;
		}
		log.debug("<< MetadataServerClient: startDE()");
		return de;
	}

	public SDFEditorPanel startSDFEditor(FileInfo file) throws Exception{
		log.debug(">> MetadataServerClient: startSDFEditor()" + file);
		// Unlike startDE, this puts initialFileInfos into commandLineArguments itself, so the
		// entry stays there after the editor is built.
		SDFEditorPanel sdfEditor = null;
		try{
			Hashtable props = commandLineArguments;
			Hashtable files = new Hashtable();
			files.put(new Integer(0), file);
			props.put("initialFileInfos", files);
			sdfEditor = new SDFEditorPanel(props, appFactory);
		}
		catch (Exception ex){
			log.error("<< MetadataServerClient: startSDFEditor  error", ex);
			throw ex;
		}
		log.debug("<< MetadataServerClient: startSDFEditor()");
		return sdfEditor;
	}

	public String getServerFileAsString(String inUrl) throws Exception {
		log.debug(">> MetadataServerClient: getServerFileAsString()");
  		// Errors are logged and then rethrown to the caller.
  		String ret = null;
  		try {
  			ret = server.getServerFileAsString(inUrl);
  		} //try
  		catch(Exception ex) {
  			log.error("<< MetadataServerClient: getServerFileAsString  error", ex);
  			throw ex;
  		} //catch

  		log.debug("<< MetadataServerClient: getServerFileAsString()");
		return ret;
	}
	
	// Start a new task bundle on the server

	public void startBundle(FileInfo file) throws Exception {
		String bundleID = server.startBundle(file);
		if (bundleID != null) {
			Hashtable ht = new Hashtable();
			ht.put("id", bundleID);
			ht.put("location", getBundleLocation(bundleID));
			ht.put("label", file.getName());
		}
	}
	
	// Return an array of hashtables representing the bundle manifest
	
	private Hashtable[] getBundleManifest(String bundleID) throws Exception {
		return server.getBundleManifest(bundleID);
	}
	
	private String getBundleLocation(String bundleID) throws Exception {
		return server.getBundleLocation(bundleID);
	}
	
	public void stopBundle(String bundleID) throws Exception{
		server.stopBundle(bundleID);
	}
	
   /**
   	*  Called for debug only
	*/
    public void testPrint(String[][] printArray, int arrayLength) {
 		// arrayLength is the number of columns printed from each row and must not exceed any row's
 		// length.
 		for (int aa = 0; aa < printArray.length; aa++) {
			for (int bb = 0; bb < arrayLength; bb++) {
				log.debug("testPrint() " + printArray[aa][bb]);
			}
		}
	}

	/**
	 * Runs close when the object is collected, so the server is released even without an explicit
	 * close call.
	 */
	protected void finalize() throws Throwable {
		this.close();
		super.finalize();
	}
	
	/**
	 * Used for metadata cache data structure, as it's important that members are accessed as a set.
	 */
	 protected static class SelectableFile {
	   
		 /**
		  * rowID is set by doFileSelectorCaching in the form libref.MEMBER.*TYPE and matched by
		  * getMembersRowHashtable. oldRowId is what getMembersRowID compares to translate an
		  * earlier row ID.
		  */
		 protected String rowID = null;
		 protected String oldRowId = null;
		 protected FileInfo fileInfo = null;
		 /**
		  * Outcome of caching the file: a success flag, the selector controller's message, and the
		  * cached path that buildSelectorMembersArray and updateOpenedLibraries read.
		  */
		 protected boolean getFileAsTypeSuccessful = false;
		 protected String getFileAsTypeMessage = null;
		 protected String getFileAsTypeReturnFile = null;
		 
		 protected SelectableFile(FileInfo fileInfo, String rowId, String oldRowId) {
		 	super();
		 	this.rowID = rowId;
		 	this.oldRowId = oldRowId;
		 	this.fileInfo = fileInfo;
		 }
		
	 	protected void setGetFileAsTypeSuccessful(boolean newVal) {	getFileAsTypeSuccessful = newVal;	}
		protected boolean getGetFileAsTypeSuccessful() {  return getFileAsTypeSuccessful;  }
		protected void setGetFileAsTypeMessage(String newVal) {   getFileAsTypeMessage = newVal;   }
		protected String getGetFileAsTypeMessage() {  return getFileAsTypeMessage;  }
		protected void setGetFileAsTypeReturnFile(String newVal) {  getFileAsTypeReturnFile = newVal;   }
		protected String getGetFileAsTypeReturnFile() {  return getFileAsTypeReturnFile;  }
	}

	// Copy the file represented in fromFile to a new FileInfo representing a file on the local system.
	// If the file already exists on the local system, then just return fromFile
	public FileInfo copyGAFilesToLocalSystem(FileInfo fromFile) throws Exception{
		// Files on the LOCAL system are returned unchanged. Others are copied through the selector
		// controller into a new temporary file in java.io.tmpdir, named from the source's name and
		// extension, which the JVM removes when it exits.
		FileInfo returnLocalFileInfo = null;
		
		if (fromFile.getSystem().equals("LOCAL")) {
			// There's no reason to copy files that are already on the local system.
			returnLocalFileInfo = fromFile;
		} else {
			SelectorController sc = getSelectorController();
	
			// First create a local file to hold the content of the file to be copied to the local system
			String temporaryFolder = java.lang.System.getProperty("java.io.tmpdir");  // obtains path to default system temp dir
			String localFileName = FileUtils.createTempFile(temporaryFolder, fromFile.getName(), fromFile.getExtension(), false);
			returnLocalFileInfo = new FileInfo("LOCAL", "LOCAL", localFileName, "Item", null);
			
			log.debug("DDEApploader copying file from:  \"" + fromFile + "\" to temporary file: \"" + returnLocalFileInfo + "\".");
			sc.copyFiles(fromFile, returnLocalFileInfo, null);
			
			// Ensure that the file is deleted when the JVM exits
			File localFile = new File(localFileName);
			localFile.deleteOnExit();
		}
		return returnLocalFileInfo;
	}

	public void executeLocalApplication(String commandString, FileInfo fileToPassToApplication) throws Exception{
		
		// Ensure that a usable configuration string was provided
		if ((commandString == null || "".equals(commandString)) &&
		    (fileToPassToApplication == null || "".equals(fileToPassToApplication))) { 
			throw new Exception("No command or file has been provided as input.");
		}
		
		// A given command becomes the prefix, followed by a space. Otherwise the prefix is chosen
		// from os.name: "cmd /c" on Windows, "open" on macOS, and sddopen.sh anywhere else.
		String commandToSubmit = "";
		if (commandString != null) {
			commandToSubmit = commandString + " ";
		} else {
			// With no command given, the operating system's opener is used with the file path as
			// its argument.
			String opsys = System.getProperty("os.name").toLowerCase(); // no separation character in this case
			if (opsys.startsWith("windows")) { commandToSubmit = "cmd /c ";
			} else if (opsys.startsWith("mac")) { commandToSubmit = "open ";
			} else { // Assume unix-types
			  commandToSubmit = "sddopen.sh "; 
			}
		}

		// If necessary, copy input file
		FileInfo localFileToPass = null;
		// A file is first copied to a local temporary file unless it is already local. A copy
		// failure is logged and rethrown.
		if (fileToPassToApplication != null && !"".equals(fileToPassToApplication)){
			try {
				localFileToPass = copyGAFilesToLocalSystem(fileToPassToApplication);
			} catch (Exception ex) {
				log.error("executeLocalApplication() Could not copy the file to local system.  (fileToPassToApplication=" + fileToPassToApplication + ")");
				throw ex;
			}
		}

		// The command's own words are split on whitespace; the path is then one argument of its own.
		List command = new ArrayList();
		StringTokenizer words = new StringTokenizer(commandToSubmit);
		while (words.hasMoreTokens()) { command.add(words.nextToken()); }

		if (null != localFileToPass){
			// The path is made absolute so a relative local path still resolves. The quoted form
			// is only appended to commandToSubmit for the error messages. For example, command
			// "notepad" with file c:\tmp\a b.txt runs {"notepad", "c:\tmp\a b.txt"}.
			String path = localFileToPass.getPath();
			path = new File(path).getAbsolutePath();
			commandToSubmit += "\"" + path + "\""; // full path in case relative, quoted in the messages		
			command.add(path);
		}

		try {
			// Runtime.exec starts the process and returns without waiting for it. A launch failure
			// is logged and replaced by an Exception that names the command.
			java.lang.Runtime.getRuntime().exec((String[])(command.toArray(new String[0])));
		} catch (Exception ex) {
			log.error("Trying to execute the command: " + commandToSubmit);
			throw new Exception("Could not execute the command: " + commandToSubmit);
		}

	}

	public String getSessionEncoding() {
		// Server errors are logged and return null.
		String ret = null;
		try {
			ret = server.getSessionEncoding();
		} catch(Exception e) { 
			log.error("Error calling server.getSessionEncoding: ",e);
		}
		return ret;
	}
}
