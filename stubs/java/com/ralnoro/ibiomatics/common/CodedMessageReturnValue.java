package com.ralnoro.ibiomatics.common;

/** SKELETON */
public class CodedMessageReturnValue
{
	public Object getReturnValues() { return null; }
}
