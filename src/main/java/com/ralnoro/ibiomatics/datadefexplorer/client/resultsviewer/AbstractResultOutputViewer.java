package com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer;

import javax.swing.JPanel;

/** SKELETON */
public abstract class AbstractResultOutputViewer extends JPanel
{
	public AbstractResultOutputModel getResultOutputModel() { return null; }
	public void setResultOutputModel(AbstractResultOutputModel model) { }
	public abstract void init();
	public abstract String getAsHTMLString(String title);
	public abstract String saveFileAsTemporaryFile(String fileName) throws Exception;
}
