package com.ralnoro.ibiomatics.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the common library's CodedMessageReturnValue: what a service call hands back, its
 * return values together with the messages saying what happened.
 */
@SuppressWarnings({"unchecked"})
public class CodedMessageReturnValue implements Serializable
{
	private Serializable[] returnValues = null;
	private ArrayList messages = new ArrayList();

	/**
	 * @param returnValues the values the call returns
	 */
	public CodedMessageReturnValue(Serializable[] returnValues)
	{
		this.returnValues = returnValues;
	}

	/** @return the values the call returns */
	public Serializable[] getReturnValues()
	{
		return returnValues;
	}

	/** Adds a message after those already held. */
	public void addMessage(String message)
	{
		messages.add(message);
	}

	/** @return the messages (Strings) in the order they were added */
	public List getMessages()
	{
		return messages;
	}

	public String toString()
	{
		return getClass().getName() + "[returnValues=" + (returnValues == null ? null : java.util.Arrays.asList(returnValues)) + ",messages=" + messages + "]";
	}
}
