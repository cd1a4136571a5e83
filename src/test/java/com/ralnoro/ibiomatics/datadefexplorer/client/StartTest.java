package com.ralnoro.ibiomatics.datadefexplorer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.ibiomatics.datadefexplorer.client.metadataselector.MetadataSelector;
import com.ralnoro.ibiomatics.datadefexplorer.client.reportselector.ReportSelector;
import com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.MultipleResultsPanel;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Test;

/** The program started as main joins it: arguments -> DDEAppLoader -> MainModel -> server. */
public class StartTest
{
	/**
	 * Runs after every test, failed ones too, so no frame or dialog is still showing when the next
	 * test looks windows up by title.
	 */
	@After
	public void tearDown() throws Exception
	{
		ProgramFixture.closeAll();
	}

	@Test
	public void startOpensTheFilledMainWindow() throws Exception
	{
		// With no extra arguments only the connection class, ID and username from
		// ProgramFixture.arguments reach the loader.
		DDEAppLoader loader = ProgramFixture.start(new String[0]);

		assertTrue(loader.applicationFrame.isShowing());
		assertEquals("Data Definition Explorer", loader.applicationFrame.getTitle());
		assertNotNull(loader.applicationFrame.getIconImage());
		JMenuBar menus = loader.applicationFrame.getJMenuBar();
		// Help is expected at index 3, the last of the four menus.
		assertEquals(4, menus.getMenuCount());
		assertEquals("File", menus.getMenu(0).getText());
		assertEquals("Help", menus.getMenu(3).getText());

		assertNotNull(ProgramFixture.find(loader.applicationFrame.getContentPane(), MetadataSelector.class));
		assertNotNull(ProgramFixture.find(loader.applicationFrame.getContentPane(), ReportSelector.class));
		assertNotNull(ProgramFixture.find(loader.applicationFrame.getContentPane(), MultipleResultsPanel.class));

		// Column 1 of the libraries model holds the libref; only the sample library is allocated
		// at start, hence one row.
		TableModel libraries = loader.mainModel.getSelectionModel().getAvailableLibraries();
		assertEquals(1, libraries.getRowCount());
		assertEquals("_DDE_", libraries.getValueAt(0, 1));
		assertTrue(loader.mainModel.getReportsModel().getAvailableReports().getRowCount() > 0);
	}

	/** Help > About opens the box with the application's name and description from the bundle. */
	@Test
	public void helpAboutShowsNameAndDescription() throws Exception
	{
		DDEAppLoader loader = ProgramFixture.start(new String[0]);
		// Menu items live in the popup menu, not the bar. press clicks them later on the event
		// thread, so a modal dialog can open without blocking this thread, which then polls for
		// the window.
		ProgramFixture.press(loader.applicationFrame.getJMenuBar().getMenu(3).getPopupMenu(), "About...");
		Window about = ProgramFixture.waitForWindow("About Data Definition Explorer");

		ResourceBundle bundle = ResourceBundle.getBundle(RB.class.getName());
		assertEquals(bundle.getString("DataDefExplorer.ApplicationName.txt"), ((JLabel) ProgramFixture.find(about, JLabel.class)).getText());
		assertEquals(bundle.getString("AboutPanel.strDescription.txt"), ((JTextArea) ProgramFixture.find(about, JTextArea.class)).getText());
		ProgramFixture.press(about, "OK");
		// The dialog hides after OK is handled on the event thread, so this polls up to 20 seconds
		// (200 tries of 100 ms) before asserting.
		for (int tries = 0; tries < 200 && about.isShowing(); tries++) {
			Thread.sleep(100);
		}
		assertFalse(about.isShowing());
	}
}
