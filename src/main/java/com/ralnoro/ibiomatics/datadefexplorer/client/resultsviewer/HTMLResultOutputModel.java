package com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer;

import javax.swing.event.ChangeEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class will hold the HTML String from the Result.
 */
public class HTMLResultOutputModel extends AbstractResultOutputModel 
{
    private static final String CLASS_NAME = HTMLResultOutputModel.class.getName ();
    private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring (CLASS_NAME.lastIndexOf ('.') + 1) + ".";
    private static final Log log = LogFactory.getLog (CLASS_NAME);

    /**
     * Until the first stateChanged call the model reports the error page, so a view never receives
     * null before a Result has been read.
     */
    String htmlString = ERROR_HTML_STRING;

    protected static final String ERROR_HTML_STRING = "<HTML>Output could not be displayed.</HTML>";


    public HTMLResultOutputModel ()
    {
    }


    /**
     * This method is here to listen to the Result that is outputting HTML data.
     * When the Result indicates that it's state has changed, we need to update
     * the HTML string.
     * Once the HTML String is updated, then we can fire a state change on this
     * model so that it's View can be updated.
     */
    public void stateChanged (ChangeEvent inEvent)
    {
        Result result = getResult ();

        // If the Result returns null HTML, htmlString stays null, and getHTML passes that null on
        // to the viewer.
        htmlString = null;
        if (result != null)
        {
            htmlString = result.getHtmlResult ();
        }
        else
        {
            htmlString = ERROR_HTML_STRING;  // will act as a safeguard
        }

        log.debug ("htmlString="+htmlString);

        fireStateChanged ();
    }


    /**
     * Reads current contents of a String and returns
     *
     * @returns the String version of the data
     */
    public String getHTML ()
    {
        return (htmlString);
    }


    /**
     * This method will remove any META tag from the HTML String that we just
     * captured.  Sometimes a META tag is put in the HTML content, but it may
     * not reflect the proper Content Type (charset) necessary to correctly
     * render the information.  We are overriding the content, so we need to 
     * strip any defined META tags.
     *
     * @param inHTML The html string to strip.
     *
     * @returns A String with no META tag (if there was one).  If there wasn't 
     * a META tag, this method will return what it was given.
     */
    public static String stripMetaTagFromHTML (String inHTML)
    {
        int startIndex = 0;
        int endIndex = 0;
        String html = inHTML;
        String returnHTML = html;

        log.debug ("before html="+html);

        // Strings of six characters or fewer are returned unchanged; a null input throws
        // NullPointerException here.
        if (html.length () <= 6)
        {
            return (returnHTML);
        }

        // Only the all-upper and all-lower forms are found, and only the first matching tag is
        // removed.
        startIndex = html.indexOf ("<META");
        if (startIndex < 0)
        {
            startIndex = html.indexOf ("<meta");
        }

        // The tag is removed from its "<" to its ">", wherever it starts, for example "x <meta a>y"
        // becomes "x y".
        if (startIndex >= 0)
        {
            // With no closing ">", indexOf returns -1 and endIndex becomes 0; the tag then runs to
            // the end of the string.
            endIndex = html.indexOf ('>', startIndex) + 1;

            if (endIndex == 0)
            {
                endIndex = html.length ();
            }

            returnHTML = html.substring (0, startIndex) + html.substring (endIndex);
        }

        log.debug ("****************************************************");
        // This logs the input string, not returnHTML.
        log.debug ("after html="+html);

        return (returnHTML);
    }


    /**
     * This method will return the HTML file from a server.  To get to the server,
     * the ServerWrapper on the Result must be used to get to the underlying 
     * server.  This method allows the user to get the HTML file from the server.
     *
     * @return A String of the HTML file contents
     */
    public String getHTMLFileAsString (String href)
    {
        String returnHTML = null;

        try
        {
            // The ServerWrapper is reached through the Result's report, not through
            // result.getServerWrapper() as in getSelectorController.
            returnHTML = getResult ().getReport ().getServerWrapper ().getServerFileAsString (href);

            if (returnHTML != null)
            {
                returnHTML = stripMetaTagFromHTML (returnHTML);
            }

            if (returnHTML == null)
            {
                // A null file is turned into a visible message, so this method never returns null.
                returnHTML = "<HTML>Output could not be displayed.</HTML>  Could not access file.";
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a missing Result or report, becomes an error page holding the
            // exception message.
            returnHTML = "<HTML>Output could not be displayed.</HTML>  " + ex.getMessage ();
        }

        return (returnHTML);
    }
}
