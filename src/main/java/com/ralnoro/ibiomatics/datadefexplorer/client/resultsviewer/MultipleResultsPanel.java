package com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is something like the ResultPanel, except that it is a wrapper
 * around the ResultPanel.  It will contain a ResultsPanel and its job is to
 * attach to a ResultsModel, and then it finds the Result that should be shown
 * in the ResultsPanel.  Currently, the first Result is the Result displayed.
 */
public class MultipleResultsPanel extends JPanel 
  implements ActionListener, ChangeListener
{
    private static final String CLASS_NAME = MultipleResultsPanel.class.getName ();
    private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring (CLASS_NAME.lastIndexOf ('.') + 1) + ".";
    private static final Log log = LogFactory.getLog (CLASS_NAME);

    public ResultPanel resultPanel = null;
    public ResultsModel resultsModel = null;

    public int currentResultIndex = 0;

    public JComboBox resultsSelector = null;


    public MultipleResultsPanel (ResultsModel inResultsModel)
    {
        resultsModel = inResultsModel;

        // A constructor given a null ResultsModel ends in the catch block, showing an error label
        // and leaving resultPanel null.
        doInit ();
    }


    /**
     * Selections in the ComboBox are not handled yet.
     */
    public void actionPerformed (ActionEvent action)
    {
    }


    /**
     * This method will do the initialization of this Panel.  We'll add the result
     * panel (default initialized with the first result from the ResultsModel), and
     * then will add this instance as a listener for changes to the ResultsModel.
     */
    public void doInit ()
    {
        try
        {
            resultPanel = new ResultPanel (resultsModel.getResult (currentResultIndex));

            setLayout (new BorderLayout ());
            add (resultPanel, BorderLayout.CENTER);

            // The listener is added only after the ResultPanel exists, because stateChanged relies
            // on resultPanel being set.
            resultsModel.addChangeListener (this);
        }
        catch (Exception ex)
        {
            String errorMsg = "Could not load MultipleResultPanel.    " + ex;
            log.error (errorMsg, ex);

            setLayout (new BorderLayout ());
            add (new JLabel (errorMsg), BorderLayout.CENTER);
        }
    }


    /**
     * This method will be called when the ResultsModel (to which we're attached as a ChangeListener)
     * has changed.  When a result changes, we need to make sure that we correctly 
     * display the Result in the underlying ResultPanel.
     *
     * @param inEvent The ChangeEvent that holds information about the change to the ResultsModel.
     */
    public void stateChanged (ChangeEvent inEvent)
    {
        log.debug ("ResultPanel.stateChanged="+inEvent);
    
        // Default to the first result for now.  Somehow we have to get
        // back which result index was being used so we can display
        // the correct one.
        currentResultIndex = 0;
        Result result = resultsModel.getResult (currentResultIndex);

        // Set the result in the panel
        resultPanel.setResult (result);

        log.debug ("Number of Results: "+new Integer (resultsModel.size ()));
    }


    /**
     * This method will forward to the printCurrentTab method which will print 
     * the current display of the ResultPanel.
     */
    public void printCurrentReport ()
    { 
        // If initialization failed, resultPanel is null and this call throws NullPointerException;
        // the same applies to saveAs.
        resultPanel.printCurrentTab (); 
    }


    /**
     * This method will forward the call to the ResultPanel to save the current
     * page to a file on the filesystem.
     */
    public void saveAs ()
    {
        resultPanel.saveAsCurrentTab ();
    }
}
