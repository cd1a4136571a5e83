package com.ralnoro.ibiomatics.datadefexplorer.client.metadataselector;

import javax.swing.event.ChangeEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*****************************************************************************************************************************************\
 *<p>
 *This event informs the listeners that the selected rows in the Libraries, Members & Contents tables have changed.
 * Each of the three tables has a flag that is set if that table's selections changed.
 *\*****************************************************************************************************************************************/
public class SelectionModelChangeEvent extends ChangeEvent
{
  private static final String CLASS_NAME = SelectionModelChangeEvent.class.getName();
  private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
  private static final Log log = LogFactory.getLog(CLASS_NAME);
  
  /**
   * Each flag is independent, and any combination may be set, including none.
   */
  boolean librariesChanged = false;
  boolean membersChanged   = false;
  boolean contentsChanged  = false;
  
  /***********************************************************************************************************************************
   *Class constructor builds the event with the given change flags.
   *
   *@param source  The object which fired this event.
   *@param libChanged  boolean flag indicating that a change of selections in the libraries table
   *@param memChanged  boolean flag indicating that a change of selections in the members table
   *@param contChanged boolean flag indicating that a change of selections in the contents table
   *
   ***********************************************************************************************************************************
   */
  public SelectionModelChangeEvent(Object source, boolean libChanged, boolean memChanged, boolean contChanged)
  {
    // ChangeEvent requires a non-null source; a null one makes the constructor throw
    // IllegalArgumentException.
    super(source);
    
    librariesChanged = libChanged;
    membersChanged   = memChanged;
    contentsChanged  = contChanged;
    
    // Guarded by the trace level, although the message itself is logged at info.
    if(log.isTraceEnabled())
    {
      log.info("SelectionModelChangeEvent: librariesChanged=" + librariesChanged + " membersChanged=" + membersChanged + " contentsChanged=" + contentsChanged);
    }
  }
  
  
  /***********************************************************************************************************************************
   *This method returns the boolean flag indicating if the libraries selections have changed.
   *
   *@return boolean flag indicating if the libraries selections have changed.
   *
   ***********************************************************************************************************************************
   */
  public boolean didLibrariesChange() { return librariesChanged; }
  
  
  /***********************************************************************************************************************************
   *This method returns the boolean flag indicating if the members selections have changed.
   *
   *@return boolean flag indicating if the members selections have changed.
   *
   ***********************************************************************************************************************************
   */
  public boolean didMembersChange() { return membersChanged; }
  
  
  /***********************************************************************************************************************************
   *This method returns the boolean flag indicating if the contents selections have changed.
   *
   *@return boolean flag indicating if the contents selections have changed.
   *
   ***********************************************************************************************************************************
   */
  public boolean didContentsChange() { return contentsChanged; }
  
  
  /***********************************************************************************************************************************
   *Method to set the inidvidual change flags.
   *
   *@param libChanged  boolean flag indicating that a change of selections in the libraries table
   *@param memChanged  boolean flag indicating that a change of selections in the members table
   *@param contChanged boolean flag indicating that a change of selections in the contents table
   *
   ***********************************************************************************************************************************
   */
  public void setChanges(boolean libChanged, boolean memChanged, boolean contChanged)
  {
    // All three flags are replaced together, so the event object can be reused for the next
    // notification.
    librariesChanged = libChanged;
    membersChanged   = memChanged;
    contentsChanged  = contChanged;
    
    // Guarded by the trace level, but the message is logged at info.
    if(log.isTraceEnabled())
    {
      log.info("SelectionModelChangeEvent: librariesChanged=" + librariesChanged + " membersChanged=" + membersChanged + " contentsChanged=" + contentsChanged);
    }
  }
} // class SelectionModelChangeEvent
