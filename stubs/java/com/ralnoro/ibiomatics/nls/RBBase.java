package com.ralnoro.ibiomatics.nls;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the NLS library's resource base class: loads the properties
 * bundle named after the RB subclass that extends it.
 * <p>
 * The bundle of com.x.RB is com/x/RB.properties on the class path. A missing
 * key throws MissingResourceException, which the RB classes rely on.
 */
public class RBBase
{
	private ResourceBundle resources;

	public RBBase()
	{
		resources = ResourceBundle.getBundle(getClass().getName(),
				Locale.getDefault(), getClass().getClassLoader());
	}

	/**
	 * Returns the string for key from the default bundle.
	 * 
	 * @throws MissingResourceException if the bundle has no such key
	 */
	public String _getStringResource(String key)
	{
		return resources.getString(key);
	}

	/**
	 * Returns the string for key from the bundle for locale.
	 * 
	 * @throws MissingResourceException if the bundle has no such key
	 */
	public String _getStringResource(String key, Locale locale)
	{
		return ResourceBundle.getBundle(getClass().getName(), locale,
				getClass().getClassLoader()).getString(key);
	}

	/**
	 * Returns the bundle in use.
	 */
	public ResourceBundle _getResources()
	{
		return resources;
	}
}
