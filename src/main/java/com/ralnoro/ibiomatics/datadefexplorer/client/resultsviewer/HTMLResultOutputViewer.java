package com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer;

import com.ralnoro.ibiomatics.datadefexplorer.client.ViewHTMLDialog;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.utils.FileUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.RootPaneContainer;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An HTMLResultOutputViewer is an AbstractResultOutputViewer that will render the output of
 * a Result in HTML format.  This ResultOutputViewer creates a JEditorPane and
 * then uses HTML as the content format of the panel.
 */
public class HTMLResultOutputViewer extends AbstractResultOutputViewer 
  implements ChangeListener
{
    private static final String CLASS_NAME = HTMLResultOutputViewer.class.getName ();
    private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring (CLASS_NAME.lastIndexOf ('.') + 1) + ".";
    private static final Log log = LogFactory.getLog (CLASS_NAME);

    /**
     * scroller is the JScrollPane in which we will place an editorPane
     */
    public JScrollPane scroller = null;

    /**
     * editorPane is the JEditorPane in which we will render our HTML
     */
    public JEditorPane editorPane = null;


    public HTMLResultOutputViewer ()
    {
    }


    /**
     * Implements a method from the AbstractResultOutputViewer class.  This method is here
     * to attach a JEditorPane to this ResultOutputViewer so we can render 
     * the display using HTML.
     */
    public void init ()
    {
        log.trace ("===> HTMLResultOutputViewer.init()");

        // This first JScrollPane is discarded when scroller is reassigned below.
        scroller = new JScrollPane ();
        editorPane = new JEditorPane ();
        editorPane.setEditable (false);
        // Every activated link opens a dialog through DrillDownHyperLinkListener, since the pane
        // is read-only and does not follow links itself.
        editorPane.addHyperlinkListener (new DrillDownHyperLinkListener ());

        scroller = new JScrollPane (editorPane);
        scroller.setVerticalScrollBarPolicy (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scroller.setHorizontalScrollBarPolicy (ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        setLayout (new BorderLayout ());
        add (scroller, BorderLayout.CENTER);

        log.trace ("<=== HTMLResultOutputViewer.init()");
    }


    /**
     * This method will listen to the implied 'model' of this
     * AbstractResultOutputViewer.  In this case, the model is a Result.  When the
     * Result changes, it will modify it's state and call the stateChanged method.
     * When stateChanged gets called, we will do the necessary logic to synchronize
     * the state of the Viewer with the state of the model.
     */
    public void stateChanged (ChangeEvent changeEvent)
    {
        // The cast requires the attached output model to be an HTMLResultOutputModel; any other
        // type throws ClassCastException outside the try block.
        HTMLResultOutputModel model = (HTMLResultOutputModel) getResultOutputModel ();
        log.debug ("model="+model);

        String html = null;
        if (model != null)
        {
            html = model.getHTML ();
            log.trace ("html="+html);
        }

        try
        {
            // A null model or null HTML makes stripMetaTagFromHTML throw, which the catch below
            // turns into the error page.
            html = HTMLResultOutputModel.stripMetaTagFromHTML (html);

            log.debug ("setting html="+html);

            // The content type is set before the text on every update, because any META charset
            // has just been removed and the declared charset replaces it.
            editorPane.setContentType ("text/html; charset=UTF-8");
            editorPane.setText (html);
            // The caret is moved to the start so the view scrolls to the top of the new content.
            editorPane.setCaretPosition (0);
        }
        catch (Exception ex)
        {
            log.warn ("Could not display HTML.  html="+html);
            log.error ("                  Exception=", ex);

            editorPane.setContentType ("text/html; charset=UTF-8");
            // Debug logging puts the exception text into the view in place of the normal error
            // page.
            if (log.isDebugEnabled ())
            {
                editorPane.setText ("<HTML>Debugging.  Normal message not displayed.  It would have been the text in ERROR_HTML_STRING.\nException="+ex+"</HTML>");
            }
            else
            {
                editorPane.setText (HTMLResultOutputModel.ERROR_HTML_STRING);
            }

            editorPane.setCaretPosition (0);
        }

        return;
    }


    /**
     * This method will return the information in this ResultOutputViewer as an
     * HTML string. 
     *
     * @param inTitle The title of the output 
     *
     * @return A String in HTML format of the current report output.
     */
    public String getAsHTMLString (String inTitle)
    {
        // inTitle is not used; the returned HTML is the model's string unchanged, and it is null
        // when there is no model.
        String html = null;
        HTMLResultOutputModel model = (HTMLResultOutputModel) getResultOutputModel ();
        if (model != null)
        {
            html = model.getHTML ();
            log.trace ("html="+html);
        }

        log.trace ("html="+html);

        return (html);
    }


    /**
     * This method will write the current output to a temporary file on the
     * local machine.
     *
     * @param inFileName The name used as the prefix of the temporary file
     *
     * @return String The name of the file in which the data was stored
     *
     * @throws Exception Exception thrown on any number of Server errors
     */
    public String saveFileAsTemporaryFile (String inFileName)
        throws Exception, IOException
    {
        String fullPath = null;
        String fileName = inFileName;
        // The file name is used as the prefix for File.createTempFile, which needs at least three
        // characters, so a null name or one shorter than that becomes "result".
        if ((fileName == null) || (fileName.length () < 3))
        {
            fileName = "result";
        }

        String htmlString = getAsHTMLString (fileName);
        try
        {
            File tempFile = File.createTempFile (fileName, ".html");

            FileUtils.writeString (tempFile, htmlString);

            fullPath = tempFile.getCanonicalPath ();
        }
        catch (Exception ex)
        {
            log.error ("Could not save HTML result to a temporary file.", ex);

            // The exception is logged here and then rethrown, so callers still see the failure.
            throw (ex);
        }

        log.debug ("Returning fullPath="+fullPath);

        return (fullPath);
    }


    /**
     * This class will implement a HyperLinkListener
     */
    class DrillDownHyperLinkListener implements HyperlinkListener
    {
        public void hyperlinkUpdate (HyperlinkEvent event)
        {
            if (event.getEventType () == HyperlinkEvent.EventType.ACTIVATED)
            {
                RootPaneContainer topLevel = (RootPaneContainer) getTopLevelAncestor ();
                // If not a Frame we can not use it.
                if (!(topLevel instanceof Frame))
                {
                    topLevel = null;
                }

                // The link's description is used instead of its URL, so relative hrefs that cannot
                // be resolved to a URL still reach the server lookup.
                String href = event.getDescription ();

                String htmlString = null;
                HTMLResultOutputModel model = (HTMLResultOutputModel) getResultOutputModel ();
                // A null model throws NullPointerException here; the HTML string itself is never
                // null.
                htmlString = model.getHTMLFileAsString (href);

                SelectorController selectorController = model.getSelectorController ();
                // The dialog is created and never stored; its constructor is expected to display
                // it.
                new ViewHTMLDialog ((Frame) topLevel, "HTML Viewer", true, htmlString, false, selectorController);
            }
        }
    }
}
