package com.ralnoro.ibiomatics.datadefexplorer.client;

import com.ralnoro.ibiomatics.nls.RBBase;

import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * RB gives static access to the client's string resources.
 * <p>
 * A class that needs several strings can append the property name in the
 * bundle to the class key passed as the first argument.
 * <p>
 * This class is also used for retrieving a key stroke from a string and
 * trying to line up the key stroke constants with things. Be careful. Worst
 * case: nothing gets mapped.
 * <p>
 * It also builds menus, menu items and action properties from resources.
 */
public final class RB extends RBBase
{
	private static RB rb = new RB();

	/**
	 * getStringResource Uses the classKey and subKey arguments to pull the
	 * string resource from the bundle.
	 */
	public static String getStringResource(String classKey, String subKey)
	{
		// The two keys are simply joined with no separator. A class key such as "Foo." therefore
		// needs its trailing dot, giving for example "Foo." + "title" = "Foo.title".
		return rb._getStringResource(classKey + subKey);
	} // getStringResource()

	/**
	 * getStringResource Uses the classKey and subKey arguments to pull the
	 * string resource from the bundle localized for locale.
	 */
	public static String getStringResource(String classKey, String subKey,
			Locale locale)
	{
		return rb._getStringResource(classKey + subKey, locale);
	} // getStringResource()

	/**
	 * getStringResource returns the string resource for the given key.
	 */
	public static String getStringResource(String key)
	{
		return rb._getStringResource(key);
	} // getStringResource()

	/**
	 * getStringResource returns the string resource for the given key,
	 * localized for locale.
	 */
	public static String getStringResource(String key, Locale locale)
	{
		return rb._getStringResource(key, locale);
	} // getStringResource()

	/**
	 * Returns the resource bundle in use.
	 */
	public static ResourceBundle getResources()
	{
		return rb._getResources();
	} // getResources()

	/**
	 * getKeyStrokeResource attempts to pull out the key names and modifiers
	 * into an associated key stroke resource
	 * 
	 * @param classKey the class part of the resource key
	 * @param subKey the sub key of the resource
	 * @return KeyStroke the key stroke, or null if it could not be built
	 */
	public static KeyStroke getKeyStrokeResource(String classKey, String subKey)
	{
		try
		{
			String keyCombo = getStringResource(classKey, subKey);
			StringTokenizer st = new StringTokenizer(keyCombo, ",", false);
			String keyName = null;
			int mods = 0;
			if (st.hasMoreTokens())
			{
				keyName = st.nextToken().trim();
			}

			while (st.hasMoreTokens())
			{
				String tokenVal = st.nextToken().trim();
				mods |= Class.forName("java.awt.event.ActionEvent").getField(
						tokenVal).getInt(null);
			}

			KeyStroke ks = KeyStroke
					.getKeyStroke(Class.forName("java.awt.event.KeyEvent")
							.getField(keyName).getInt(null), mods);

			return ks;
		}
		catch (Exception ex)
		{
			// just return nothing.
		}

		return null;
	} // getKeyStrokeResource()

	/**
	 * This attempts to retrieve the key resource and convert it to an actual
	 * KeyEvent key code constant.
	 * 
	 * @param classKey the class part of the resource key
	 * @param subKey the sub key of the resource
	 * @return int the key code, or 0 if it could not be found
	 */
	public static int getMnemonicKeyResource(String classKey, String subKey)
	{
		try
		{
			String propertyValue = getStringResource(classKey, subKey);
			int keyCode = Class.forName("java.awt.event.KeyEvent").getField(
					propertyValue).getInt(null);
			return keyCode;
		}
		catch (Exception ex)
		{
			// just return nothing.
		}

		return 0;
	} // getMnemonicKeyResource()

	/**
	 * Make a menu from the specified parameters.
	 * 
	 * @param resCls Resource class (properties file base name)
	 * @param mnuName Menu name key (property key)
	 * @param mnuDesc Menu description key (property key)
	 * @param mnuMnemonic Menu Mnemonic key (property key: single letter of the
	 *            menu (key code)) - not involved in I18N
	 * @return JMenu appropriately configured menu
	 */
	public static JMenu makeMenu(String resCls, String mnuName,
			String mnuDesc, String mnuMnemonic)
	{
		JMenu menu;
		try
		{
			menu = new JMenu(getStringResource(resCls, mnuName));
			// A missing or unknown mnemonic sets key code 0, because getMnemonicKeyResource
			// returns 0 on failure.
			menu.setMnemonic(getMnemonicKeyResource(resCls, mnuMnemonic));
			menu.getAccessibleContext().setAccessibleDescription(
					getStringResource(resCls, mnuDesc));
		}
		catch (MissingResourceException e)
		{
			throw e;
		}
		return menu;
	} // makeMenu()

	/**
	 * Make a menu item from the specified parameters.
	 * 
	 * @param act Action
	 * @param resCls Resource class (properties file base name)
	 * @param mitmName Menu item name text
	 * @param mitmDesc Menu item description text
	 * @param mitmMnemonic Menu item Mnemonic key (property key)
	 * @param mitmAccelKey Menu item Accelerator key (property key)
	 * @return JMenuItem appropriately configured menu item
	 */
	public static JMenuItem makeMenuItemFromStrings(Action act, String resCls,
			String mitmName, String mitmDesc, String mitmMnemonic,
			String mitmAccelKey)
	{
		JMenuItem mitm;
		try
		{
			mitm = null;
			if (act != null)
			{
				act.putValue(act.NAME, mitmName);
				act.putValue(act.SHORT_DESCRIPTION, mitmDesc);
				// The mnemonic is still looked up from resources, while the name and description
				// are used as given.
				act.putValue(act.MNEMONIC_KEY, new Integer(
						getMnemonicKeyResource(resCls, mitmMnemonic)));
				mitm = new JMenuItem(act);
			}
			else
			{
				mitm = new JMenuItem("<no action>");
			}
			// An accelerator is only set when a key is given. If that key cannot be resolved, the
			// accelerator becomes null.
			if (mitmAccelKey != null && mitmAccelKey.length() > 0)
			{
				mitm.setAccelerator(getKeyStrokeResource(resCls, mitmAccelKey));
			}
		}
		catch (MissingResourceException e)
		{
			throw e;
		}
		return mitm;
	} // makeMenuItemFromStrings()

	/**
	 * Make a menu item from the specified parameters.
	 * 
	 * @param act Action
	 * @param resCls Resource class (properties file base name)
	 * @param mitmName Menu item name key (property key)
	 * @param mitmDesc Menu item description key (property key)
	 * @param mitmMnemonic Menu item Mnemonic key (property key)
	 * @param mitmAccelKey Menu item Accelerator key (property key)
	 * @return JMenuItem appropriately configured menu item
	 */
	public static JMenuItem makeMenuItem(Action act, String resCls,
			String mitmName, String mitmDesc, String mitmMnemonic,
			String mitmAccelKey)
	{
		JMenuItem mitem = null;
		try
		{
			String name = getStringResource(resCls, mitmName);
			String desc = getStringResource(resCls, mitmDesc);
			mitem = makeMenuItemFromStrings(act, resCls, name, desc,
					mitmMnemonic, mitmAccelKey);
		}
		catch (MissingResourceException e)
		{
			throw e;
		}
		return mitem;
	} // makeMenuItem()

	/**
	 * This tries to set all the action information from resources. Should
	 * eliminate the need for a lot of action stuff to be specified
	 * individually. the properties file must follow the prefix scheme below:
	 * "mnu" + property-id name = the name of the menu item.
	 */
	public static void setActionPropertiesFromResource(Action act,
			String resClass, String resKey) throws MissingResourceException
	{
		ImageIcon icon;
		Integer mnemonic;
		String keyTag = resClass + ".mnu";
		String keyExt = resKey + ".txt";

		String propName = "";

		try
		{
			// A missing name resource is rethrown to the caller. Any other failure falls back to
			// resKey.
			propName = RB.getStringResource(keyTag + keyExt);
		}
		catch (MissingResourceException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			propName = resKey;
		}

		act.putValue(act.NAME, propName);

		// If a resource is missing, the description falls back to the name, and the long
		// description falls back to the short description.
		try
		{
			propName = RB.getStringResource(keyTag + "desc" + keyExt);
		}
		catch (Exception ex)
		{
			propName = (String) act.getValue(act.NAME);
		}
		act.putValue(act.SHORT_DESCRIPTION, propName);

		try
		{
			propName = RB.getStringResource(keyTag + "longdesc" + keyExt);
		}
		catch (Exception ex)
		{
			propName = (String) act.getValue(act.SHORT_DESCRIPTION);
		}
		act.putValue(act.LONG_DESCRIPTION, propName);

		// try image icon
		try
		{
			propName = RB.getStringResource(keyTag + "image" + keyExt);
			icon = RB.createImage(propName);
			if (icon != null)
			{
				act.putValue(act.SMALL_ICON, icon);
			}
		}
		catch (Exception ex)
		{
		}

		// try action command
		try
		{
			propName = RB.getStringResource(keyTag + "actioncommand" + keyExt);
		}
		catch (Exception ex)
		{
			propName = resKey;
		}
		act.putValue(act.ACTION_COMMAND_KEY, propName);

		// try menu mnemonic and accelerator
		mnemonic = new Integer(RB.getMnemonicKeyResource(resClass, ".mnunem"
				+ keyExt));
		if (mnemonic != null)
		{
			act.putValue(act.MNEMONIC_KEY, mnemonic);
		}
		KeyStroke keyStroke = RB.getKeyStrokeResource(resClass, ".mnuacc"
				+ keyExt);
		if (keyStroke != null)
		{
			act.putValue(act.ACCELERATOR_KEY, keyStroke);
		}

	} // setActionPropertiesFromResource()

	/**
	 * createImage utility method to create an image icon.
	 */
	public static ImageIcon createImage(String aFilePath)
	{
		ImageIcon image = null;
		try
		{
			URL url = RB.class.getClassLoader()
					.getResource(aFilePath);
			image = new ImageIcon(url);
		}
		catch (Exception ioe)
		{
			System.out.println("RB.createImage() Error: " + ioe);
		}
		return image;
	} // createImage()

} // RB
