package com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer;

import com.ralnoro.ibiomatics.datadefexplorer.client.MainModel;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Collection object of Result objects that have been generated.
 * 
 */
public class ResultsModel
{
    private static final String CLASS_NAME = ResultsModel.class.getName();
    private static final String MAIN_RESOURCE_TAG    = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') +1) + ".";
    private static final Log    log                  = LogFactory.getLog(CLASS_NAME);

    MainModel mainModel = null;
    
    /**
     * Keyed by Result ID; a Hashtable rejects null keys, so only Results with a non-null ID are
     * stored.
     */
    private Hashtable masterResultsList = new Hashtable();

    protected EventListenerList changeListeners = new EventListenerList();
    protected ChangeEvent changeEvent = null;
    
    
    public ResultsModel(MainModel inMainModel)
    {
        this.mainModel = inMainModel;
    }

    /** 
     * addResult - Replaces the collection contents with the passed in Result,
     * provided it has an ID.
     */
    public void addResult(Result newResult)
    {
        // The table is cleared before the ID check, so a Result with a null ID leaves the model
        // empty and never holds more than one entry.
        masterResultsList.clear();
        String reptID = newResult.getID(); 
        if (reptID != null)
        {
            masterResultsList.put(newResult.getID(),newResult);
        }
    }

    /** 
     * getResult - Looks up the Result object for the passed in ID.
     */
    public Result getResult(String inID)
    {
       return (Result)masterResultsList.get(inID);
    }

    /** 
     * getResult - Returns the Result object based on it's index in the 
     * collection of Result objects.
     */
    public Result getResult(int inIndex)
    {
        Result returnResult = null;
        
        int size = masterResultsList.size();
        // Out-of-range or negative indexes, and an empty table, return null rather than throwing.
        if (inIndex < size &&
            size > 0       && 
            inIndex >= 0)
        {
            Enumeration enumer = masterResultsList.elements();
            
            // Hashtable enumeration order is not insertion order, so an index only means a
            // position in the current iteration, not the order Results were added.
            for(int i=0; i<=inIndex; i++)
            {
                returnResult = (Result)enumer.nextElement();
            }
        }
        return returnResult;
    }

    /** 
     * getResultsList - Returns the hashtable of results.
     */
    public Hashtable getResultsList()
    {
       // Returns the live table, so changes made by callers alter this model directly and send no
       // change event.
       return masterResultsList;
    }

    /** 
     * removeAllResults - Clears the hashtable of results. 
     */
    public void removeAllResults()
    {
        masterResultsList.clear();
    }

    /** 
     * removeResult - Removes a result from the hashtable of results. 
     */
    public void removeResult(String inID)
    {
        masterResultsList.remove(inID);
    }

    /** 
     * Returns true if there are no Result objects in the collection.
     */
    public boolean isEmpty()
    {
        return masterResultsList.size()==0;
    }

    /** 
     * size - Returns the size of the collection of results.
     */
    public int size()
    {
       return masterResultsList.size();
    }

    /** 
     * getResultsCollection - Returns the collection of entries contained in the 
     * hashtable of results.
     */
    public Collection getResultsCollection()
    {
        // The values view is backed by the table and reflects later adds and removes.
        return masterResultsList.values();
    }
    

    public void addChangeListener(ChangeListener listener)
    { 
        changeListeners.add(ChangeListener.class, listener);
        //Whenever a new listener is added, just send them an update event to 
        //tell them to make sure they are up-to-date.
        listener.stateChanged(new ChangeEvent(this));
    }

    public void removeChangeListener(ChangeListener listener)
    { 
        changeListeners.remove(ChangeListener.class, listener); 
    }

    /** 
     * Notifies all registered ChangeListeners that this model has changed.
     */
    public void fireStateChanged() 
    { 
        // Guaranteed to return a non-null array 
        Object[] listeners = changeListeners.getListenerList(); 
        // Process the listeners last to first, notifying 
        // those that are interested in this event 
        for (int i = listeners.length-2; i>=0; i-=2) 
        { 
          if (listeners[i]==ChangeListener.class) 
          {
              // Lazily create the event: 
              if (changeEvent == null)
                  changeEvent = new ChangeEvent(this); 
              ChangeListener listener = (ChangeListener)listeners[i+1]; 
              log.debug("changeEvent="+changeEvent);
              listener.stateChanged(changeEvent); 
          } 
        } 
      } 
    
}
