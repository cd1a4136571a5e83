package com.ralnoro.ibiomatics.framework.client;

import java.util.EventObject;

/**
 * Stand-in for the framework library's ApplicationTimeoutShutdownEvent: tells a listener that the
 * session has been idle too long. Its data is an <code>int[]</code> of two numbers:
 * <code>[0]</code> the seconds the session has been idle, <code>[1]</code> the seconds left
 * before the session shuts down (0 in the shutdown event itself).
 */
public class ApplicationTimeoutShutdownEvent extends EventObject
{
	private Object data = null;

	/**
	 * @param source the ApplicationFactory whose session timed out
	 * @param data <code>int[]{idleSeconds, secondsLeft}</code>
	 */
	public ApplicationTimeoutShutdownEvent(Object source, Object data)
	{
		super(source);
		this.data = data;
	}

	/** @return <code>int[]{idleSeconds, secondsLeft}</code> */
	public Object getData()
	{
		return data;
	}

	public String toString()
	{
		int[] values = (int[]) data;
		return getClass().getName() + "[idleSeconds=" + values[0] + ",secondsLeft=" + values[1] + "]";
	}
}
