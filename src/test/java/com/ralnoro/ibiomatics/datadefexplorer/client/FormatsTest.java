/*
 * Drives the format features through the application's menus: setting the format search path in
 * the dual-list dialog, the message shown when no format catalogs exist, and the format-ranges
 * viewer for a selected catalog. Tests that need their own library copy catalogs into a temporary
 * folder, which is passed as sampleLibrary and deleted in tearDown. Menu clicks are issued through
 * ProgramFixture.later, so the test thread can wait for the dialogs they open. Results are then
 * read back from the Swing components or from MetadataServerClient.getFmtSearch, polling up to 20
 * s where the change arrives after the button press.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.ibiomatics.datadefexplorer.client.ddetable.DDETable;
import com.ralnoro.ibiomatics.datadefexplorer.client.metadataselector.MetadataSelector;
import com.ralnoro.swing.visuals.dualselector.DualListSelector;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Test;

/**
 * Set Format Search Path (Edit menu) and View Format Ranges (View menu), run through the loader's
 * actions, MetadataServerClient and the server stand-in.
 */
public class FormatsTest
{
	/**
	 * A catalog file relative to the working directory. It is copied under two names for the
	 * search-path test, and its absolute path must appear on the ranges page.
	 */
	private static final File SAMPLE_CATALOG = new File("stubs/data/_DDE_/FORMATS.sas7bcat");

	/**
	 * Set only by tests that create a temporary library, so that tearDown can remove it.
	 */
	private File folder = null;

	@After
	public void tearDown() throws Exception
	{
		ProgramFixture.closeAll();
		ProgramFixture.deleteFolder(folder);
	}

	@Test
	public void formatSearchPathIsSetFromTheDialog() throws Exception
	{
		folder = Files.createTempDirectory("fmtlib").toFile();
		// Two copies of one catalog make the dialog offer two entries, _DDE_.FORMATS and
		// _DDE_.MYFMTS.
		Files.copy(SAMPLE_CATALOG.toPath(), new File(folder, "FORMATS.sas7bcat").toPath());
		Files.copy(SAMPLE_CATALOG.toPath(), new File(folder, "MYFMTS.sas7bcat").toPath());
		DDEAppLoader loader = ProgramFixture.start(new String[] {"sampleLibrary=" + folder.getPath()});
		MetadataServerClient server = loader.mainModel.getServerWrapper();

		// Two chosen, in the order chosen (not the sorted order offered).
		Window dialog = openSearchPathDialog(loader);
		// The offered list is in sorted order, even though MYFMTS is chosen first below.
		assertEquals(Arrays.asList(new Object[] {"_DDE_.FORMATS", "_DDE_.MYFMTS"}), items(list(dialog, "sourceList")));
		choose(dialog, "_DDE_.MYFMTS");
		choose(dialog, "_DDE_.FORMATS");
		ProgramFixture.press(dialog, "OK");
		// The server is read by polling, since the path is stored after OK returns.
		waitForSearchPath(server, new String[] {"_DDE_.MYFMTS", "_DDE_.FORMATS"});

		// The dialog shows the stored path; Cancel after removing it leaves it.
		dialog = openSearchPathDialog(loader);
		assertEquals(Arrays.asList(new Object[] {"_DDE_.MYFMTS", "_DDE_.FORMATS"}), items(list(dialog, "targetList")));
		// "<<" empties the chosen list, so a Cancel that applied anything would clear the path;
		// the check below proves it did not.
		ProgramFixture.press(dialog, "<<");
		ProgramFixture.press(dialog, "Cancel");
		waitUntilClosed(dialog);
		assertArrayEquals(new String[] {"_DDE_.MYFMTS", "_DDE_.FORMATS"}, server.getFmtSearch());

		// OK with none chosen clears it.
		dialog = openSearchPathDialog(loader);
		ProgramFixture.press(dialog, "<<");
		ProgramFixture.press(dialog, "OK");
		// Pressing OK with an empty chosen list stores an empty path.
		waitForSearchPath(server, new String[0]);
	}

	@Test
	public void noCatalogsGivesTheMessage() throws Exception
	{
		folder = Files.createTempDirectory("nocat").toFile();
		// An empty folder holds no catalogs, so the dialog is replaced by an information message.
		DDEAppLoader loader = ProgramFixture.start(new String[] {"sampleLibrary=" + folder.getPath()});

		clickLater(menuItem(loader, "Edit", "Set Format Search Path..."));
		Window message = ProgramFixture.waitForWindow("Information");
		assertEquals("No catalogs that contain formats are currently allocated.",
			((JOptionPane) ProgramFixture.find(message, JOptionPane.class)).getMessage());
		ProgramFixture.press(message, "OK");
	}

	@Test
	public void formatRangesShowTheSelectedCatalog() throws Exception
	{
		final DDEAppLoader loader = ProgramFixture.start(new String[0]);
		MetadataSelector selector = (MetadataSelector) ProgramFixture.find(loader.applicationFrame.getContentPane(), MetadataSelector.class);
		// The two tables are private fields of the selector and are read by name.
		final DDETable libraries = (DDETable) ProgramFixture.field(selector, "librariesTable");
		final DDETable members = (DDETable) ProgramFixture.field(selector, "membersTable");
		JMenuItem viewRanges = menuItem(loader, "View", "View Format Ranges");

		// The library row is selected before the member row is looked up, so the ROWID search runs
		// against the members shown for that library.
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
				libraries.setRowSelectionInterval(0, 0);
				// Member ROWIDs have the form library.member.*category, here the FORMATS catalog.
				int row = rowOf(members, "_DDE_.FORMATS.*CATALOG");
				members.setRowSelectionInterval(row, row);
			}
		});
		assertTrue(viewRanges.isEnabled());
		clickLater(viewRanges);
		Window viewer = ProgramFixture.waitForWindow("View Format Ranges");
		JEditorPane pane = (JEditorPane) ProgramFixture.find(viewer, JEditorPane.class);
		String page = pane.getDocument().getText(0, pane.getDocument().getLength());
		assertTrue(page, page.indexOf("_DDE_.FORMATS") >= 0);
		assertTrue(page, page.indexOf(SAMPLE_CATALOG.getAbsolutePath()) >= 0);
		// The page names the catalog and its file, and includes the text "needs SAS".
		assertTrue(page, page.indexOf("needs SAS") >= 0);

		// With only a dataset selected the server has no page and the action says so.
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
				int row = rowOf(members, "_DDE_.AE.*DATA");
				members.setRowSelectionInterval(row, row);
			}
		});
		// With a dataset selected, the menu item is disabled, so the action is invoked directly to
		// reach its own message.
		assertFalse(viewRanges.isEnabled());
		clickLater(viewRanges.getAction());
		Window message = ProgramFixture.waitForWindow("Message");
		assertEquals("No catalog or format selected.", ((JOptionPane) ProgramFixture.find(message, JOptionPane.class)).getMessage());
		ProgramFixture.press(message, "OK");
	}

	/** Opens Edit > Set Format Search Path and waits for its dialog. */
	private static Window openSearchPathDialog(DDEAppLoader loader) throws Exception
	{
		clickLater(menuItem(loader, "Edit", "Set Format Search Path..."));
		return ProgramFixture.waitForWindow("Set Format SearchPath");
	}

	/** Selects the item in the dialog's available list and presses the ">" button. */
	private static void choose(Window dialog, final String item) throws Exception
	{
		final JList source = list(dialog, "sourceList");
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
				source.setSelectedValue(item, false);
			}
		});
		// The empty onEDT run that follows only lets the event thread catch up with the press
		// before the caller's next step.
		ProgramFixture.press(dialog, ">");
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
			}
		});
	}

	private static JList list(Window dialog, String name) throws Exception
	{
		// The lists are private fields of the DualListSelector found in the dialog, read by field
		// name.
		return (JList) ProgramFixture.field(ProgramFixture.find(dialog, DualListSelector.class), name);
	}

	private static List items(JList list)
	{
		ListModel model = list.getModel();
		ArrayList items = new ArrayList();
		for (int i = 0; i < model.getSize(); i++) {
			items.add(model.getElementAt(i));
		}
		return items;
	}

	private static JMenuItem menuItem(DDEAppLoader loader, String menuText, String itemText)
	{
		for (int m = 0; m < loader.applicationFrame.getJMenuBar().getMenuCount(); m++) {
			JMenu menu = loader.applicationFrame.getJMenuBar().getMenu(m);
			// The menu-text test sits in the loop condition, so items of other menus are never
			// compared. Null items are skipped.
			for (int i = 0; menuText.equals(menu.getText()) && i < menu.getItemCount(); i++) {
				if (menu.getItem(i) != null && itemText.equals(menu.getItem(i).getText())) {
					return menu.getItem(i);
				}
			}
		}
		throw new AssertionError("No menu item " + menuText + " > " + itemText);
	}

	private static void clickLater(final JMenuItem item)
	{
		ProgramFixture.later(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
	}

	/** Runs the action itself, as a menu item or toolbar button would, whether it is enabled or not. */
	private static void clickLater(final Action action)
	{
		ProgramFixture.later(new Runnable() {
			public void run() {
				// actionPerformed is called directly, which bypasses the disabled menu item that
				// would otherwise ignore a click.
				action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, null));
			}
		});
	}

	private static int rowOf(DDETable table, String rowID)
	{
		for (int i = 0; i < table.getRowCount(); i++) {
			// Rows are matched by ROWID. getRowIDForIndex turns the view index into a model index,
			// so this works even when the view is sorted.
			if (rowID.equals(table.getRowIDForIndex(i))) {
				return i;
			}
		}
		throw new AssertionError("No row " + rowID);
	}

	private static void waitForSearchPath(MetadataServerClient server, String[] expected) throws Exception
	{
		// Up to 200 × 100 ms = 20 s. The final assertion reports the last value read.
		for (int tries = 0; tries < 200 && !Arrays.equals(expected, server.getFmtSearch()); tries++) {
			Thread.sleep(100);
		}
		assertArrayEquals(expected, server.getFmtSearch());
	}

	private static void waitUntilClosed(Window window) throws Exception
	{
		for (int tries = 0; tries < 200 && window.isShowing(); tries++) {
			Thread.sleep(100);
		}
		assertFalse(window.isShowing());
		// Once the window is gone, an empty run on the event thread lets its closing events finish
		// before the next server check.
		ProgramFixture.onEDT(new Runnable() {
			public void run() {
			}
		});
	}
}
