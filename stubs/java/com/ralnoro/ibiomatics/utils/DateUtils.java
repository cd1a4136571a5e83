package com.ralnoro.ibiomatics.utils;

import java.text.DateFormat;

import javax.xml.datatype.DatatypeFactory;

/**
 * Stand-in for the utilities library's DateUtils: turns XML Schema dates into text for people.
 */
public class DateUtils
{
	/**
	 * @param xmlDate an XML Schema dateTime, as XMLClientUtils.convertToString makes
	 * @return the date and time in this machine's long format and locale, e.g.
	 * <code>May 1, 2024, 2:03:07 PM CEST</code>
	 */
	public String convertToLongString(String xmlDate) throws Exception
	{
		java.util.Date date = DatatypeFactory.newInstance().newXMLGregorianCalendar(xmlDate).toGregorianCalendar().getTime();
		return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(date);
	}
}
