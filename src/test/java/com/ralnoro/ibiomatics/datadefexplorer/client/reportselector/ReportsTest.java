/*
 * Runs reports the way the Reports panel and View menu do and checks what comes back. Each test
 * starts the program, keeps the loader and its private MainModel, selects the _DDE_ library, some
 * members and a report on the event thread, then runs through a menu item, the selector or
 * ReportsModel.runReports directly. The run fills the results model, which the tests read along
 * with the Results panel's viewers and split panes. Failure cases check the status message, the
 * error window and that the results model is left empty.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client.reportselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.ibiomatics.datadefexplorer.client.DDEAppLoader;
import com.ralnoro.ibiomatics.datadefexplorer.client.MainModel;
import com.ralnoro.ibiomatics.datadefexplorer.client.ProgramFixture;
import com.ralnoro.ibiomatics.datadefexplorer.client.ReturnStatusMessage;
import com.ralnoro.ibiomatics.datadefexplorer.client.ddetable.DDETable;
import com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.MultipleResultsPanel;
import com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.Result;
import com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.TableResultOutputViewer;

import java.awt.Window;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JSplitPane;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Test;

/** Running reports as the Reports panel joins it: selections -> ReportsModel.runReports -> server -> Results panel. */
public class ReportsTest
{
	/**
	 * Set by start and shared with the select and run helpers, which use the same loader.
	 */
	private DDEAppLoader loader = null;
	private MainModel mainModel = null;

	@After
	public void tearDown() throws Exception
	{
		ProgramFixture.closeAll();
	}

	/** View > Run Reports on the Dataset Attributes report, with AE and DM selected: a table, its tabs, the zoom. */
	@Test
	public void runTableReportFromViewMenu() throws Exception
	{
		start();
		select(new String[] { "AE", "DM" }, "Dataset Attributes");
		// Clicked on the event thread and waited for; the results are read right after, so the run
		// completes within the click.
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
				JMenu view = loader.applicationFrame.getJMenuBar().getMenu(2);
				for (int i = 0; i < view.getItemCount(); i++) {
					if (view.getItem(i) != null && "Run Reports".equals(view.getItem(i).getText())) {
						view.getItem(i).doClick();
					}
				}
			}
		});

		Result result = mainModel.getResultsModel().getResult(0);
		assertTrue(result.getID(), result.getID().startsWith("Dataset Attributes ("));
		assertEquals("No errors or warnings found.", result.getResultStatus());
		TableModel table = result.getTableResult();
		// One row per selected dataset, AE then DM.
		assertEquals(2, table.getRowCount());
		assertEquals("SAS dataset name", table.getColumnName(2));
		assertEquals("AE", table.getValueAt(0, 2));
		assertEquals("DM", table.getValueAt(1, 2));
		assertEquals("Number of Physical Observations", table.getColumnName(9));
		// Cells come back as strings: AE has 4 observations and DM 4 variables.
		assertEquals("4", table.getValueAt(0, 9));
		assertEquals("Number of Variables", table.getColumnName(11));
		assertEquals("4", table.getValueAt(1, 11));
		assertTrue(result.getLog().indexOf("The report getDatasetAttributes wrote 2 rows.") > 0);

		// The results panel is a private field of the loader, so it is read by reflection.
		MultipleResultsPanel results = (MultipleResultsPanel) ProgramFixture.field(loader, "multiResultsPanel");
		assertEquals(2, ((TableResultOutputViewer) results.resultPanel.resultOutputViewer).table.getRowCount());
		assertTrue(text(results.resultPanel.summaryPanel).indexOf("# of records in table:  2") > 0);
		assertTrue(text(results.resultPanel.inputPanel).indexOf("_DDE_.AE.DATA") > 0);
		assertTrue(text(results.resultPanel.logPanel).indexOf("LOG SUMMARY") > 0);
		assertTrue(text(results.resultPanel.sourcePanel).indexOf("memname = \"DM\"") > 0);
		// reportRan puts both dividers at the edge (0 or 1, which ActionZoomResults counts as closed)
		assertTrue(((JSplitPane) ProgramFixture.field(loader, "mainPanel")).getDividerLocation() <= 1);
		assertTrue(((JSplitPane) ProgramFixture.field(loader, "rightPanel")).getDividerLocation() <= 1);
	}

	/** Report.runReport cuts the status from the log's last LOG SUMMARY comment (+ 17, up to the last period). */
	@Test
	public void statusIsCutFromTheLogSummary() throws Exception
	{
		start();
		select(new String[] { "FORMATS" }, "Column Attributes");
		// FORMATS is a catalog, so Column Attributes selects no rows and warns, yet the run still
		// reports OK.
		ReturnStatusMessage status = run();

		assertTrue(status.isOK());
		Result result = mainModel.getResultsModel().getResult(0);
		assertEquals(0, result.getTableResult().getRowCount());
		String warning = "One or more <font color=green>warnings</font> reported.";
		assertEquals(warning, result.getResultStatus());
		assertTrue(result.getLog().indexOf("WARNING: No rows were selected.") > 0);
		assertTrue(result.getLog().indexOf("/* LOG SUMMARY:  " + warning + " */") > 0);
	}

	/** An HTML report with no dataset among the selections gives no result: the error viewer, cleared results. */
	@Test
	public void reportWithNoUsableSelectionShowsTheError() throws Exception
	{
		start();
		select(new String[] { "FORMATS" }, "Data Definition");
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
				((ReportSelector) ProgramFixture.find(loader.applicationFrame.getContentPane(), ReportSelector.class)).doRunReports();
			}
		});

		Window error = ProgramFixture.waitForWindow("Error Running Report");
		String shown = text((JEditorPane) ProgramFixture.find(error, JEditorPane.class));
		assertTrue(shown, shown.indexOf("Data Definition was not executed.") >= 0);
		assertTrue(shown.indexOf("your selections do not match those required by the report") > 0);
		// A failed run leaves no result behind.
		assertTrue(mainModel.getResultsModel().isEmpty());
	}

	/** Several reports in one run: all ran -> OK and the last result shown; one failed -> every result dropped. */
	@Test
	public void severalReportsInOneRun() throws Exception
	{
		start();
		select(new String[] { "FORMATS" }, "Library Attributes");
		// Overrides the report table's choice with two reports set on the model; both need only
		// the library.
		mainModel.getReportsModel().setSelectionSet(new HashSet(Arrays.asList(new String[] { "Library Attributes", "Catalog Attributes" })));
		ReturnStatusMessage status = run();

		assertTrue(status.isOK());
		assertEquals("All reports were executed.", status.getShortMessage());
		// Two reports ran, yet the results model holds a single entry.
		assertEquals(1, mainModel.getResultsModel().size());
		TableModel table = mainModel.getResultsModel().getResult(0).getTableResult();
		assertEquals(1, table.getRowCount());
		// Column 1 holds the libref.
		assertEquals("_DDE_", table.getValueAt(0, 1));

		// Data Definition needs a dataset and FORMATS is not one, so this run fails and every
		// result is dropped.
		mainModel.getReportsModel().setSelectionSet(new HashSet(Arrays.asList(new String[] { "Library Attributes", "Data Definition" })));
		status = run();

		assertFalse(status.isOK());
		assertEquals("Data Definition was not executed.", status.getShortMessage());
		assertTrue(mainModel.getResultsModel().isEmpty());
	}

	/** The Run Reports item carries the action's command (the bundle has none: the base key), not its label. */
	@Test
	public void runReportsItemCarriesTheActionCommand() throws Exception
	{
		start();
		JMenu view = loader.applicationFrame.getJMenuBar().getMenu(2);
		String command = null;
		for (int i = 0; i < view.getItemCount(); i++) {
			if (view.getItem(i) != null && "Run Reports".equals(view.getItem(i).getText())) {
				command = view.getItem(i).getActionCommand();
			}
		}
		// The action command, not the label "Run Reports".
		assertEquals("RunReports", command);
	}

	private void start() throws Exception
	{
		loader = ProgramFixture.start(new String[0]);
		// mainModel is read by reflection from the loader's field.
		mainModel = (MainModel) ProgramFixture.field(loader, "mainModel");
	}

	/** Selects the _DDE_ library, the named members and the report in the tables, as clicks do. */
	private void select(final String[] members, final String report) throws Exception
	{
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
				// selectSampleMembers must run on the event thread, as its own comment requires.
				ProgramFixture.selectSampleMembers(mainModel, members);
				DDETable reportTable = ((ReportSelector) ProgramFixture.find(loader.applicationFrame.getContentPane(),
					ReportSelector.class)).reportTable;
				for (int row = 0; row < reportTable.getRowCount(); row++) {
					// Row IDs of the report table are the report names.
					if (reportTable.getRowIDForIndex(row).equals(report)) {
						reportTable.setRowSelectionInterval(row, row);
					}
				}
			}
		});
		// Fails when a member name matched no row, since the selection model would then hold fewer
		// members.
		assertEquals(members.length, mainModel.getSelectionModel().getSelectedMembers().size());
	}

	private ReturnStatusMessage run() throws Exception
	{
		// A one-element array lets the anonymous Runnable pass the status back out.
		final ReturnStatusMessage[] status = new ReturnStatusMessage[1];
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
				try {
					status[0] = mainModel.getReportsModel().runReports(loader.applicationFrame);
				} catch (Exception ex) {
					// run cannot throw checked exceptions; wrapping lets invokeAndWait surface the
					// failure as an InvocationTargetException.
					throw new RuntimeException(ex);
				}
			}
		});
		return status[0];
	}

	/** The text the pane shows, non-breaking spaces as spaces. */
	private static String text(JEditorPane pane) throws Exception
	{
		// Swing's HTML document holds &nbsp; as U+00A0; replacing it with a space lets searches
		// like "# of records in table:  2" match.
		return pane.getDocument().getText(0, pane.getDocument().getLength()).replace('\u00a0', ' ');
	}
}
