package com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer;

import com.ralnoro.ibiomatics.selector.client.SelectorController;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class defines the model for a ResultOutput - the actual output, but
 * not the Viewer.  Each AbstractResultOutputModel instance is created as a 
 * ChangeListener on a Result instance and updates its content when the Result
 * state changes. 
 */
public abstract class AbstractResultOutputModel implements ChangeListener
{
    private static final String CLASS_NAME = AbstractResultOutputModel.class.getName ();
    private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring (CLASS_NAME.lastIndexOf ('.') + 1) + ".";
    private static final Log log = LogFactory.getLog (CLASS_NAME);

    private Result result = null;

    protected EventListenerList changeListeners = new EventListenerList ();
    protected ChangeEvent changeEvent = null;


    public AbstractResultOutputModel ()
    {
        // With no Result attached, no listener is registered until setResult is called.
        this (null);
    }


    public AbstractResultOutputModel (Result inResult)
    {
        setResult (inResult);
    }


    /**
     * This method will return the Result associated with this AbstractResultOutputModel
     */
    public Result getResult ()
    {
        return (result);
    }


    /**
     * This method will attach a Result to this AbstractResultOutputModel so that 
     * it can be notified of any changes.  By attaching itself as a listener to 
     * the Result, it can do the necessary redefinition of its state based on the
     * state of the input Result.
     */
    public void setResult (Result inResult)
    {
        log.trace (">>>>");

        // This model leaves the previous Result's listeners, so an old Result no longer holds or
        // notifies it.
        if (result != null)
        {
            result.removeChangeListener (this);
        }
        result = inResult;
        if (result != null)
        {
            log.trace ("Adding inResult as Listener");
            result.addChangeListener (this);
        }

        log.trace ("<<<<");
    }


    /**
     * This method will return the SelectorController associated with the model.
     *
     * @return SelectorController the current SelectorController   
     */
    public SelectorController getSelectorController ()
    {
        SelectorController returnSC = null;

        try
        {
            // A null Result or a null ServerWrapper raises an exception here that the catch turns
            // into a null return, so callers must handle null.
            returnSC = result.getServerWrapper ().getSelectorController ();
        }
        catch (Exception ex)
        {
            returnSC = null;
            log.error ("AbstractResultModel could not get the SelectorController.");
            ex.printStackTrace ();
        }

        return (returnSC);
    }


    /**
     * This method will be called when the Result associated with this result model
     * has changed.  This model then can notify all it's listeners that it has changed
     */
    public void stateChanged ()
    {
        fireStateChanged ();
    }


    /**
     * This method will add a listener to this AbstractResultOutputModel.  Listeners
     * will be notified whenever the State of this AbstractResultOutputModel changes.
     *
     * @param listener The ChangeListener to add to this model
     */
    public void addChangeListener (ChangeListener listener)
    {
        changeListeners.add (ChangeListener.class, listener);
        // A new listener is notified at once, with a fresh event, so it can sync with the current
        // state without waiting for the next change.
        listener.stateChanged (new ChangeEvent (this));
    }


    /**
     * This method will remove a ChangeListener from this model
     *
     * @param listener The listener to remove from storage
     */
    public void removeChangeListener (ChangeListener listener)
    {
        changeListeners.remove (ChangeListener.class, listener);
    }


    /**
     * This method will be called to fire a State change from the model to 
     * all of the registered listeners.
     */
    public void fireStateChanged ()
    {
        Object [] listeners = changeListeners.getListenerList ();
        // The listener list holds pairs of class and listener, so stepping by two from the end
        // visits listeners in reverse order of registration.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ChangeListener.class)
            {
                // One ChangeEvent is created lazily and reused for every later fire, since its
                // only content is this model as the source.
                if (changeEvent == null)
                {
                    changeEvent = new ChangeEvent (this);
                }
                ((ChangeListener) 
                 listeners[i + 1]).stateChanged (changeEvent);
            }
        }
    }
}
