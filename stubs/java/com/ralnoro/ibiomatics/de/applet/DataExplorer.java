package com.ralnoro.ibiomatics.de.applet;

import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JPanel;

/** SKELETON */
public class DataExplorer extends JPanel
{
	public DataExplorer(Hashtable props, ApplicationFactory factory) throws Exception { }
	public void showDialog(Component parent) throws Exception { }
	public void close(boolean force) { }
}
