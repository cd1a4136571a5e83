package com.ralnoro.ibiomatics.selector.fileinfo;

import java.io.File;
import java.io.Serializable;

/**
 * Stand-in for the file selector library's FileInfo: a file or folder on a system. Only the
 * LOCAL system (this machine) is served here; the path is the file's path on it.
 */
public class FileInfo implements Serializable
{
	public static final String CONTAINER = "CONTAINER";

	private String source = null;
	private String system = "LOCAL";
	private String name = null;
	private String path = null;
	private String itemType = null;
	private String sasname = null;

	public FileInfo()
	{
	}

	/**
	 * @param source the application or place the file comes from
	 * @param system the system holding the file, "LOCAL" for this machine
	 * @param path the file's path on that system
	 * @param itemType "CONTAINER" for a folder, otherwise the kind of item
	 * @param sasname the SAS member name ("LIB.MEM") when the file is one, else null
	 */
	public FileInfo(String source, String system, String path, String itemType, String sasname)
	{
		this.source = source;
		this.system = system;
		this.path = path;
		this.name = (path == null ? null : new File(path).getName());
		this.itemType = itemType;
		this.sasname = sasname;
	}

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	/** The path set by the constructor, or the name when only a name was given. */
	public String getPath() { return (path != null ? path : name); }

	public String getParent() { return new File(getPath()).getParent(); }

	/** The text after the last dot of the name; null for a container or a name without one. */
	public String getExtension()
	{
		if (isContainer() || name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return (dot < 0 ? null : name.substring(dot + 1));
	}

	public boolean isContainer() { return CONTAINER.equalsIgnoreCase(itemType); }

	public String getItemType() { return itemType; }

	public void setItemType(String itemType) { this.itemType = itemType; }

	public String getSystem() { return system; }

	public void setSystem(String system) { this.system = system; }

	public String getSource() { return source; }

	public void setSource(String source) { this.source = source; }

	public String getSasname() { return sasname; }

	public String toString()
	{
		return "FileInfo[" + system + ":" + getPath() + " type=" + itemType + (sasname == null ? "" : " sasname=" + sasname) + "]";
	}
}
