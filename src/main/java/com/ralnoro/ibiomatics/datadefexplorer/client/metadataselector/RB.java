package com.ralnoro.ibiomatics.datadefexplorer.client.metadataselector;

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

/*****************************************************************************************************************************************\
 *
 *This class handles access to the resource bundle for this application.  A number of static methods are provided for accessing
 * string and object properties from within the bundle.
 *
 *\*****************************************************************************************************************************************/
public final class RB extends RBBase
{
  /**
   * A single shared instance. All the static methods delegate to it.
   */
  private static RB rb = new RB();
  
  /***********************************************************************************************************************************
   *This static method returns a string from the resource bundle for the given key (the key is the combination of classKey+subKey
   * that is passed in).
   *
   *@param classKey the first part of the key (assumed to be the name of the RBClass)
   *@param subKey the last part of the key (assumed to be the rest of the key name)
   *
   *@return the requested information in a string or an empty string if the getResourceString() returned null.
   *
   ***********************************************************************************************************************************
   */
  public static String getStringResource(String classKey, String subKey)
  {
    // The two parts are concatenated directly, so classKey normally ends with the separator, e.g.
    // "MetadataSelectorModel." plus "title".
    return rb._getStringResource(classKey + subKey);
  }
  
  
  /***********************************************************************************************************************************
   *This static method returns a string from the resource bundle for the given key (the key is the combination of classKey+subKey
   * that is passed in).
   *
   *@param classKey  the first part of the key (assumed to be the name of the RBClass)
   *@param subKey    the last part of the key (assumed to be the rest of the key name)
   *@param locale    the locale specifying for which language to retrieve the resource
   *
   *@return the requested information in a string or an empty string if the getResourceString() returned null.
   *
   ***********************************************************************************************************************************
   */
  public static String getStringResource(String classKey, String subKey, Locale locale)
  {
    return rb._getStringResource(classKey + subKey, locale);
  }
  
  
  /***********************************************************************************************************************************
   *This static method returns a string from the resource bundle of RB for the given key.
   *
   *@param key    the name of the key whose value is to be retrieved.
   *
   *@return the requested information in a string or an empty string if getResourceString() returned null.
   *
   ***********************************************************************************************************************************
   */
  public static String getStringResource(String key)
  {
    return rb._getStringResource(key);
  }
  
  
  /***********************************************************************************************************************************
   *This static method returns a string from the resource bundle of RB for the given key.
   *
   *@param key    the name of the key whose value is to be retrieved.
   *@param locale the Locale object indicating for what language to retreive the resource
   *
   *@return the requested information in a string or an empty string if getResourceString returned null.
   *
   ***********************************************************************************************************************************
   */
  public static String getStringResource(String key, Locale locale)
  {
    return rb._getStringResource(key, locale);
  }
  
  
  /***********************************************************************************************************************************
   *This static method returns the resource bundle of RB.
   *
   *@return the requested information in a ResourceBundle.
   *
   ***********************************************************************************************************************************
   */
  public static ResourceBundle getResources()
  {
    return rb._getResources();
  }
  
  
  /***********************************************************************************************************************************
   *This static method returns a KeyStroke object from the resource bundle of RBClass for the given key.
   *
   *@param classKey the first part of the key (assumed to be the name of the RBClass)
   *@param subKey the last part of the key (assumed to be the rest of the key name)
   *
   *@return the requested information in a KeyStroke or null if one cannot be created from the given resource key.
   *
   ***********************************************************************************************************************************
   */
  public static KeyStroke getKeyStrokeResource(String classKey, String subKey)
  {
    KeyStroke ret = null;
    
    try
    {
      String keys = getStringResource(classKey, subKey);
      
      // The resource is a comma list: the first token is a KeyEvent field name, and the rest are
      // ActionEvent modifier field names, e.g. "VK_S, CTRL_MASK".
      StringTokenizer st = new StringTokenizer(keys,",",false);
      String keyName = null; //must be the first element in ret
      String mod; //modifiers such as alt, shift & ctrl
      int mods = 0; //accumulated bitmask of modifiers
      
      if (st.hasMoreTokens())
      {
		keyName = st.nextToken().trim();
      }
      while (st.hasMoreTokens())
      {
		mod = st.nextToken().trim();
		// Each modifier is looked up by reflection and OR'ed into the mask. An unknown name
		// throws, and the whole result becomes null.
		mods = mods | Class.forName("java.awt.event.ActionEvent").getField(mod).getInt(null);
      }
      // keyName is still null when the list is empty, so the lookup throws and the method returns
      // null.
      ret = KeyStroke.getKeyStroke(Class.forName("java.awt.event.KeyEvent").getField(keyName).getInt(null), mods);
    }
    catch (Exception e)
    {
      ret = null;
    }
    return ret;
  }
  
  
  /***********************************************************************************************************************************
   *This static method returns an int value for the mnemonic key stored in the RB file
   * for the given key.
   *
   *@param classKey the first part of the key (assumed to be the name of the RBClass)
   *@param subKey the last part of the key (assumed to be the rest of the key name)
   *
   *@return the integer value associated with the mnemonic key in the RB file.
   *
   ***********************************************************************************************************************************
   */
  public static int getMnemonicKeyResource(String classKey, String subKey)
  {
    int ret = 0;
    
    try
    {
      // The resource value must be the exact name of a KeyEvent field, e.g. "VK_F". Any lookup
      // failure yields 0, which means no mnemonic.
      ret = Class.forName("java.awt.event.KeyEvent").getField(getStringResource(classKey, subKey)).getInt(null);
    }
    catch (Exception e)
    {
      ret = 0;
    }
    return ret;
  }
  
  
  /***********************************************************************************************************************************
   *Method to create a menu based on strings in the resource bundle.
   *
   *@param resClass the resource class name
   *@param name the name of the menu item (will be internationalized)
   *@param desc the short description of the menu item (will be internationalized).
   *@param mnemonic the short cut key
   *
   *@return the menu created.
   *
   ***********************************************************************************************************************************
   */
  public static JMenu makeMenu(String resClass, String name, String desc, String mnemonic)
  {
    try
    {
      JMenu menu = new JMenu(getStringResource(resClass, name));
      menu.setMnemonic(getMnemonicKeyResource(resClass, mnemonic));
      menu.getAccessibleContext().setAccessibleDescription(getStringResource(resClass, desc));
      return menu;
    }
    catch(MissingResourceException ex) { throw ex; }
  }
  
  
  /***********************************************************************************************************************************
   *Method to create a menu based on strings directly passed in as the name, description, etc.
   *
   *@param act contains the action to be performed when the menu item is chosen.
   *@param resClass the resource class name
   *@param name the name of the menu item
   *@param desc the short description of the menu item
   *@param mnemonic the short cut key
   *@param accel the name of the accelerator
   *@return the menu created
   *
   ***********************************************************************************************************************************
   */
  public static JMenuItem makeMenuItemFromStrings(Action act, String resClass, String name, String desc, String mnemonic, String accel)
  {
    try
    {
      JMenuItem menuItem = null;
      if(act != null)
      {
	// The name and description are used as given here. Only the mnemonic and the accelerator are
	// looked up in the bundle.
	act.putValue(Action.NAME, name);
	act.putValue(Action.SHORT_DESCRIPTION, desc);
	act.putValue(Action.MNEMONIC_KEY, new Integer(getMnemonicKeyResource(resClass, mnemonic)));
	menuItem = new JMenuItem(act);
      }
      else
      {
	// Without an action the item still gets a placeholder label, so the menu can be built.
	menuItem = new JMenuItem("<no action>");
      }
      
      // An empty or null accelerator key skips the lookup. An unresolvable accelerator sets a null
      // KeyStroke.
      if (accel != null && accel.length() > 0)
      {
	menuItem.setAccelerator(getKeyStrokeResource(resClass, accel));
      }
      
      return menuItem;
    }
    catch(MissingResourceException ex) { throw ex; }
  }
  
  
  /***********************************************************************************************************************************
   *Method to create a menu based on strings in the resource bundle.
   *@param act contains the action to be performed when the menu item is chosen.
   *@param resClass the resource class name
   *@param name the name of the menu item (will be internationalized)
   *@param desc the short description of the menu item (will be internationalized)
   *@param mnemonic the short cut key
   *@param accel the name of the accelerator
   *@return the menu created
   *
   ***********************************************************************************************************************************
   */
  public static JMenuItem makeMenuItem(Action act, String resClass, String name, String desc, String mnemonic, String accel)
  {
    try
    {
      // The bundle texts are resolved first and then passed on as literal strings.
      String nameText = getStringResource(resClass, name);
      String descText = getStringResource(resClass, desc);
      return makeMenuItemFromStrings(act, resClass, nameText, descText, mnemonic, accel);
    }
    catch (MissingResourceException ex) { throw ex; }
  }
  
  
  /***********************************************************************************************************************************
   *This static method sets several properties of the Action passed in by finding the string resources associated with it.  The
   * properties set by this method are:
   *<ul>
   *<li>NAME
   *<li>SHORT_DESCRIPTION
   *<li>LONG_DESCRIPTION
   *<li>MNEMONIC_KEY
   *<li>ACCELERATOR_KEY
   *<li>SMALL_ICON
   *</ul>
   *NOTE:
   * the resourceKey is the basic string used to find all the values for the strings & icons.  For example, if the Resource prefix is
   * "AbcdAction" and the resourceKey passed in is ".Action1", the following Resource keys would be looked up:
   *<ul>
   *<li>NAME                <br> => "AbcdAction.mnu.Action1.txt"
   *<li>SHORT_DESCRIPTION   <br> => "AbcdAction.mnudesc.Action1.txt"
   *<li>LONG_DESCRIPTION    <br> => "AbcdAction.mnulongdesc.Action1.txt"
   *<li>MNEMONIC_KEY        <br> => "AbcdAction.mnunem.Action1.txt"
   *<li>ACCELERATOR_KEY     <br> => "AbcdAction.mnuacc.Action1.txt"
   *<li>SMALL_ICON          <br> => "AbcdAction.mnuimage.Action1.txt"
   *</ul>
   *
   *@param act       The action whose properties are to be set.
   *@param resClass  The resource class to use when finding the strings.  This is where the key+subkey strings are found.
   *@param baseResourceKey    The basic string used to find the values for the strings & icons.  For example, ".Action1".
   *
   *@exception  MissingResourceException thrown by getStringResource if the key does not exist in the resource bundle
   *
   ***********************************************************************************************************************************
   */
  public static void setActionPropertiesFromResource(Action act, String resClass, String baseResourceKey)
    throws MissingResourceException
  {
    // Keys have the form resClass + ".mnu" + kind + baseResourceKey + ".txt". The kind is empty
    // for NAME, "desc", "longdesc" and so on, e.g. "AbcdAction.mnudesc.Action1.txt".
    String keyPrefix = resClass + ".mnu";
    String keySuffix = baseResourceKey + ".txt";
    String resText = "";
    
    // Done in order of the Action's API
    try { resText = getStringResource(keyPrefix + keySuffix); } catch(MissingResourceException ex) { throw ex; } catch(Exception ex) { resText = baseResourceKey; }
    // A missing NAME key is rethrown, so it is the only mandatory entry. Any other error falls
    // back to the bare baseResourceKey.
    act.putValue(Action.NAME, resText); 
    
    // Each description falls back to the value set just before it: short to NAME, long to short.
    // This order must be kept.
    try { resText = getStringResource(keyPrefix + "desc" + keySuffix); } catch(Exception ex) { resText = (String)act.getValue(Action.NAME); }
    act.putValue(Action.SHORT_DESCRIPTION, resText);
    
    try { resText = getStringResource(keyPrefix + "longdesc" + keySuffix); } catch(Exception ex) { resText = (String)act.getValue(Action.SHORT_DESCRIPTION); }
    act.putValue(Action.LONG_DESCRIPTION, resText);
    
    try
    {
      resText = getStringResource(keyPrefix + "image" + keySuffix);
      // The icon is set only if the image resource exists and loads. Every error here is
      // swallowed.
      ImageIcon icon = createImage(resText);
      if(icon != null) { act.putValue(Action.SMALL_ICON, icon); }
    }
    catch(Exception ex) { ; }
      
    try { resText = getStringResource(keyPrefix + "actioncommand" + keySuffix); } catch(Exception ex) { resText = baseResourceKey; }
    act.putValue(Action.ACTION_COMMAND_KEY, resText);
     
    // The mnemonic and accelerator keys are built as classKey plus subKey. A lookup that fails
    // gives mnemonic 0 and a null keystroke.
    Integer mnemonic = new Integer(getMnemonicKeyResource(resClass, ".mnunem" + keySuffix));
    if(mnemonic != null) { act.putValue(Action.MNEMONIC_KEY, mnemonic); }
    
    KeyStroke keyStroke = getKeyStrokeResource(resClass, ".mnuacc" + keySuffix);
    if(keyStroke != null) { act.putValue(Action.ACCELERATOR_KEY, keyStroke);  }
  }
  
  
  /***********************************************************************************************************************************
   *This methods creates an ImageIcon from an image file.
   *
   *@param aFilePath the path to the icon to use for a menu item or an action.  The file pointed to by this string should exist!
   *
   *@return an Image Icon created from the image file.
   *
   ***********************************************************************************************************************************
   */
  public static ImageIcon createImage(String aFilePath)
  {
    ImageIcon image = null;
    try
    {
      // The path is resolved on the classpath through the class loader, so it is relative to the
      // classpath root, with no leading slash.
      URL url = RB.class.getClassLoader().getResource(aFilePath);
      image = new ImageIcon(url);
    }
    catch(Exception ioe) { System.out.println("RB.createImage() Error: " + ioe); }
    return image;
  }
} // class RB
