package com.ralnoro.ibiomatics.datadefexplorer.client.ddetable;

import javax.swing.DefaultListSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//======================================================================================================
/** Extends DefaultListSelectionModel with an option for silent running
	(firing selections without the listeners being notified).
*/
public class DDEListSelectionModel 
	extends DefaultListSelectionModel 
	{
    //----- begin reusable block for logging --------------------------------------
    private static final String CLASS_NAME = DDEListSelectionModel.class.getName();
    private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
    private static final Log log = LogFactory.getLog(CLASS_NAME);

    //----- end reusable block for logging ----------------------------------------

    protected boolean silentRunning = false;
	
	//----------------------------------------------------------------------------------------------------
	/** Constructor. 
	  */
	public DDEListSelectionModel()
	{ super();}

	//----------------------------------------------------------------------------------------------------
	/** fires the event only if this is not set to "silent running" mode
	  *	@param isAdjusting  true if this is part of a series of events and there are more to follow.
	  */
	protected void fireValueChanged(boolean isAdjusting)
	{
		// Only this overload is silenced. The index-based overloads below always notify listeners.
		if (!silentRunning) super.fireValueChanged(isAdjusting);
	}

	//----------------------------------------------------------------------------------------------------
	/** fires the event regardless of the "silent running" mode
	  *	@param firstIndex  index of first selection.
	  *	@param lastIndex  index of last selection (if multiple selections).
	  *	@param isAdjusting  true if this is part of a series of events and there are more to follow.
	  */
	protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting)
	{
		// This always notifies listeners, ignoring silentRunning, so a silenced change can still
		// be announced here.
		super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
	}

	//----------------------------------------------------------------------------------------------------
	/** fires the event regardless of the "silent running" mode
	  *	@param firstIndex  index of first selection.
	  *	@param lastIndex  index of last selection (if multiple selections).
	  */
	protected void fireValueChanged(int firstIndex, int lastIndex)
	{
		// This delegates with no silentRunning check, so it notifies even in silent mode.
		super.fireValueChanged(firstIndex, lastIndex);
	}

	//----------------------------------------------------------------------------------------------------
	/** setter. Set mode to silent running (true) or normal (false).
	  *	@param rigForSilentRunning	boolean value indicating desired mode.
	  */
	public void setSilentRunning(boolean rigForSilentRunning)
	{
		// While true, changes routed through fireValueChanged(boolean) do not reach listeners
		// until this is set back to false.
		this.silentRunning = rigForSilentRunning;
	}

	//----------------------------------------------------------------------------------------------------
	/** Sets mode to silent running (true) or normal (false), like setSilentRunning.
	  *	@param rigForSilentRunning	boolean value indicating desired mode.
	  */
	public void getSilentRunning(boolean rigForSilentRunning)
	{
		// Despite its name, this sets the mode exactly as setSilentRunning does and returns
		// nothing.
		this.silentRunning = rigForSilentRunning;
	}

	//----------------------------------------------------------------------------------------------------
}
