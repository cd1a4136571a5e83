package com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An AbstractResultOutputViewer is the JPanel that shows the output of a Result, as held by
 * an AbstractResultOutputModel.  The viewer listens to its model and brings its display in
 * line with the model in stateChanged, which each viewer implements.
 */
public abstract class AbstractResultOutputViewer extends JPanel implements ChangeListener
{
    private static final String CLASS_NAME = AbstractResultOutputViewer.class.getName ();
    private static final Log log = LogFactory.getLog (CLASS_NAME);

    private AbstractResultOutputModel resultOutputModel = null;


    /**
     * Builds nothing; the components come from init.
     */
    public AbstractResultOutputViewer ()
    {
    }


    /**
     * This method will return the AbstractResultOutputModel shown by this viewer.
     */
    public AbstractResultOutputModel getResultOutputModel ()
    {
        return (resultOutputModel);
    }


    /**
     * This method will attach the AbstractResultOutputModel to show.  The viewer registers
     * itself as a ChangeListener of the model, which calls stateChanged at once, so the
     * viewer shows the model's current output right away and again on every change.
     */
    public void setResultOutputModel (AbstractResultOutputModel inModel)
    {
        log.trace ("setResultOutputModel() model=" + inModel);

        // The field is set before registering, so stateChanged, called during registration,
        // already sees the new model through getResultOutputModel.
        resultOutputModel = inModel;
        // A null model fails here after the field is already set. A model set earlier is not
        // detached and keeps this viewer as a listener.
        resultOutputModel.addChangeListener (this);
    }


    /**
     * This method builds the components of the viewer.  It is called once, before the
     * model is set.
     */
    public abstract void init ();


    /**
     * This method will return the output shown in this viewer as an HTML string.
     *
     * @param inTitle The title of the output
     */
    public abstract String getAsHTMLString (String inTitle);


    /**
     * This method will save the output shown in this viewer to a local temporary file.
     *
     * @param inFileName The start of the file name
     *
     * @return the full path of the temporary file.
     */
    public abstract String saveFileAsTemporaryFile (String inFileName) throws Exception;
}
