/*
 * Holds the option table for one report, read as a two-dimensional string array from the server
 * wrapper that the main model supplies. The constructor and clone both fetch through getOptions,
 * so each instance reads its report's options from the server.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client.reportselector;

import com.ralnoro.ibiomatics.datadefexplorer.client.MainModel;
import com.ralnoro.ibiomatics.datadefexplorer.client.MetadataServerClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportOptions implements Cloneable {

    private MainModel mainModel = null;
    private String repID = null;
    private String[][] options = null;
    /**
     * Derived from the main model in the constructor and in setModel; getOptions dereferences it,
     * so it must be set before any fetch.
     */
    MetadataServerClient serverWrapper = null;

    private static Log log = LogFactory.getLog( ReportOptions.class.getName() );

    public ReportOptions( MainModel inMainModel, String inRepID ) throws Exception {
        log.trace( ">> ReportOptions: constructor" );

        mainModel = inMainModel;
        // Must be assigned before getOptions below, which reads through this wrapper; a null model
        // throws here.
        serverWrapper = mainModel.getServerWrapper();
        repID = inRepID;

        try {
            // Any server exception leaves the constructor, so no half-built instance is returned.
            options = getOptions( repID );
        } catch (Exception ex ) {
            throw ex;
        }

        log.trace( "<< ReportOptions: constructor" );

    }

    public void setID( String id ) {
        repID = id;
    }

    public void setModel( MainModel model ) {
        mainModel = model;
        serverWrapper = mainModel.getServerWrapper();
    }

    public void setOptions( String[][] opts ) {
        options = opts;
    }

    protected Object clone() {
        ReportOptions newRO = null;

        try {
            // super.clone copies fields shallowly, so until the fetch below succeeds the clone
            // shares this object's options array.
            newRO = (ReportOptions) super.clone();

            newRO.setID( repID );
            newRO.setModel( mainModel );
            // Refetches rather than copying; if the fetch throws, the error is only logged and the
            // clone keeps the shared array.
            newRO.setOptions( getOptions( repID ) );

        } catch (Exception ex ) {
            log.error( "=== ReportOptions.clone error", ex );
        }

        return newRO;

    }

    /**
     * The parameter shadows the repID field, so callers choose which report is fetched.
     */
    public String[][] getOptions( String repID ) throws Exception {
        log.trace( ">> ReportOptions: getOptions"  );

        String[][] ret = null;

        try {
            ret = serverWrapper.getReportOptions( repID );
        } catch ( Exception ex ) {
            throw ex;
        }

        log.trace( "<< ReportOptions: getOptions" );
        return ret;

    }
}
