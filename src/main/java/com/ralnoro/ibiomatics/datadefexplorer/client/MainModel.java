/*
 * Builds the client's shared model state from the command-line argument table. It makes a server
 * client from those arguments, a metadata selection model over that client, the first libraries
 * table, and then the reports and results models. Each step uses parts made before it. Any
 * exception is logged at debug level and rethrown, so construction fails as a whole. Afterwards
 * the parts are reached through getters and public fields.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client;

import com.ralnoro.ibiomatics.datadefexplorer.client.metadataselector.MetadataSelectorModel;
import com.ralnoro.ibiomatics.datadefexplorer.client.reportselector.ReportsModel;
import com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.ResultsModel;
import com.ralnoro.ibiomatics.framework.server.ResourceSupervisorInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class holds the server connection wrapper and the selection, reports
 * and results models used by the client UI.
 */

public class MainModel
{
	private ReportsModel reports = null;

	private ResultsModel results = null;

	private MetadataSelectorModel metadataSelections = null;

    private MetadataServerClient serverWrapper = null;

	public TableModel libraries = null;

	public TableModel members = null;

	public TableModel contents = null;

	public HashSet librariesSelectionSet = null;

	public HashSet membersSelectionSet = null;

	public HashSet contentsSelectionSet = null;

	public ArrayList selections = null;

	private final String CLASS_NAME = this.getClass().getName();

	private final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME
			.lastIndexOf('.') + 1) + ".";

	private static Log log = LogFactory.getLog(MainModel.class.getName());

	private ResourceSupervisorInterface resourceSupervisor = null;

	protected Hashtable commandLineArguments = null;

	// /////////////////////////////////////////////////////////////////////////////
	// Constructors
	// /////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor for MainModel.
	 */
	public MainModel(Hashtable commandLineArgs) throws Exception
	{
		this.commandLineArguments = commandLineArgs;

        log.trace(">> MainModel: constructor args=" + commandLineArguments);

		try
		{
            // Every later step depends on this client, so it must be built first; it receives the
            // argument table as given.
            this.serverWrapper = new MetadataServerClient(commandLineArguments);

			this.metadataSelections = new MetadataSelectorModel(serverWrapper);
			// The selections field is not assigned anywhere before this point, so getLibraries
			// receives null here.
			this.libraries = serverWrapper.getLibraries(this.selections, true);

			// Both models receive this object while the constructor is still running; the server
			// wrapper, selection model and libraries are already set, but results is still null
			// when ReportsModel is built.
			this.reports = new ReportsModel(this);
			this.results = new ResultsModel(this);
		}
		catch (Exception ex)
		{
			// The exception is logged at debug level and rethrown unchanged, so the caller never
			// gets a half-built MainModel.
			log.debug("Exception: MainModel: constructor: " + ex);

			throw ex;
		}

		log.trace("<< MainModel: constructor");
	}

	/**
	 * Gets the metadata selection model.
	 */
	public MetadataSelectorModel getSelectionModel()
	{
		return metadataSelections;
	}

    /**
    * get a reference to the session (server connection) wrapper.
    */
    public MetadataServerClient getServerWrapper()
    {
        return this.serverWrapper;
    }

	/**
	 * Gets the reports managed by this model object.
	 */
	public ReportsModel getReportsModel()
	{
		return reports;
	}

	/**
	 * Gets the results shown by this model object.
	 */
	public ResultsModel getResultsModel()
	{
		return results;
	}

    /**
     * Returns the same table passed to the constructor, which the server client was also built
     * from.
     */
    public Hashtable getArguments() {
        return this.commandLineArguments;
    }
}
