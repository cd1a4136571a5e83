package com.ralnoro.ibiomatics.framework.client;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;

/** SKELETON */
public class CodedMessageHelper
{
	public static String getMessages(CodedMessageReturnValue value, String separator) { return null; }
}
