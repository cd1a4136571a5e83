package com.ralnoro.ibiomatics.selector.client;

import java.awt.Component;
import java.util.Hashtable;

/** SKELETON */
public class SelectorItemChooser
{
	public SelectorItemChooser(Hashtable props, SelectorController controller) throws Exception { }
	public Hashtable showDialog(Component parent) throws Exception { return null; }
	public boolean isCanceled() { return true; }
	public Hashtable getChildItems(boolean recurse) throws Exception { return null; }
	public Hashtable getNonContainerSiblings(boolean recurse) throws Exception { return null; }
}
