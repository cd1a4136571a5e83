package com.ralnoro.ibiomatics.utils;

/** SKELETON */
public class DateUtils
{
	public String convertToLongString(String xmlDate) throws Exception { return null; }
}
