package com.ralnoro.ibiomatics.selector.client;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the file selector library's SelectorItemChooser: a file chooser dialog over the
 * files of this machine (system LOCAL), here a JFileChooser.
 * <p>
 * Props (all Strings unless said): dialogMode "open" or "save"; itemsOrContainers "items",
 * "containers" or "both"; selectMultiple "true"/"false"; startingDir, the folder shown first (the
 * working folder when it does not exist); filterHash, a Hashtable filter name -> String[]
 * extensions; defaultFilter, the filter selected first; includeAllFilter "true" adds the
 * chooser's own all-files filter. startingSystem and sourceApplication are only logged.
 * <p>
 * It keeps its last choice for {@link #getChildItems(boolean)} and
 * {@link #getNonContainerSiblings(boolean)}, which list the files the filters allow (any filter:
 * the union of their extensions, any case).
 */
@SuppressWarnings({"unchecked"})
public class SelectorItemChooser
{
	private static final String CLASS_NAME = SelectorItemChooser.class.getName();
	private static final Log log = LogFactory.getLog(CLASS_NAME);

	private Hashtable props = null;
	private boolean canceled = false;
	/** The files chosen last, File objects. */
	private File[] lastChoice = null;

	/**
	 * @param props the dialog's settings (see the class comment)
	 * @param controller the file service the chooser belongs to
	 */
	public SelectorItemChooser(Hashtable props, SelectorController controller) throws Exception
	{
		this.props = props;
		log.debug("SelectorItemChooser props=" + props);
	}

	/**
	 * Shows the dialog and waits for the user.
	 *
	 * @param parent the component the dialog is shown over
	 * @return Integer(0), Integer(1), ... -> FileInfo of the chosen files and folders; null when
	 * cancelled
	 */
	public Hashtable showDialog(Component parent) throws Exception
	{
		JFileChooser chooser = new JFileChooser();
		File start = new File(getProp("startingDir", System.getProperty("user.dir")));
		if (!start.isDirectory()) {
			start = new File(System.getProperty("user.dir"));
		}
		chooser.setCurrentDirectory(start);

		String items = getProp("itemsOrContainers", "items");
		if ("containers".equalsIgnoreCase(items)) {
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		else if ("both".equalsIgnoreCase(items)) {
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		}
		else {
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		chooser.setMultiSelectionEnabled("true".equalsIgnoreCase(getProp("selectMultiple", "false")));

		chooser.setAcceptAllFileFilterUsed("true".equalsIgnoreCase(getProp("includeAllFilter", "false")));
		Hashtable filterHash = (Hashtable) props.get("filterHash");
		String defaultName = getProp("defaultFilter", null);
		if (filterHash != null) {
			ArrayList names = new ArrayList(filterHash.keySet());
			Collections.sort(names);
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.get(i);
				ExtensionFilter filter = new ExtensionFilter(name, (String[]) filterHash.get(name));
				chooser.addChoosableFileFilter(filter);
				if (name.equals(defaultName)) {
					chooser.setFileFilter(filter);
				}
			}
		}

		boolean save = "save".equalsIgnoreCase(getProp("dialogMode", "open"));
		int answer = (save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent));
		canceled = (answer != JFileChooser.APPROVE_OPTION);
		if (canceled) {
			log.debug("showDialog: cancelled");
			return null;
		}

		File[] files = (chooser.isMultiSelectionEnabled() ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()});
		// A name typed in save mode without an extension gets the selected filter's first one.
		if (save && files.length == 1 && files[0].getName().indexOf('.') < 0
				&& chooser.getFileFilter() instanceof ExtensionFilter) {
			files[0] = new File(files[0].getPath() + "." + ((ExtensionFilter) chooser.getFileFilter()).extensions[0]);
		}
		lastChoice = files;
		Hashtable chosen = new Hashtable();
		for (int i = 0; i < files.length; i++) {
			chosen.put(new Integer(i), toFileInfo(files[i]));
		}
		log.debug("showDialog: " + chosen);
		return chosen;
	}

	/** @return true when the last showDialog was cancelled */
	public boolean isCanceled()
	{
		return canceled;
	}

	/**
	 * The files inside the folder chosen last that the filters allow (not the folders in it).
	 *
	 * @param recurse not used: sub-folders are not looked into
	 * @return "0", "1", ... -> FileInfo, in name order; null when there are none or no folder was
	 * chosen
	 */
	public Hashtable getChildItems(boolean recurse) throws Exception
	{
		if (lastChoice == null || !lastChoice[0].isDirectory()) {
			return null;
		}
		return listAllowedFiles(lastChoice[0]);
	}

	/**
	 * The files beside the file chosen last, itself included, that the filters allow.
	 *
	 * @param recurse not used
	 * @return "0", "1", ... -> FileInfo, in name order; null when there are none or nothing was
	 * chosen
	 */
	public Hashtable getNonContainerSiblings(boolean recurse) throws Exception
	{
		if (lastChoice == null) {
			return null;
		}
		return listAllowedFiles(lastChoice[0].getAbsoluteFile().getParentFile());
	}

	private Hashtable listAllowedFiles(File folder)
	{
		File[] files = folder.listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		Hashtable allowed = new Hashtable();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && isAllowed(files[i])) {
				allowed.put(String.valueOf(allowed.size()), toFileInfo(files[i]));
			}
		}
		log.debug("files allowed in " + folder + ": " + allowed);
		return (allowed.size() == 0 ? null : allowed);
	}

	/** True when some filter holds the file's extension, or when there are no filters. */
	private boolean isAllowed(File file)
	{
		Hashtable filterHash = (Hashtable) props.get("filterHash");
		if (filterHash == null || filterHash.size() == 0) {
			return true;
		}
		for (Enumeration e = filterHash.elements(); e.hasMoreElements(); ) {
			if (new ExtensionFilter("", (String[]) e.nextElement()).accept(file)) {
				return true;
			}
		}
		return false;
	}

	private FileInfo toFileInfo(File file)
	{
		String itemType = (file.isDirectory() ? FileInfo.CONTAINER : "Item");
		return new FileInfo("LOCAL", "LOCAL", file.getAbsolutePath(), itemType, null);
	}

	private String getProp(String name, String defaultValue)
	{
		String value = (String) props.get(name);
		return (value == null ? defaultValue : value);
	}

	/** Shows the folders and the files with one of the extensions (any case). */
	private static class ExtensionFilter extends FileFilter
	{
		private String name = null;
		private String[] extensions = null;

		ExtensionFilter(String name, String[] extensions)
		{
			this.name = name;
			this.extensions = extensions;
		}

		public boolean accept(File file)
		{
			if (file.isDirectory()) {
				return true;
			}
			String fileName = file.getName().toLowerCase();
			for (int i = 0; i < extensions.length; i++) {
				if (fileName.endsWith("." + extensions[i].toLowerCase())) {
					return true;
				}
			}
			return false;
		}

		public String getDescription()
		{
			StringBuffer text = new StringBuffer(name).append(" (");
			for (int i = 0; i < extensions.length; i++) {
				text.append(i == 0 ? "*." : ", *.").append(extensions[i].toLowerCase());
			}
			return text.append(")").toString();
		}
	}
}
