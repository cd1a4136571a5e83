package com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.ibiomatics.datadefexplorer.client.DDEAppLoader;
import com.ralnoro.ibiomatics.datadefexplorer.client.MainModel;
import com.ralnoro.ibiomatics.datadefexplorer.client.ProgramFixture;
import com.ralnoro.ibiomatics.datadefexplorer.client.TableUtils;
import com.ralnoro.ibiomatics.datadefexplorer.client.ViewHTMLDialog;
import com.ralnoro.ibiomatics.datadefexplorer.client.ddetable.DDETable;
import com.ralnoro.ibiomatics.datadefexplorer.client.reportselector.ReportSelector;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Test;

/** The Results panel after a run (a double click on a report): drill-down, zoom, Save As and Print. */
public class ResultsTest
{
	/** PrintHTML's logger (commons-logging over java.util.logging), held so its level stays set. */
	private static final Logger PRINT_LOG = Logger.getLogger("PrintHTML");

	private DDEAppLoader loader = null;
	private MainModel mainModel = null;
	/**
	 * Null when a test made no folder; deleteFolder leaves null alone.
	 */
	private File folder = null;

	@After
	public void tearDown() throws Exception
	{
		ProgramFixture.closeAll();
		ProgramFixture.deleteFolder(folder);
	}

	/** A link in the HTML result opens the dataset page in a viewer; a link there opens the column page, which Save As copies. */
	@Test
	public void drillDownFromResultToViewerToViewer() throws Exception
	{
		// run starts the program when no loader exists yet.
		run(new String[] { "AE", "DM" }, "Data Definition");
		final HTMLResultOutputViewer viewer = (HTMLResultOutputViewer) results().resultPanel.resultOutputViewer;
		assertTrue(text(viewer.editorPane).indexOf("_DDE_.DM") > 0);

		// The event carries only the href as its description, with a null URL, so the link
		// listener has to work from the description.
		click(viewer.editorPane, link(mainModel.getResultsModel().getResult(0).getHtmlResult(), "_DDE_.AE"));
		// The substring match would also find a "HTML Viewer (" window, but only the first viewer
		// exists at this point.
		ViewHTMLDialog page = (ViewHTMLDialog) ProgramFixture.waitForWindow("HTML Viewer");
		JEditorPane pagePane = (JEditorPane) ProgramFixture.find(page.getContentPane(), JEditorPane.class);
		assertTrue(text(pagePane).indexOf("Dataset _DDE_.AE") >= 0);
		assertTrue(text(pagePane).indexOf("4 observations, 4 variables") > 0);

		click(pagePane, link(page.mainURL, "AESEV"));
		// The trailing "(" tells the column viewer apart from the first viewer, whose title must
		// not contain it.
		Window column = ProgramFixture.waitForWindow("HTML Viewer (");
		JEditorPane columnPane = (JEditorPane) ProgramFixture.find(column, JEditorPane.class);
		// Waits up to 20 seconds for the column page's text.
		for (int tries = 0; tries < 200 && text(columnPane).indexOf("MODERATE") < 0; tries++) {
			Thread.sleep(100);	// setPage loads the file on its own thread
		}
		assertTrue(text(columnPane).indexOf("Column _DDE_.AE.AESEV") >= 0);
		// AESEV has 3 distinct values in AE.
		assertTrue(text(columnPane).indexOf("3 distinct values") > 0);

		folder = Files.createTempDirectory("ddesave").toFile();
		ProgramFixture.press(column, "Save As...");
		File saved = chooseAndSave("*.html", "column.html");
		File shown = new File(((ViewHTMLDialog) column).mainURL.substring("file:///".length()));
		// The saved copy must equal the shown file byte for byte, and the shown file must be kept.
		assertEquals(read(shown), read(saved));
		assertTrue(shown.exists());
	}

	/** View > Zoom Results: the first press closes the reports pane, the second the selector, the third resets both. */
	@Test
	public void zoomResultsPresses() throws Exception
	{
		start();
		final JSplitPane main = (JSplitPane) ProgramFixture.field(loader, "mainPanel");
		final JSplitPane right = (JSplitPane) ProgramFixture.field(loader, "rightPanel");
		final JMenuItem zoom = menuItem("View", "Zoom Results");
		final int[][] locations = new int[3][];
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
				// All three presses run in one event-thread task, and the dividers are read after
				// each press.
				for (int press = 0; press < 3; press++) {
					zoom.doClick();
					locations[press] = new int[] { main.getDividerLocation(), right.getDividerLocation() };
				}
			}
		});
		// After the first press the reports pane is closed (right divider at 0) while the selector
		// stays open.
		assertTrue(locations[0][0] > 1);
		assertEquals(0, locations[0][1]);
		assertEquals(0, locations[1][0]);
		// The reset puts each divider at half of the size minus the divider size, with integer
		// division: a width of 1000 and a divider of 10 give 495.
		assertEquals((main.getWidth() - main.getDividerSize()) / 2, locations[2][0]);
		assertEquals((right.getHeight() - right.getDividerSize()) / 2, locations[2][1]);
	}

	/** File > Save As: nothing to save -> the panel's message; an HTML result -> .html; a table result -> .csv. */
	@Test
	public void saveAsWritesTheChosenFile() throws Exception
	{
		start();
		// The action is disabled, but calling actionPerformed directly still reaches its
		// nothing-to-save message.
		assertFalse(action("actionFileSaveAs").isEnabled());
		// Run later because the action opens a message box that closeMessage has to close.
		ProgramFixture.later(new Runnable() {
			public void run() {
				action("actionFileSaveAs").actionPerformed(null);
			}
		});
		assertEquals("The result could not be saved.\nThe server wrapper is null.", closeMessage());

		folder = Files.createTempDirectory("ddesave").toFile();
		run(new String[] { "AE" }, "Data Definition");
		File html = save("File", "Save As...", "*.html", "datadef.html");
		// The saved file, read as UTF-8, must equal the HTML result exactly.
		assertEquals(mainModel.getResultsModel().getResult(0).getHtmlResult(), read(html));

		run(new String[] { "AE" }, "Column Attributes");
		File csv = save("File", "Save As...", "*.csv", "columns.csv");
		// The split accepts \r\n or \n line ends. 5 lines are the header plus AE's 4 columns.
		String[] lines = read(csv).split("\r?\n");
		assertEquals(5, lines.length);
		// The header holding a comma is quoted, as CSV requires.
		assertTrue(lines[0], lines[0].startsWith("SAS libref,SAS dataset name,\"Member Type (DATA, VIEW)\",Column Name,"));
		assertTrue(lines[3], lines[3].startsWith("_DDE_,AE,DATA,AESEV,char,"));
	}

	/** File > Print: nothing to print -> the panel's message; an HTML result goes to sddprint.sh. */
	@Test
	public void printHandsTheResultToSddprint() throws Exception
	{
		start();
		assertFalse(action("actionFilePrint").isEnabled());
		ProgramFixture.later(new Runnable() {
			public void run() {
				action("actionFilePrint").actionPerformed(null);
			}
		});
		assertTrue(closeMessage().startsWith("The result could not be printed."));

		// The handler adds messages from the printing thread while the test reads them. Iterating
		// a synchronized list needs a lock on the list itself, hence the synchronized block below.
		final List printed = Collections.synchronizedList(new ArrayList());
		Handler handler = listenToPrint(printed);
		try {
			run(new String[] { "DM" }, "Data Definition");
			assertTrue(action("actionFilePrint").isEnabled());
			final JMenuItem print = menuItem("File", "Print");
			ProgramFixture.later(new Runnable() {
				public void run() {
					print.doClick();
				}
			});
			String line = null;
			for (int tries = 0; tries < 200 && line == null; tries++) {
				synchronized (printed) {
					for (int i = 0; i < printed.size(); i++) {
						if (((String) printed.get(i)).startsWith("sddprint.sh: printed ")) {
							line = (String) printed.get(i);
						}
					}
				}
				Thread.sleep(100);
			}
			assertTrue("sddprint.sh did not print", line != null);
			File file = new File(line.substring("sddprint.sh: printed ".length()));
			// The temp file name is the report name without its space, ending in .html.
			assertTrue(file.getName(), file.getName().startsWith("DataDefinition") && file.getName().endsWith(".html"));
			assertFalse(file.exists());	// printHTMLString deletes it after a print without error
		} finally {
			// The handler is removed and the level reset so that FINE logging does not carry over
			// to other tests.
			PRINT_LOG.removeHandler(handler);
			PRINT_LOG.setLevel(null);
		}
	}

	/** A ResultPanel built with a run's Result shows it; a table viewer updated before it has a model shows the placeholder. */
	@Test
	public void panelsShowWhatTheyAreGiven() throws Exception
	{
		run(new String[] { "AE" }, "Column Attributes");
		final Result result = mainModel.getResultsModel().getResult(0);
		final Object[] shown = new Object[2];
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
				shown[0] = new ResultPanel(result).reportTitle.getText();
				TableResultOutputViewer viewer = new TableResultOutputViewer();
				viewer.init();
				// With no model yet, stateChanged puts the placeholder text in cell 0,0.
				viewer.stateChanged(null);
				shown[1] = viewer.table.getValueAt(0, 0);
			}
		});
		assertEquals(result.getID(), shown[0]);
		assertEquals("Could not retrieve results.", shown[1]);
	}

	/** A META tag inside the page is cut out from its "<" to its ">", and nothing before it. */
	@Test
	public void metaTagIsStrippedAlone()
	{
		// Only the META tag goes, from its "<" to its ">"; the HEAD tags around it stay.
		assertEquals("<HTML><HEAD></HEAD><BODY>x</BODY></HTML>",
			HTMLResultOutputModel.stripMetaTagFromHTML("<HTML><HEAD><META charset=\"latin1\"></HEAD><BODY>x</BODY></HTML>"));
	}

	/** Save As and Print of a table result with an empty (null) cell: an empty CSV value and an empty HTML cell. */
	@Test
	public void tableWithAnEmptyCellIsSavedAndShown() throws Exception
	{
		folder = Files.createTempDirectory("ddesave").toFile();
		File csv = new File(folder, "empty.csv");
		JTable table = new JTable(new Object[][] { { "AE", null } }, new Object[] { "Name", "Label" });
		TableUtils.tableToCSVFile(table, csv.getPath());
		// The null cell becomes an empty value after the comma. The line ends are the platform's
		// separator.
		assertEquals("Name,Label" + System.lineSeparator() + "AE," + System.lineSeparator(), read(csv));
		// In HTML the null cell becomes a &nbsp;.
		assertTrue(TableUtils.tableToHTMLString(table, "Empty").indexOf("<font size=\"-1\"/>&nbsp;</td>") > 0);
	}

	/** Print... in a viewer showing a file hands its path, in a folder with a space in its name, to sddprint.sh as it is. */
	@Test
	public void printInAViewerHandsTheShownFileToSddprint() throws Exception
	{
		start();
		// The space in the folder name checks that the path reaches sddprint.sh unchanged.
		folder = Files.createTempDirectory("dde print").toFile();
		final File page = new File(folder, "page.html");
		Files.write(page.toPath(), "<html><body>page</body></html>".getBytes(StandardCharsets.UTF_8));
		final List printed = Collections.synchronizedList(new ArrayList());
		Handler handler = listenToPrint(printed);
		try {
			// The dialog is not kept in a variable; waitForWindow finds it by its title, "Page".
			ProgramFixture.onEDT(() -> new ViewHTMLDialog(loader.applicationFrame, "Page", false, page.getPath(), true, null));
			ProgramFixture.press(ProgramFixture.waitForWindow("Page"), "Print...");
			for (int tries = 0; tries < 200 && !printed.contains("sddprint.sh: printed " + page.getPath()); tries++) {
				Thread.sleep(100);
			}
			assertTrue(printed.toString(), printed.contains("sddprint.sh: printed " + page.getPath()));
		} finally {
			PRINT_LOG.removeHandler(handler);
			PRINT_LOG.setLevel(null);
		}
	}

	/** Adds to the list each message PrintHTML logs, through the returned handler. */
	private static Handler listenToPrint(final List printed)
	{
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				printed.add(record.getMessage());
			}
			public void flush() {}
			public void close() {}
		};
		// FINE lets PrintHTML's fine-level messages reach the handler.
		PRINT_LOG.setLevel(Level.FINE);
		PRINT_LOG.addHandler(handler);
		return handler;
	}

	private void start() throws Exception
	{
		loader = ProgramFixture.start(new String[0]);
		mainModel = (MainModel) ProgramFixture.field(loader, "mainModel");
	}

	/** Selects the _DDE_ library and the members in the selector tables, then double clicks the report. */
	private void run(final String[] members, final String report) throws Exception
	{
		if (loader == null) {
			start();
		}
		final ReportSelector selector = (ReportSelector) ProgramFixture.find(loader.applicationFrame.getContentPane(), ReportSelector.class);
		// reportTable is read by reflection rather than through a getter.
		final DDETable reportTable = (DDETable) ProgramFixture.field(selector, "reportTable");
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
				ProgramFixture.selectSampleMembers(mainModel, members);
				for (int row = 0; row < reportTable.getRowCount(); row++) {
					if (reportTable.getRowIDForIndex(row).equals(report)) {
						reportTable.setRowSelectionInterval(row, row);
						Rectangle cell = reportTable.getCellRect(row, 0, true);
						// A synthetic double click: clickCount 2, button 1, 5 px into the row's
						// first cell. It is dispatched synchronously, so the report has run before
						// onEDT returns.
						reportTable.dispatchEvent(new MouseEvent(reportTable, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
							cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
					}
				}
			}
		});
		// Index 0 holds the latest run's result, because a run replaces the earlier results.
		assertTrue(mainModel.getResultsModel().getResult(0).getID().startsWith(report + " ("));
	}

	/** Presses the menu item, then saves through the chooser; returns the saved file. */
	private File save(String menu, String item, String filter, String name) throws Exception
	{
		final JMenuItem menuItem = menuItem(menu, item);
		ProgramFixture.later(new Runnable() {
			public void run() {
				menuItem.doClick();
			}
		});
		return chooseAndSave(filter, name);
	}

	/** Sets the file in the save chooser that opens and approves it; returns the saved file. */
	private File chooseAndSave(String filter, String name) throws Exception
	{
		final JFileChooser chooser = (JFileChooser) ProgramFixture.find(waitForDialogWith(JFileChooser.class), JFileChooser.class);
		// The chooser's filter description ends with, e.g., "(*.html)".
		assertTrue(chooser.getFileFilter().getDescription().endsWith("(" + filter + ")"));
		final File file = new File(folder, name);
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		assertEquals("File has been saved as \"" + file.getPath() + "\".", closeMessage());
		return file;
	}

	/** Waits for the message dialog, presses its OK and returns its message. */
	private String closeMessage() throws Exception
	{
		Dialog dialog = waitForDialogWith(JOptionPane.class);
		// The cast assumes the message is a String.
		String message = (String) ((JOptionPane) ProgramFixture.find(dialog, JOptionPane.class)).getMessage();
		ProgramFixture.press(dialog, "OK");
		// Waiting for the dialog to close keeps the next waitForDialogWith from returning it
		// again.
		for (int tries = 0; tries < 200 && dialog.isShowing(); tries++) {
			Thread.sleep(100);
		}
		return message;
	}

	private Dialog waitForDialogWith(Class type) throws Exception
	{
		// Returns the first showing dialog that contains the type, within 20 seconds.
		for (int tries = 0; tries < 200; tries++) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof Dialog && windows[i].isShowing() && ProgramFixture.find(windows[i], type) != null) {
					return (Dialog) windows[i];
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No dialog with a " + type.getName() + " appeared");
	}

	/** Activates the link, as a click on it does. */
	private void click(final JEditorPane pane, final String href) throws Exception
	{
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
				pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, href));
			}
		});
	}

	/** The href of the link with the text in the page. */
	private static String link(String html, String text)
	{
		// Only an upper-case <A HREF="..."> whose text matches exactly is found; the text is
		// quoted so that its dots are literal.
		Matcher m = Pattern.compile("<A HREF=\"([^\"]*)\">" + Pattern.quote(text) + "</A>").matcher(html);
		assertTrue(text, m.find());
		return m.group(1);
	}

	private MultipleResultsPanel results() throws Exception
	{
		return (MultipleResultsPanel) ProgramFixture.field(loader, "multiResultsPanel");
	}

	private Action action(String name)
	{
		try {
			return (Action) ProgramFixture.field(loader, name);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	private JMenuItem menuItem(String menu, String item)
	{
		for (int m = 0; m < loader.applicationFrame.getJMenuBar().getMenuCount(); m++) {
			JMenu jmenu = loader.applicationFrame.getJMenuBar().getMenu(m);
			// The menu test stops the inner loop for other menus. getItem returns null for
			// separators, hence the null check.
			for (int i = 0; jmenu.getText().equals(menu) && i < jmenu.getItemCount(); i++) {
				if (jmenu.getItem(i) != null && item.equals(jmenu.getItem(i).getText())) {
					return jmenu.getItem(i);
				}
			}
		}
		throw new AssertionError("No menu item " + menu + " > " + item);
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The text the pane shows. */
	private static String text(JEditorPane pane) throws Exception
	{
		// Unlike the reports test, non-breaking spaces are kept here.
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}
}
