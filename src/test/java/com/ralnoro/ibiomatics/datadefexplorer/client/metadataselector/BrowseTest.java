package com.ralnoro.ibiomatics.datadefexplorer.client.metadataselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.ibiomatics.datadefexplorer.client.DDEAppLoader;
import com.ralnoro.ibiomatics.datadefexplorer.client.MainModel;
import com.ralnoro.ibiomatics.datadefexplorer.client.MetadataServerClient;
import com.ralnoro.ibiomatics.datadefexplorer.client.ProgramFixture;
import com.ralnoro.ibiomatics.datadefexplorer.client.ddetable.DDETable;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Test;

/**
 * Browse metadata and Clear selections as the selector joins them (library -&gt; members -&gt; contents
 * on the server stand-in and the sample library), and the rules they rest on.
 */
public class BrowseTest
{
	/**
	 * AE's columns followed by DM's, in the order the contents table lists them; USUBJID appears
	 * twice because both datasets have it, and the first four belong to AE.
	 */
	private static final List AE_DM_COLUMNS = Arrays.asList(new String[] {
		"USUBJID", "AETERM", "AESEV", "AESTDY", "USUBJID", "AGE", "SEX", "ARM"});

	@After
	public void tearDown() throws Exception
	{
		ProgramFixture.closeAll();
	}

	@Test
	public void browseListsMembersThenColumnsAndTheComboShowsTheTables() throws Exception
	{
		final MetadataSelector selector = startSelector();

		// Row 0 is _DDE_, the only library, so selecting it fills the members table.
		select(selector.librariesTable, 0, 0);
		assertEquals(Arrays.asList(new String[] {"_DDE_.AE.*DATA", "_DDE_.DM.*DATA", "_DDE_.FORMATS.*CATALOG"}),
			rowIDs(selector.membersTable));

		// Rows 0 to 1 are AE and DM, so contents lists both datasets' columns.
		select(selector.membersTable, 0, 1);
		assertEquals(AE_DM_COLUMNS, column(selector.contentsTable, "Name"));
		assertEquals(Arrays.asList(new String[] {"char", "char", "char", "num", "char", "num", "char", "char"}),
			column(selector.contentsTable, "Type"));
		assertEquals("Reported Term for the Adverse Event", column(selector.contentsTable, "Label").get(1));
		assertEquals("Description of Planned Arm", column(selector.contentsTable, "Label").get(7));

		// Pane p is shown by view p + 1 alone and by view 0 along with the others; e.g. view 2
		// shows only pane 1, the members.
		JScrollPane[] panes = {selector.librariesTableScrollPane, selector.membersTableScrollPane, selector.contentsTableScrollPane};
		// Walking the views downward ends on view 0, which leaves every pane visible.
		for (int view = MetadataSelector.listViews.length - 1; view >= 0; view--) {
			final String item = MetadataSelector.listViews[view];
			ProgramFixture.onEDT(new Runnable() {
				public void run() {
					selector.viewComboBox.setSelectedItem(item);
				}
			});
			for (int p = 0; p < panes.length; p++) {
				assertEquals(item + " / pane " + p, view == 0 || view == p + 1, panes[p].isVisible());
			}
		}
	}

	@Test
	public void clearSelectionsFromToolbarAndViewMenuEmptiesMembersAndContents() throws Exception
	{
		DDEAppLoader loader = ProgramFixture.start(new String[0]);
		MetadataSelector selector = (MetadataSelector) ProgramFixture.find(loader.applicationFrame.getContentPane(), MetadataSelector.class);
		// The third menu's first item must be Clear Selections; the loop below clicks it on its
		// second pass.
		final JMenuItem menuItem = loader.applicationFrame.getJMenuBar().getMenu(2).getItem(0);
		assertEquals("Clear Selections", menuItem.getText());

		// Pass 0 presses the toolbar button found by its text in the content pane, pass 1 clicks
		// the menu item; each pass first rebuilds the selection.
		for (int way = 0; way < 2; way++) {
			select(selector.librariesTable, 0, 0);
			select(selector.membersTable, 0, 0);
			// Selecting only AE gives its four columns.
			assertEquals(4, selector.contentsTable.getRowCount());
			if (way == 0) {
				ProgramFixture.press(loader.applicationFrame.getContentPane(), "Clear Selections");
			}
			else {
				// Clicked later on the event thread, as press does, so the test waits for the
				// effect below rather than assuming it.
				ProgramFixture.later(new Runnable() {
					public void run() {
						menuItem.doClick();
					}
				});
			}
			// The members table empties once the clear has run; only then are the other tables
			// checked.
			waitForRows(selector.membersTable, 0);
			assertEquals(0, selector.contentsTable.getRowCount());
			// The library list itself stays; only selections and the tables below it are emptied.
			assertEquals(1, selector.librariesTable.getRowCount());
			// Three empty sets, one each for libraries, members and contents.
			assertEquals(Arrays.asList(new Object[] {new HashSet(), new HashSet(), new HashSet()}), selector.getModel().getSelectionList());
		}
	}

	@Test
	public void membersHonourTheDataCatalogFilterAndCatalogsHaveNoContents() throws Exception
	{
		// A MainModel built from the argument table alone gives a server wrapper with no window.
		MetadataServerClient client = new MainModel(arguments()).getServerWrapper();
		ArrayList dde = selections(new String[] {"_DDE_"}, new String[0]);

		// Column 2 of the members model holds the member name. The filter "DATA" keeps AE and DM,
		// "CATALOG" keeps FORMATS, and null keeps all three.
		assertEquals(Arrays.asList(new String[] {"AE", "DM"}), cells(client.getMembers(dde, "DATA"), 2));
		assertEquals(Arrays.asList(new String[] {"FORMATS"}), cells(client.getMembers(dde, "CATALOG"), 2));
		assertEquals(Arrays.asList(new String[] {"AE", "DM", "FORMATS"}), cells(client.getMembers(dde, null), 2));

		// A catalog has no columns, so FORMATS alone gives no rows, and FORMATS with AE gives only
		// AE's four (column 4 holds the name).
		assertEquals(0, client.getContents(selections(new String[] {"_DDE_"}, new String[] {"_DDE_.FORMATS.*CATALOG"}), null).getRowCount());
		assertEquals(AE_DM_COLUMNS.subList(0, 4), cells(client.getContents(
			selections(new String[] {"_DDE_"}, new String[] {"_DDE_.FORMATS.*CATALOG", "_DDE_.AE.*DATA"}), null), 4));
	}

	@Test
	public void severalLibrariesListTheirMembersAndColumnsTogether() throws Exception
	{
		MetadataServerClient client = new MainModel(arguments()).getServerWrapper();
		// The libref the server assigns is taken from the return value rather than assumed.
		String study = client.allocateLibrary(new File("stubs/data/samples/study").getAbsolutePath());

		// An empty selection with true lists every allocated library.
		TableModel libraries = client.getLibraries(selections(new String[0], new String[0]), true);
		assertEquals(new HashSet(Arrays.asList(new String[] {"_DDE_", study})), new HashSet(cells(libraries, 1)));

		ArrayList both = selections(new String[] {"_DDE_", study}, new String[0]);
		// Column 0 holds row IDs. Sets are compared because the order across two libraries is not
		// asserted.
		assertEquals(new HashSet(Arrays.asList(new String[] {"_DDE_.AE.*DATA", "_DDE_.DM.*DATA", "_DDE_.FORMATS.*CATALOG",
			study + ".LB.*DATA", study + ".VS.*DATA"})), new HashSet(cells(client.getMembers(both, null), 0)));

		// DM brings 4 columns (the last four of AE_DM_COLUMNS), so LB must bring the other 4 of
		// the 8.
		List columns = cells(client.getContents(selections(new String[] {"_DDE_", study}, new String[] {"_DDE_.DM.*DATA", study + ".LB.*DATA"}), null), 0);
		assertEquals(8, columns.size());
		assertTrue(columns.contains("_DDE_.DM.*DATA.ARM"));
		assertTrue(columns.contains(study + ".LB.*DATA.LBSTRESU"));
	}

	@Test
	public void anEmptyLibraryListsNoMembers() throws Exception
	{
		MetadataServerClient client = new MainModel(arguments()).getServerWrapper();
		// createNewTempLib returns a folder path; allocating it yields the libref used below.
		String path = client.createNewTempLib();
		String libref = client.allocateLibrary(path);
		try {
			// A new folder holds no files, so the library has no members.
			assertEquals(0, new File(path).list().length);
			assertEquals(path, client.getLibraryPath(libref));
			assertEquals(0, client.getMembers(selections(new String[] {libref}, new String[0]), null).getRowCount());
			// Adding _DDE_ to the selection brings back its three members.
			assertEquals(3, client.getMembers(selections(new String[] {libref, "_DDE_"}, new String[0]), null).getRowCount());
		}
		finally {
			// Runs even when an assertion fails, so the temporary folder does not outlive the
			// test.
			client.removeTempLib(libref);
		}
		// Removing the library also deletes its folder.
		assertFalse(new File(path).exists());
	}

	@Test
	public void theClientParsesTheServersRowIDsBack() throws Exception
	{
		MetadataServerClient client = new MainModel(arguments()).getServerWrapper();
		ArrayList dde = selections(new String[] {"_DDE_"}, new String[0]);
		List members = cells(client.getMembers(dde, null), 0);
		List contents = cells(client.getContents(selections(new String[] {"_DDE_"}, new String[] {"_DDE_.AE.*DATA"}), null), 0);

		// Index 2 is the FORMATS catalog; a member ID has no column part, so the content portion
		// is null.
		String member = (String) members.get(2);
		assertTrue(MetadataSelectorModel.isRowIDMember(member));
		assertEquals("_DDE_", MetadataSelectorModel.getLibraryPortionOfRowID(member));
		assertEquals("FORMATS.*CATALOG", MetadataSelectorModel.getMemberPortionOfRowID(member));
		assertNull(MetadataSelectorModel.getContentPortionOfRowID(member));

		// Index 1 of AE's columns is AETERM.
		String content = (String) contents.get(1);
		assertTrue(MetadataSelectorModel.isRowIDContent(content));
		assertEquals("_DDE_", MetadataSelectorModel.getLibraryPortionOfRowID(content));
		assertEquals("AE.*DATA", MetadataSelectorModel.getMemberPortionOfRowID(content));
		assertEquals("AETERM", MetadataSelectorModel.getContentPortionOfRowID(content));

		// the members' and contents' keys go back to the server as their libref
		assertEquals(Arrays.asList(new String[] {"_DDE_"}),
			Arrays.asList(client.extractQueryKeys(selections(new String[0], new String[] {member, content}), "M")));
	}

	@Test
	public void aLibraryCachedFromTheFileSelectorAnswersRowIDLookups() throws Exception
	{
		MetadataServerClient client = new MainModel(arguments()).getServerWrapper();
		client.getSelectorController();
		String libref = client.allocateNewTempLib("DDE");
		Hashtable files = new Hashtable();
		// The table maps key "0" to the study's VS dataset file, which caching adds to the new
		// library.
		files.put("0", new FileInfo("LOCAL", "LOCAL", new File("stubs/data/samples/study/VS.sas7bdat").getAbsolutePath(), "Item", null));
		try {
			client.doFileSelectorCaching(files, client.getLibraryPath(libref), libref);
			// After caching, VS is the library's only member.
			assertEquals(Arrays.asList(new String[] {libref + ".VS.*DATA"}),
				cells(client.getMembers(selections(new String[] {libref}, new String[0]), null), 0));
			// The cached entry has no earlier row ID, so there is nothing to map from.
			assertNull(client.getMembersRowID(libref + ".VS.*DATA"));
		}
		finally {
			// Removes the temporary library even if an assertion above fails.
			client.removeTempLib(libref);
		}
	}

	/** Starts the program and returns its metadata selector. */
	private static MetadataSelector startSelector() throws Exception
	{
		DDEAppLoader loader = ProgramFixture.start(new String[0]);
		return (MetadataSelector) ProgramFixture.find(loader.applicationFrame.getContentPane(), MetadataSelector.class);
	}

	/** The main's arguments as Application turns them into commandLineArguments. */
	private static Hashtable arguments()
	{
		Hashtable arguments = new Hashtable();
		String[] args = ProgramFixture.arguments(new String[0]);
		for (int i = 0; i < args.length; i++) {
			// Splits each "key=value" at the first '='; e.g. "connectionID=1" becomes key
			// "connectionID" and value "1".
			arguments.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}
		return arguments;
	}

	/** A selection list as MetadataSelectorModel.getSelectionList makes it: libraries, members, contents. */
	private static ArrayList selections(String[] libraries, String[] members)
	{
		ArrayList list = new ArrayList();
		list.add(new HashSet(Arrays.asList(libraries)));
		list.add(new HashSet(Arrays.asList(members)));
		// The contents set is always empty in these tests.
		list.add(new HashSet());
		return list;
	}

	/** Selects the rows first..last on the event thread, so that the selector's cascade runs. */
	private static void select(final DDETable table, final int first, final int last) throws Exception
	{
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
				// This fires the selector's listeners, which reload the next table. Callers read
				// that table right after, so they rely on the reload having finished within this
				// call.
				table.setRowSelectionInterval(first, last);
			}
		});
	}

	private static List rowIDs(DDETable table)
	{
		ArrayList ids = new ArrayList();
		for (int row = 0; row < table.getRowCount(); row++) {
			// Row IDs in the table's row order.
			ids.add(table.getRowIDForIndex(row));
		}
		return ids;
	}

	/** The shown values of the table's column with the header. */
	private static List column(DDETable table, String header)
	{
		for (int c = 0; c < table.getColumnCount(); c++) {
			if (header.equals(table.getColumnName(c))) {
				// The view index c is passed to the model, which holds while the columns keep
				// their model order.
				return cells(table.getModel(), c);
			}
		}
		throw new AssertionError("No column " + header);
	}

	private static List cells(TableModel model, int column)
	{
		ArrayList values = new ArrayList();
		for (int row = 0; row < model.getRowCount(); row++) {
			values.add(model.getValueAt(row, column));
		}
		return values;
	}

	private static void waitForRows(DDETable table, int rows) throws Exception
	{
		// Polls up to 20 seconds, then asserts, so a timeout fails with the expected and actual
		// counts.
		for (int tries = 0; tries < 200 && table.getRowCount() != rows; tries++) {
			Thread.sleep(100);
		}
		assertEquals(rows, table.getRowCount());
	}
}
