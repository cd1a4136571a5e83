package com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer;

import com.ralnoro.ibiomatics.datadefexplorer.client.EmptyTableModel;

import javax.swing.event.ChangeEvent;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Output model that holds the TableModel of the current Result.
 */
public class TableResultOutputModel extends AbstractResultOutputModel
{
    private static final String CLASS_NAME = TableResultOutputModel.class.getName();
    private static final String MAIN_RESOURCE_TAG    = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') +1) + ".";
    private static final Log    log                  = LogFactory.getLog(CLASS_NAME);


    TableModel tableModel = null;
    
    public TableResultOutputModel()
    {
    }

    /**
     * Returns the TableModel of the current Result object, or an empty
     * TableModel if none has been set.
     */
    public TableModel getTableModel()
    {
        if (tableModel == null)
        {
            // The empty placeholder is cached, so later calls return the same instance until a
            // Result supplies a table.
            tableModel = new EmptyTableModel("","");
        }
        return tableModel;
    }

    /**
     * When there is no current Result the previous table model is kept, and listeners are still
     * notified.
     */
    public void stateChanged(ChangeEvent inEvent)
    {
       Result result = getResult();
       if (result != null)
       {
           tableModel = result.getTableResult();
       }
       //Make sure the listeners know that something has changed.
       fireStateChanged();
    }
}
