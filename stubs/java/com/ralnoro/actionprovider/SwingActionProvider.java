package com.ralnoro.actionprovider;

import javax.swing.ActionMap;

/**
 * Stand-in for the action provider library's SwingActionProvider: provides the actions of a
 * Swing component, here the ones of the component's ActionMap.
 */
public class SwingActionProvider
{
	private ActionMap actionMap = null;

	/**
	 * @param inActionMap the ActionMap whose actions are provided
	 */
	public SwingActionProvider(ActionMap inActionMap)
	{
		actionMap = inActionMap;
	}

	/**
	 * @return the class name and the number of actions provided
	 */
	public String toString()
	{
		Object[] keys = actionMap.allKeys();
		return "SwingActionProvider[actions=" + (keys == null ? 0 : keys.length) + "]";
	}
}
