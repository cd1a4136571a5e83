package com.ralnoro.ibiomatics.utils;

import java.util.Date;

/** SKELETON */
public class XMLClientUtils
{
	public static String convertToString(Date date) throws Exception { return null; }
}
