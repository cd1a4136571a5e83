package com.ralnoro.ibiomatics.datadefexplorer.client;

import com.ralnoro.ibiomatics.datadefexplorer.client.ddetable.DDETable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Starts the program the way DDEAppLoader.main joins it, on the server stand-in and the sample
 * library, and finds and presses the windows it opens.
 */
public class ProgramFixture
{
	/**
	 * A class name passed as the connectionClass argument, so it is only a string and renaming
	 * that class is not caught by the compiler.
	 */
	public static final String SERVER = "com.ralnoro.ibiomatics.datadefexplorer.server.LocalMetadataServer";

	/** The main's arguments plus the given ones, e.g. "sampleLibrary=...". */
	public static String[] arguments(String[] extra)
	{
		ArrayList args = new ArrayList();
		args.add("connectionClass=" + SERVER);
		args.add("connectionID=1");
		args.add("username=tester");
		for (int i = 0; i < extra.length; i++) {
			args.add(extra[i]);
		}
		// The fixed arguments always come before the extra ones, in the order given; the String[]
		// passed to toArray is what makes the cast hold.
		return (String[]) args.toArray(new String[0]);
	}

	/** Does what DDEAppLoader.main does and returns the loader it creates. */
	public static DDEAppLoader start(String[] extra) throws Exception
	{
		// The loader is built directly rather than through main, so the static isApplication flag
		// is set here first, as main would set it.
		Field isApplication = DDEAppLoader.class.getDeclaredField("isApplication");
		isApplication.setAccessible(true);
		// The null target works only because the field is static; on an instance field reflection
		// throws instead.
		isApplication.setBoolean(null, true);
		return new DDEAppLoader(arguments(extra));
	}

	/** Closes every window the test left open. */
	public static void closeAll() throws Exception
	{
		// Window.getWindows also lists windows that are hidden but not disposed, so every window a
		// test opened goes, not just the showing ones.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					windows[i].dispose();
				}
			}
		});
	}

	/** Reads a field of the object, private ones included, looking up the class chain. */
	public static Object field(Object object, String name) throws Exception
	{
		// The first class up the chain that declares the name wins, so a subclass field hides a
		// same-named superclass field.
		for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(object);
			} catch (NoSuchFieldException ex) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Runs the task later on the event thread, so that a modal dialog it opens does not block the test. */
	public static void later(Runnable task)
	{
		// This does not wait: invokeAndWait would not return until a modal dialog the task opens
		// is closed. Callers poll for the effect.
		SwingUtilities.invokeLater(task);
	}

	/** Runs the task on the event thread and waits for it. */
	public static void onEDT(Runnable task) throws Exception
	{
		SwingUtilities.invokeAndWait(task);
	}

	/** Waits up to 20 seconds for a showing window whose title contains the text. */
	public static Window waitForWindow(String title) throws Exception
	{
		// 200 tries at 100 ms each give the 20 seconds, plus the time spent scanning.
		for (int tries = 0; tries < 200; tries++) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				// Only Dialog and Frame carry a title, and other windows are skipped. The match is
				// a substring, so "HTML Viewer" also matches "HTML Viewer (...)", and the first
				// match in getWindows order is returned.
				String t = (windows[i] instanceof Dialog ? ((Dialog) windows[i]).getTitle()
					: (windows[i] instanceof Frame ? ((Frame) windows[i]).getTitle() : null));
				if (windows[i].isShowing() && t != null && t.indexOf(title) >= 0) {
					return windows[i];
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No window titled \"" + title + "\" appeared");
	}

	/** The first component of the class inside the container, or null. */
	public static Component find(Container container, Class type)
	{
		// Depth first: a matching container is returned before anything inside it.
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) {
				return children[i];
			}
			if (children[i] instanceof Container) {
				Component found = find((Container) children[i], type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses the button with the text inside the container, on the event thread. */
	public static void press(Container container, final String text) throws Exception
	{
		final AbstractButton button = findButton(container, text);
		if (button == null) {
			throw new AssertionError("No button \"" + text + "\"");
		}
		// Asynchronous: this returns before the click has run, so callers must wait for its
		// effect.
		later(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	private static AbstractButton findButton(Container container, String text)
	{
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			// The text must match exactly, case included; a button with null text never matches.
			if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText())) {
				return (AbstractButton) children[i];
			}
			if (children[i] instanceof Container) {
				AbstractButton found = findButton((Container) children[i], text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Selects the _DDE_ library and the named members of it in the selector tables, as clicks do; call on the event thread. */
	public static void selectSampleMembers(MainModel mainModel, String[] members)
	{
		// Row 0 is taken to be _DDE_, the only library. The member rows are read right after this,
		// so they must already be filled when this call returns.
		mainModel.getSelectionModel().getLibrariesSelectionHandler().setRowSelectionInterval(0, 0);
		DDETable memberTable = mainModel.getSelectionModel().getMembersSelectionHandler();
		for (int row = 0; row < memberTable.getRowCount(); row++) {
			for (int m = 0; m < members.length; m++) {
				// Member row IDs look like "_DDE_.AE.*DATA". Matching on ".*" after the name keeps
				// "A" from matching AE. A name that matches no row selects nothing and gives no
				// error.
				if (memberTable.getRowIDForIndex(row).startsWith("_DDE_." + members[m] + ".*")) {
					memberTable.addRowSelectionInterval(row, row);
				}
			}
		}
	}

	/** Deletes the folder and the files in it; a null folder is left alone. */
	public static void deleteFolder(File folder)
	{
		// Only files directly in the folder are deleted. File.delete returns false rather than
		// throwing, so a subfolder or an undeletable file leaves the folder in place without an
		// error.
		File[] files = (folder == null ? null : folder.listFiles());
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		if (folder != null) {
			folder.delete();
		}
	}
}
