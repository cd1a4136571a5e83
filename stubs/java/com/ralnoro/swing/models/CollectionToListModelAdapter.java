package com.ralnoro.swing.models;

import java.util.Collection;

import javax.swing.AbstractListModel;

/** SKELETON */
public class CollectionToListModelAdapter extends AbstractListModel
{
	public void setModel(Collection collection) { }
	public int getSize() { return 0; }
	public Object getElementAt(int index) { return null; }
}
