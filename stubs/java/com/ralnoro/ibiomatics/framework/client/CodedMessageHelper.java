package com.ralnoro.ibiomatics.framework.client;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;

import java.util.Iterator;

/**
 * Stand-in for the framework library's CodedMessageHelper: turns the messages of a
 * CodedMessageReturnValue into one string.
 */
public class CodedMessageHelper
{
	/**
	 * Joins the messages of a return value.
	 *
	 * @param value the return value
	 * @param separator put between two messages
	 * @return the messages in the order they were added, joined by separator ("" when none)
	 */
	public static String getMessages(CodedMessageReturnValue value, String separator)
	{
		StringBuffer buffer = new StringBuffer();
		Iterator iter = value.getMessages().iterator();
		while (iter.hasNext()) {
			buffer.append(iter.next());
			if (iter.hasNext()) {
				buffer.append(separator);
			}
		}
		return buffer.toString();
	}
}
