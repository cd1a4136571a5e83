package com.ralnoro.ibiomatics.sdfeditor.client;

import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;

import java.util.Hashtable;

import javax.swing.JPanel;

/** SKELETON */
public class SDFEditorPanel extends JPanel
{
	public SDFEditorPanel(Hashtable props, ApplicationFactory factory) throws Exception { }
	public void showDialog() throws Exception { }
	public void close(boolean force) { }
}
