package com.ralnoro.ibiomatics.datadefexplorer.client.metadataselector;

import com.ralnoro.ibiomatics.datadefexplorer.client.MetadataServerClient;
import com.ralnoro.ibiomatics.datadefexplorer.client.ddetable.DDETable;

import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**************************************************************************************************************************************
 * This class is used to keep track of the selected libraries, members & contents.  Selections are maintained as strings using the
 * current contents of the selection handlers for the libraries, members & contents lists.
 *<br>
 *<br>
 *Selections for each row of the Libraries table, the Members table and the Contents table are represented using a particular
 * conventional string format (the RowID):
 *<ul>
 *<li>For each row in the Libraries table, the library name is used as is.
 *<li>For each row in the Members table, the member name is combined with the member's library name (separated by a period).
 *<li>For each row in the Contents table, the content name is combined with the content's member name and the member's library name (these
 * values being separated by periods).
 *</ul>
 *The current selections are passed to the server wrapper to retrieve the available libraries, members & contents.
 *<br>
 *
 *@see     MetadataServerClient
 *
 *@see     java.util.ArrayList
 *@see     java.util.HashSet
 *
 *@see     javax.swing.table.TableModel
 *
 *****************************************************************************************************************************************
 */
public class MetadataSelectorModel implements Cloneable
{
    private static final String CLASS_NAME = MetadataSelectorModel.class.getName();
    /**
     * Resource key prefix built from the simple class name plus a period, e.g.
     * "MetadataSelectorModel.".
     */
    private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.')+1) + ".";
    private static final Log log = LogFactory.getLog(CLASS_NAME);
    
    // Character used when separating the names from each table in the RowIDs for each entity in the Selections HashSet.
    static final char ROWID_SPLIT_CHARACTER = '.';
    
    /**
     * Null until the constructor runs. When it is null, each getAvailable* method skips the server
     * and returns its one-cell error table.
     */
    MetadataServerClient serverWrapper = null;    // used to make server calls
    /**
     * The three handlers start null and are set later through the setters. Every selection getter
     * treats a null handler as an empty selection.
     */
    DDETable librariesSelectionHandler = null;    // current selections of the libraries list & table
    DDETable membersSelectionHandler   = null;    // current selections of the members list & table
    DDETable contentsSelectionHandler  = null;    // current selections of the contents list & table
    
    
    /***********************************************************************************************************************************
     *This constructor builds a MetadataSelectorModel with the given MetadataServerClient and empty table selection handlers.
     *
     *@param inServerWrapper the server wrapper class used to communicate with the metadata server
     *
     ***********************************************************************************************************************************
     */
    public MetadataSelectorModel(MetadataServerClient inServerWrapper)
    {
      log.trace("Constructing MetadataSelectorModel()");
      // The wrapper is stored as given, with no null check. A null wrapper is allowed and only
      // leads to the error tables described above.
      serverWrapper = inServerWrapper;
    }
    
    
    /***********************************************************************************************************************************
     *Method to retrieve the server wrapper held in this Selections model.
     *
     *@return the class implemented for communicating with the SAS metadata server.
     *
     ***********************************************************************************************************************************
     */
    public MetadataServerClient getServerWrapper() { return serverWrapper; }
    
    /***********************************************************************************************************************************
     *Method to retrieve the contents table selection handler.
     *
     *@return the contents table selection handler.
     *
     ***********************************************************************************************************************************
     */
    public DDETable getContentsSelectionHandler() { return contentsSelectionHandler; } 
    
    /***********************************************************************************************************************************
     *Method to retrieve the libraries table selection handler.
     *
     *@return the libraries table selection handler.
     *
     ***********************************************************************************************************************************
     */
    public DDETable getLibrariesSelectionHandler() { return librariesSelectionHandler; }
    
    /***********************************************************************************************************************************
     *Method to retrieve the members table selection handler.
     *
     *@return the members table selection handler.
     *
     ***********************************************************************************************************************************
     */
    public DDETable getMembersSelectionHandler() { return membersSelectionHandler; }
    
    
    /***********************************************************************************************************************************
     *Method to set the contents table selection handler.
     *
     *@param contentsSelectionHandler the contents table selection handler.
     *
     ***********************************************************************************************************************************
     */
    public void setContentsSelectionHandler(DDETable contentsSelectionHandler) { this.contentsSelectionHandler = contentsSelectionHandler; }
    
    
    /***********************************************************************************************************************************
     *Method to set the libraries table selection handler.
     *
     *@param librariesSelectionHandler the libraries table selection handler.
     *
     ***********************************************************************************************************************************
     */
    public void setLibrariesSelectionHandler(DDETable librariesSelectionHandler) { this.librariesSelectionHandler = librariesSelectionHandler; }
    
    
    /***********************************************************************************************************************************
     *Method to set the members table selection handler.
     *
     *@param membersSelectionHandler the members table selection handler.
     *
     ***********************************************************************************************************************************
     */
    public void setMembersSelectionHandler(DDETable membersSelectionHandler) { this.membersSelectionHandler = membersSelectionHandler; }
    
    
    /***********************************************************************************************************************************
     *Method to "clone" the selections container.
     *<br>
     *<b>Note:</b>
     *  Object.clone() just does a shallow copy, so the server wrapper and the three selection handlers are shared with the clone,
     * not copied.
     *<br>
     *
     *@return a new instance of MetadataSelectorModel, or null if the clone failed.
     *
     ***********************************************************************************************************************************
     */
    public Object clone()
    {
      Object returnSM = null;
      // Object.clone() copies the fields shallowly, so the clone shares the wrapper and the three
      // handlers with this model. Any failure is logged and null is returned rather than thrown.
      try { returnSM = super.clone(); } catch(Exception ex) { log.error("Cannot close MetadataSelectorModel.",ex); }
      if(log.isTraceEnabled())
      {
		  // This cast and the two prints run only when trace logging is enabled. They log both
		  // models so the shared selections can be compared side by side.
		  MetadataSelectorModel msm = (MetadataSelectorModel)returnSM;
		  testPrint();
		  msm.testPrint();
	  }
	  
      return returnSM;
    }
    
    
    /***********************************************************************************************************************************
     *Method to return all of the currently selected libraries, members & contents as strings in an array list.  The List is as follows:
     *<ul>
     *<li>[0] =  HashSet of currently selected library RowIDs
     *<li>[1] =  HashSet of currently selected member RowIDs
     *<li>[2] =  HashSet of currently selected content RowIDs
     *</ul>
     *
     *@return ArrayList of currently selected libraries, members & contents.
     *
     ***********************************************************************************************************************************
     */
    public ArrayList getSelectionList()
    {
      // Each getter returns a fresh HashSet, so callers may change the returned sets without
      // touching the handlers' own selections.
      HashSet librarySelections = getSelectedLibraries();
      HashSet memberSelections  = getSelectedMembers();
      HashSet contentSelections = getSelectedContents();
      
      // The order is fixed and positional: index 0 holds the libraries, 1 the members, 2 the
      // contents. The server wrapper receives this list as is, so the order must not change.
      ArrayList selections = new ArrayList();
      
      selections.add(librarySelections);
      selections.add(memberSelections);
      selections.add(contentSelections);
      
      // testPrint logs at info level, but it is only reached here when debug is enabled.
      if(log.isDebugEnabled())
      {
	log.debug("Returning the current selections:");
	testPrint();
      }
      
      return selections;
    }
    
    
    /***********************************************************************************************************************************
     *Method to get the RowIDs of all the rows currently selected in the Libraries table.
     *
     *@return HashSet containing the RowIDs currently selected in the Libraries table (empty if there is no libraries selection handler).
     *
     ***********************************************************************************************************************************
     */
    public HashSet getSelectedLibraries()
    {
      HashSet libs = null;
      
      // The handler's RowIDs are copied into a new set, which also drops duplicate RowIDs.
      if(librariesSelectionHandler != null) { libs = new HashSet(librariesSelectionHandler.getSelectedRowIDs()); }
      // Also covers a missing handler, so the caller never receives null.
      if(libs == null) { libs = new HashSet(); }
      
      return libs;
    }
    
    
    /***********************************************************************************************************************************
     *Method to get the RowIDs of all the rows currently selected in the Members table.
     *
     *@return HashSet containing the RowIDs currently selected in the Members table (empty if there is no members selection handler).
     *
     ***********************************************************************************************************************************
     */
    public HashSet getSelectedMembers()
    {
      HashSet mems = null;
      
      // Copied for the same reason as the libraries: callers get an independent set without
      // duplicates.
      if(membersSelectionHandler != null) { mems = new HashSet(membersSelectionHandler.getSelectedRowIDs()); }
      // A missing members handler yields an empty set, never null.
      if(mems == null) { mems = new HashSet(); }
      
      return mems;
    }
    
    
    /***********************************************************************************************************************************
     *Method to get the RowIDs of all the rows currently selected in the Contents table.
     *
     *@return HashSet containing the RowIDs currently selected in the Contents table (empty if there is no contents selection handler).
     *
     ***********************************************************************************************************************************
     */
    public HashSet getSelectedContents()
    {
      HashSet contents = null;
      
      // Copied so that changes to the returned set leave the contents handler untouched.
      if(contentsSelectionHandler != null) { contents = new HashSet(contentsSelectionHandler.getSelectedRowIDs()); }
      // A missing contents handler yields an empty set, never null.
      if(contents == null) { contents = new HashSet(); }

      return contents;
    }
    
    
    /***********************************************************************************************************************************
     *Method to return a RowID for the given library, member & content names.
     *
     *@param library  Library portion of RowID
     *@param member   Member portion of RowID
     *@param content  Content portion of RowID
     *
     *@return string containing the library, member & content names separated by periods - suitable for use as the RowID.
     *  (i.e., "library.member.content").
     *
     ***********************************************************************************************************************************
     */
    public static String makeRowID(String library, String member, String content)
    {
      // A null library gives an empty string whatever member and content are. A later part is
      // appended only when every earlier part is non-null.
      String returnRowID = "";
      if(library != null)
      {
	returnRowID = library;
	
	if(member != null)
	{
	  // With library "LIB" and member "MEM" this gives "LIB.MEM". A null member stops at "LIB" and
	  // ignores the content.
	  returnRowID = library + ROWID_SPLIT_CHARACTER + member;
	  
	  if(content != null)
	  {
	    // Continues the example: content "COL" gives "LIB.MEM.COL". Names that themselves contain
	    // a period would make the result split differently later.
	    returnRowID = returnRowID + ROWID_SPLIT_CHARACTER + content;
	  }
	}
      }
      return returnRowID;
    }
    
    
    /***********************************************************************************************************************************
     *Method to return the library portion of the given RowID value.  It is assumed the names are separated by a period,
     * ROWID_SPLIT_CHARACTER.
     *
     *@param rowID  RowID to be split
     *
     *@return String containing the library portion of the RowID.
     *
     ***********************************************************************************************************************************
     */
    public static String getLibraryPortionOfRowID(String rowID)
    {
      String returnLib = null;
      // rowID must not be null. Only the first period matters here, so "LIB.MEM.COL" yields "LIB".
      int firstIndex = rowID.indexOf(ROWID_SPLIT_CHARACTER);
      
      if(firstIndex >= 0)
      {
	returnLib = rowID.substring(0,firstIndex);
      }
      else  // no period?!  Must be a library then.
      {
	// A RowID with no period is taken to be a bare library name and is returned whole.
	returnLib = rowID;
      }
     
      return returnLib;
    }
    
    
    /***********************************************************************************************************************************
     *Method to return the member portion of the given RowID value.  It is assumed the names are separated by a period,
     * ROWID_SPLIT_CHARACTER.
     *
     *@param rowID  RowID to be split
     *
     *@return String containing the member portion of the RowID.
     *
     ***********************************************************************************************************************************
     */
    public static String getMemberPortionOfRowID(String rowID)
    {
      String returnMember = null;
      // Returns null unless the RowID has at least two periods.
      int splitterCount = getSplitterCount(rowID);
      int firstIndex = 0;
      int lastIndex  = 0;
      
      if(splitterCount < 2)
      {
	// Do nothing.  The string is just the 'library' portion of the RowID.
      }
      else
      {
	firstIndex = rowID.indexOf(ROWID_SPLIT_CHARACTER);
	// With exactly three periods, the member is the text between the first and the last period.
	// With any other count, it runs from the first period to the end.
	if(splitterCount == 3)
	{
	  lastIndex = rowID.lastIndexOf(ROWID_SPLIT_CHARACTER);
	}
	else
	{
	  lastIndex = rowID.length();
	}
	// Starts one character past the first period, so the separator itself is excluded.
	returnMember = rowID.substring(firstIndex+1,lastIndex);
      }
      
      return returnMember;
    }
    
    
    /***********************************************************************************************************************************
     *Method to return the content portion of the given RowID value.  It is assumed the names are separated by a period,
     * ROWID_SPLIT_CHARACTER.
     *
     *@param rowID  RowID to be split
     *
     *@return String containing the content portion of the RowID.
     *
     ***********************************************************************************************************************************
     */
    public static String getContentPortionOfRowID(String rowID)
    {
      String returnContent = null;
      // The content portion is returned only when the RowID has exactly three periods. For every
      // other count the result is null.
      int splitterCount = getSplitterCount(rowID);
      int lastIndex = 0;
      
      if(splitterCount != 3)
      {
	// Do nothing.  The string is just the 'library' portion of the RowID.
      }
      else
      {
	lastIndex = rowID.lastIndexOf(ROWID_SPLIT_CHARACTER);
	// Everything after the last period, e.g. "LIB.MEM.*DATA.COL" gives "COL".
	returnContent = rowID.substring(lastIndex+1,rowID.length());
      }
      
      return returnContent;
    }
    
    
    /***********************************************************************************************************************************
     *This method asks the metadata server for the libraries available for the current library, member & contents selections.
     *
     *@return TableModel containing the available libraries, or a one-cell table model with an error message if they could not be
     *  retrieved.
     *
     ***********************************************************************************************************************************
     */
    public TableModel getAvailableLibraries()
    {
      TableModel availableLibraries = null;
      
      if(serverWrapper != null)
      {
	// The current selections are taken before the call, so the server sees a snapshot of them.
	ArrayList selections = getSelectionList();   // the currently selected libraries, members & contents
	
	try
	{
	  if(log.isTraceEnabled()) { log.trace("calling serverWrapper.getLibraries(" + selections + ")"); }
	  // The second argument is passed as true. Any exception from the server is caught below and
	  // turns into the error table.
	  availableLibraries = serverWrapper.getLibraries(selections,true);
	  // The row and column counts are read only when trace logging is on. A null result here
	  // throws, and the catch below handles it.
	  if(log.isTraceEnabled()) { log.trace("serverWrapper.getLibraries() returned " + availableLibraries.getRowCount() + " rows & " + availableLibraries.getColumnCount() + " columns"); }
	}
	catch(Exception ex)
	{
	  log.error("Exception trying to retrieve libraries from the server",ex);
	  availableLibraries = null;
	}
      }
      
      // Callers never get null. On a missing wrapper, a null result or an exception, they get a
      // one-column table whose single cell holds the message.
      if(availableLibraries == null)
      {
	String[] columns = { " " };
	String[][] data = { {"Could not retrieve list of libraries from the server."} };
	availableLibraries = new DefaultTableModel(data,columns);
      }
      
      return availableLibraries;
    }
    
    
    /***********************************************************************************************************************************
     *This method asks the metadata server for the members available for the current library, member & contents selections.
     *
     *@return TableModel containing the available members, or a one-cell table model with an error message if they could not be
     *  retrieved.
     *
     ***********************************************************************************************************************************
     */
    public TableModel getAvailableMembers()
    {
      TableModel availableMembers = null;
      
      if(serverWrapper != null)
      {
	try
	{
	  ArrayList selections = getSelectionList();   // currently selected libraries, members & contents
	  // A null filter is passed through to the server wrapper unchanged.
	  String    filter = null;                     // test value (include all members).
	  
	  log.trace("calling serverWrapper.getMembers(" + selections + ", " + filter + ")");
	  availableMembers = serverWrapper.getMembers(selections,filter);
	}
	catch(Exception ex)
	{
	  log.error("Exception trying to retrieve members from the server",ex);
	  availableMembers = null;
	}
      }
      
      // The same fallback as for libraries: a single-cell message table instead of null.
      if(availableMembers == null)
      {
	String[] columns = { " " };
	String[][] data = { {"Could not retrieve list of members from the server."} };
	availableMembers = new DefaultTableModel(data,columns);
      }
      
      return availableMembers;
    }
    
    
    /***********************************************************************************************************************************
     *This method asks the metadata server for the contents available for the current library, member & contents selections.
     *
     *@return TableModel containing the available contents, or a one-cell table model with an error message if they could not be
     *  retrieved.
     *
     ***********************************************************************************************************************************
     */
    public TableModel getAvailableContents()
    {
      TableModel availableContents = null;
      
      if(serverWrapper != null)
      {
	try
	{
	  ArrayList selections = getSelectionList();   // currently selected libraries, members & contents
	  // A null filter is passed through to the server wrapper unchanged.
	  String    filter = null;                     // test value (include all contents).
	  
	  log.trace("calling serverWrapper.getContents(" + selections + ", " + filter + ")");
	  availableContents = serverWrapper.getContents(selections,filter);
	}
	catch(Exception ex)
	{
	  log.error("Exception trying to retrieve contents from the server",ex);
	  availableContents = null;
	}
      }
      
      // The same fallback: a single-cell message table instead of null.
      if(availableContents == null)
      {
	String[] columns = { " " };
	String[][] data = { {"Could not retrieve list of contents from the server."} };
	availableContents = new DefaultTableModel(data,columns);
      }
      
      return availableContents;
    }
    
    
    /***********************************************************************************************************************************
     *Debug print method used to print the contents of the selection HashSets.
     *
     ***********************************************************************************************************************************
     */
    public void testPrint()
    {
      // Reads through the same getters, so a null handler shows up as a size of 0 rather than an
      // error.
      HashSet librarySelections = getSelectedLibraries();
      HashSet memberSelections  = getSelectedMembers();
      HashSet contentSelections = getSelectedContents();
      
      // The hashCode tells a model apart from its clone in the log, since clones share the
      // handlers.
      log.info("Contents of MetadataSelectorModel: hashCode=" + hashCode());
      log.info("    librarySelections  (" + librarySelections.size() + ")=" + librarySelections);
      log.info("    memberSelections   (" + memberSelections.size()  + ")=" + memberSelections);
      log.info("    contentSeleections (" + contentSelections.size() + ")=" + contentSelections);
    }
    
    
    /***********************************************************************************************************************************
     *This static method returns whether or not the given rowID represents a library in a library table.
     *
     *@param rowID the rowID being checked for being a library.
     *
     *@return  true if the rowID is a library (i.e., only has one field) or false for any other reason (even through it might be
     *  a valid rowID for some other type of table).
     *
     ***********************************************************************************************************************************
     */
    public static boolean isRowIDLibrary(String rowID)
    {
      boolean isIt = false;
      // rowID must not be null. Any RowID with no period counts as a library.
      int periodCount = getSplitterCount(rowID);
      
      if(periodCount <= 0)
      {
			isIt = true;
      }
      
      return isIt;
    }
    
    
    /***********************************************************************************************************************************
     *This static method returns whether or not the given rowID represents a member in a members table.
     *
     *@param rowID the rowID being checked for being a member.
     *
     *@return  true if the rowID is a member (i.e., only has two fields) or false for any other reason (even through it might be
     *  a valid rowID for some other type of table).
     *
     ***********************************************************************************************************************************
     */
    public static boolean isRowIDMember(String rowID)
    {
      boolean isIt = false;
      int periodCount = getSplitterCount(rowID);
      
      // True only for exactly two periods.
      if(periodCount == 2)
      {
			isIt = true;
      }
      
      return isIt;
    }
    
    
    /***********************************************************************************************************************************
     *This static method returns whether or not the given rowID represents a contents in an contents table.
     *
     *@param rowID the rowID being checked for being a contents.
     *
     *@return  true if the rowID is a contents (i.e., only has three fields) or false for any other reason (even through it might be
     *  a valid rowID for some other type of table).
     *
     ***********************************************************************************************************************************
     */
    public static boolean isRowIDContent(String rowID)
    {
      boolean isIt = false;
      int periodCount = getSplitterCount(rowID);
      
      // True only for exactly three periods, e.g. "LIB.MEM.*DATA.COL" gives 3 with a trailing content
      // part.
      if(periodCount == 3)
      {
			isIt = true;
      }
      
      return isIt;
    }
    
    
    /***********************************************************************************************************************************
     *This static method returns the number of splitter characters (i.e., periods) for the given rowID.
     *
     *@param rowID the rowID being counted.
     *
     *@return the number of periods contained in the given string.
     *
     ***********************************************************************************************************************************
     */
    public static int getSplitterCount(String rowID)
    {
      int returnCount = 0;
      // Throws NullPointerException for a null rowID. An empty string counts 0.
      int maxSize = rowID.length();
      char ch;
      
      for(int i=0;i<maxSize;i++)
      {
	ch = rowID.charAt(i);
	if(ch == ROWID_SPLIT_CHARACTER)
	{
	  returnCount++;
	}
      }
      
      return returnCount;
    }
} // class MetadataSelectorModel
