package com.ralnoro.ibiomatics.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the utilities library's XMLClientUtils: turns values into their XML Schema text.
 */
public class XMLClientUtils
{
	/**
	 * @return date as an XML Schema dateTime in this machine's time zone, e.g.
	 * <code>2024-05-01T14:03:07.250+02:00</code>
	 */
	public static String convertToString(Date date) throws Exception
	{
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(date);
	}
}
