package com.ralnoro.ibiomatics.nls;

import java.util.Locale;
import java.util.ResourceBundle;

/** SKELETON */
public class RBBase
{
	protected String _getStringResource(String key) { return null; }
	protected String _getStringResource(String key, Locale locale) { return null; }
	protected ResourceBundle _getResources() { return null; }
}
