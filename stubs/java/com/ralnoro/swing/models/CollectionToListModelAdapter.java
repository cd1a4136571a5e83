package com.ralnoro.swing.models;

import java.util.Collection;

import javax.swing.AbstractListModel;

/**
 * Stand-in for the Swing library's CollectionToListModelAdapter: a ListModel showing the elements
 * of a Collection in the collection's iteration order. It shows the elements the collection held
 * when it was handed to {@link #setModel(Collection)}.
 */
public class CollectionToListModelAdapter extends AbstractListModel
{
	private Object[] elements = new Object[0];

	public CollectionToListModelAdapter()
	{
	}

	/**
	 * Shows the elements of collection in place of those shown before and tells the listeners.
	 */
	public void setModel(Collection collection)
	{
		int oldSize = elements.length;
		elements = collection.toArray();
		if (oldSize > 0) {
			fireIntervalRemoved(this, 0, oldSize - 1);
		}
		if (elements.length > 0) {
			fireIntervalAdded(this, 0, elements.length - 1);
		}
	}

	public int getSize()
	{
		return elements.length;
	}

	public Object getElementAt(int index)
	{
		return elements[index];
	}
}
