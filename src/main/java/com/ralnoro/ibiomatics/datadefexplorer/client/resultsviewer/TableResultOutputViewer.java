/*
 * Shows the current result's table in a scrolling DDETable inside this panel and refreshes it
 * whenever its output model reports a change. The table comes from the model, or from a message
 * placeholder when there is none, and the report font option is reapplied each time. The same
 * table can be written to a named CSV file or a temporary CSV file, or rendered as an HTML string.
 * init must run first so that the table and scroll pane exist.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer;

import com.ralnoro.ibiomatics.datadefexplorer.client.EmptyTableModel;
import com.ralnoro.ibiomatics.datadefexplorer.client.TableUtils;
import com.ralnoro.ibiomatics.datadefexplorer.client.ddetable.DDETable;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A JPanel that displays the results of a tabular request.
 */
public class TableResultOutputViewer extends AbstractResultOutputViewer implements ChangeListener
{
    private static final String CLASS_NAME = TableResultOutputViewer.class.getName();
    private static final String MAIN_RESOURCE_TAG    = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') +1) + ".";
    private static final Log    log                  = LogFactory.getLog(CLASS_NAME);
    
    
    /**
     * These stay null until init runs. tableModel keeps the last model chosen by stateChanged,
     * even when no table exists yet.
     */
    public JScrollPane scroller = null;
    public DDETable table = null;
    public TableModel tableModel = null;

    public TableResultOutputViewer()
    {
    }

    /**
     * Auto-resize is turned off so each column keeps its own width and wide results scroll
     * sideways instead of being squeezed into the view.
     */
    public void init()
    {
        log.trace("===> TableResultOuputViewer.init()");
        scroller = new JScrollPane();
        table = new DDETable();
        scroller = new JScrollPane(table);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setColumnSelectionAllowed(true);

        this.setLayout(new BorderLayout());
        this.add(scroller, BorderLayout.CENTER);
        log.trace("<=== TableResultOuputViewer.init()");
    }
    
    /**
     * This method sets the table options for the 'Form View' of the result:
     * the display font taken from the report's server options and the
     * header cell background color.
     */
    public void setFormViewOptions()
    {
        // This default is kept when any link in the model, result, report and server chain throws,
        // including a NullPointerException when there is no model or result yet.
        String displayFont = "MS Sans Serif";
        try
        {
            displayFont = getResultOutputModel().getResult().getReport().getServerWrapper().getGenericReportOption("REPORTFONT");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            displayFont = "MS Sans Serif";
        }
        table.setFormViewFont(displayFont);
        
        table.setFormViewHeaderBackgroundColor("DDDDDD");
    }

    /**
     * newTableModel stays null only when there is no output model or its getter throws. In either
     * case the "Could not retrieve results." placeholder is shown instead. For example, a viewer
     * with no output model shows that message in a single 200-wide column.
     */
    public void stateChanged(ChangeEvent changeEvent)
    {
        TableResultOutputModel model = (TableResultOutputModel)getResultOutputModel();
        log.debug("model="+model);
        
        TableModel newTableModel = null;
        boolean placeholder = false;
        if (model != null)
        {
            try
            {
                newTableModel = model.getTableModel();
            }
            catch(Exception e)
            {
                newTableModel = null;
            }
        }
        if (newTableModel == null)
        {
            newTableModel = new EmptyTableModel("","Could not retrieve results.");
            placeholder = true;
        }
        tableModel = newTableModel;
        if (table != null)
        {
            table.setModel(tableModel);
            if (model != null)
            {
                // The selector controller is only passed on when a model exists, so the
                // placeholder shown for a missing model keeps whatever controller the table
                // already had.
                table.setSelectorController(model.getSelectorController());
            }
            if (placeholder)
            {
                // The placeholder carries a message, and its one column, made by setModel above,
                // is widened to 200 so the text is readable.
                TableColumn column = table.getColumnModel().getColumn(0);
                column.setPreferredWidth(200);
            }
        }
        // Form-view options are reapplied after every model swap.
        setFormViewOptions();
    }

    /**
     * Without an output model nothing is written and no file is created.
     */
    public void getAsCSVString(String fileName, String encoding) throws Exception, IOException
    {
        TableResultOutputModel model = (TableResultOutputModel)getResultOutputModel();
        if (model != null)
        {
            TableUtils.tableToCSVFile(table, fileName);
        }
    }

    /**
     * Returns null when there is no output model.
     */
    public String getAsHTMLString(String title)
    {
        String returnString = null;
        TableResultOutputModel model = (TableResultOutputModel)getResultOutputModel();
        if (model != null)
        {
            returnString = TableUtils.tableToHTMLString(table, title);
        }
        log.trace("html="+returnString);
        return returnString;
    }

    public String saveFileAsTemporaryFile(String inFileName) throws Exception, IOException
    {
        String fullPath = null;
        String fileName = inFileName;
        if (fileName == null || fileName.length() < 3)
        {
            // File.createTempFile needs a prefix of at least three characters, so a null name or
            // one shorter than that becomes "result".
            fileName = "result";
        }
        try
        {
            // createTempFile inserts generated characters between the prefix and ".csv". The
            // canonical path of that file is what this method returns.
            File tempFile = File.createTempFile(fileName, ".csv");
            fileName = tempFile.getCanonicalPath();
            TableUtils.tableToCSVFile(table, fileName);
            fullPath = fileName;
        }
        catch(Exception e)
        {
            log.error("Could not save table result to a temporary CSV file.",e);
            // The exception is rethrown after logging, so callers never receive a path for a file
            // that failed to write.
            throw e;
        }
        log.debug("Returning fullPath="+fullPath);
        return fullPath;
    }
}
