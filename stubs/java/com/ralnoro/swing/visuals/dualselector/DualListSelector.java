package com.ralnoro.swing.visuals.dualselector;

import javax.swing.JPanel;
import javax.swing.ListModel;

/** SKELETON */
public class DualListSelector extends JPanel
{
	public void setTargetControlsVisible(boolean visible) { }
	public void setTargetModel(ListModel model) { }
	public void setModel(ListModel model) { }
	public void transferToTargetModel(Object[] items) { }
}
