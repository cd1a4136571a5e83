package com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer;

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
 * Allows access to internationalized text and images stored in resource files.
 */

public final class RB extends RBBase
{
  //Shared lookup instance
  private static RB rb = new RB();

  public RB() {
  }

  // The following methods make using this class easy
  public static String getStringResource(String classKey, String key) {
    return rb._getStringResource(classKey+key);
  }

  public static String getStringResource(String classKey, String key,
                                         Locale locale)
  {
    return rb._getStringResource(classKey+key, locale);
  }

  public static String getStringResource(String key) {
    return rb._getStringResource(key);
  }

  public static String getStringResource(String key, Locale locale) {
    return rb._getStringResource(key, locale);
  }

  public static ResourceBundle getResources() {
    return rb._getResources();
  }

  //Access an accelator key described in the string S,
  // with the same format as Action resources:
  // key.mnuacc.something=virtual key code, modifiers
  //ex: Form1.mnuacc.SwitchView=VK_N, META_MASK
  public static KeyStroke getKeyStrokeResource(String resClass, String resName)
  {
    // Every failure, a missing resource included, is swallowed here, so callers get null and never
    // an exception.
    KeyStroke k = null;
    try {
      String s = getStringResource(resClass,resName);
      // Tokens are split on commas only, so "VK_N, META_MASK" gives "VK_N" and " META_MASK"; each
      // token is trimmed before it is used as a field name.
      StringTokenizer st = new StringTokenizer(s,",",false);
      String virtKeyCode = null;  //first name, remainder are modifiers
      int modifiers = 0;
      if (st.hasMoreTokens())
        virtKeyCode = st.nextToken().trim();
      while (st.hasMoreTokens()) {
        String mod = st.nextToken().trim();
        // Each modifier is read by reflection as a static int field of ActionEvent and OR-ed in,
        // so "VK_S, CTRL_MASK, SHIFT_MASK" gives CTRL_MASK | SHIFT_MASK. A misspelled name throws
        // and the whole keystroke becomes null.
        int v = Class.forName("java.awt.event.ActionEvent").getField(mod).
          getInt(null);
        modifiers = modifiers | v;
      }
      // When the resource is empty, virtKeyCode stays null and getField throws, so this method
      // returns null rather than a keystroke with no key.
      int vk = Class.forName("java.awt.event.KeyEvent").
        getField(virtKeyCode).getInt(null);
      k = KeyStroke.getKeyStroke(vk, modifiers);
    } catch (Exception ex) {
    }
    return k;
  }

  //Access a mnemonic key described by string S,
  // with the same format as Action resources:
  //  key.mnunem.something=character

  //Use: resClass = something (in above example)
  //     resName  = character (in above example)
  public static int getMnemonicKeyResource(String resClass, String resName)
  {
    // Zero is returned when the resource or the KeyEvent field is missing, and setMnemonic treats
    // zero as no mnemonic.
    int rv = 0;
    try {
      String name = getStringResource(resClass,resName);
      // The resource value must be an exact KeyEvent field name such as "VK_F"; a bare character
      // like "F" does not resolve and gives zero.
      rv = Class.forName("java.awt.event.KeyEvent").getField(name).getInt(null);
    } catch (Exception ex) {
    }
    return rv;
  }

  /** Creates a menu whose properties come from resources.
   * @param resClass  a resource class like "MainForm"
   * @param menuKey  A key to identify the menu label, like "mnuFile"
   * @param menuDesc  A key to lookup a menu description (for ScreenReader)
   * @param menuMnemonicKey  A mnemonic key like "mnuFilenem"
   * @return A new JMenu with properties set from resources (if found there)
   */
  public static JMenu makeMenu(String resClass,
                               String menuKey,
                               String menuDesc,
                               String menuMnemonicKey)
  {
    JMenu m = null;
    try {
      m = new JMenu(getStringResource(resClass, menuKey));
      // A missing mnemonic never throws here because getMnemonicKeyResource swallows it; only the
      // label and description lookups can raise MissingResourceException.
      m.setMnemonic(getMnemonicKeyResource(resClass,menuMnemonicKey));
      m.getAccessibleContext().setAccessibleDescription(getStringResource(resClass,menuDesc));
    } catch (java.util.MissingResourceException ex) {
      throw ex;
    }
    return m;
  }

  /** Creates a menu item whose properties come from an action and from
   * strings  the caller passes in (not from resources).
   * Add other properties to the menu item after creation with setFoo().
   * @param act  an Action to invoke.  null OK;
   * @param resClass  a resource class like "MainForm"
   * @param menuKey  The menu label text
   * @param menuDesc  The menu description text (for ScreenReader)
   * @param menuMnemonicKey  A mnemonic key like "mnuFilenem"
   * @param strAccelKey  Captial "<i>virtual key code</i>, modifier1, ..." - like "VK_N,META_MASK".
   * @return A new JMenuItem with properties set from resources (if found there)
   */
  public static JMenuItem makeMenuItemFromStrings(Action act,
                                                  String resClass,
                                                  String menuKey,
                                                  String menuDesc,
                                                  String menuMnemonicKey,
                                                  String strAccelKey)
  {
    JMenuItem menuItem = null;
    try {
      if (act != null) {
        //Set the item's properties from the action being invoked
        act.putValue("Name", menuKey);
        act.putValue("ShortDescription",menuDesc);
        // The mnemonic is looked up as a resource even though label and description are plain
        // strings.
        Integer mKeyCode = new Integer(getMnemonicKeyResource(resClass,menuMnemonicKey));
        act.putValue("MnemonicKey",mKeyCode);
        menuItem = new JMenuItem(act);
      }
      else
        menuItem = new JMenuItem("<no action>");


      if (strAccelKey != null && strAccelKey.length()>0) {
        // strAccelKey is a resource key rather than a keystroke string; if it does not resolve,
        // setAccelerator gets null and the item has no accelerator.
        menuItem.setAccelerator(getKeyStrokeResource(resClass,strAccelKey));
      }
    } catch (java.util.MissingResourceException ex) {
      throw ex;
    }
    return menuItem;
  }

  /** Creates a menu item whose properties come from resources.
   * @param act  an Action to invoke.  null OK;
   * @param resClass  a resource class like "MainForm"
   * @param menuKey  A key to identify the menu label, like "mnuFile"
   * @param menuDesc  A key to lookup a menu description (for ScreenReader)
   * @param menuMnemonicKey  A mnemonic key like "mnuFilenem"
   * @param strAccelKey  Capitol "<i>virtual key code</i>, modifier1, ..." - like "VK_N,META_MASK".
   * @return A new JMenuItem with properties set from resources (if found there)
   */
  public static JMenuItem makeMenuItem(Action act,
                                       String resClass,
                                       String menuKey,
                                       String menuDesc,
                                       String menuMnemonicKey,
                                       String strAccelKey)
  {
    JMenuItem menuItem = null;
    try {
      // Both lookups run before the item is built, so a missing label or description key throws
      // before the Action is modified.
      String mi = getStringResource(resClass, menuKey);
      String md = getStringResource(resClass, menuDesc);

      menuItem = makeMenuItemFromStrings(act, resClass,
                                         mi, md,
                                         menuMnemonicKey, strAccelKey);
    } catch (java.util.MissingResourceException ex) {
      throw ex;
    }
    return menuItem;
  }


  /** Sets the accesible properties of an Action from the resource bundle resources.
   *  Optional parameters fall back to defaults; a missing name resource
   *  is rethrown.
   *<P>
   *  Keys are built as className.mnu[parameter]keyName.txt,
   *  where parameter is empty (name), desc, longdesc, image or actioncommand.
   *  Mnemonic and accelerator keys use className.mnunem and className.mnuacc.
   *
   * @param action Action to set accesible properties from resources
   * @param className resource class name
   * @param keyName key name to find resource
   */
  public static void setActionPropertiesFromResource(Action action,
                                                     String className,
                                                     String keyName)
    throws MissingResourceException
  {
    // For className "Form1" and keyName "Save" the name key is "Form1.mnuSave.txt" and the
    // description key is "Form1.mnudescSave.txt".
    String prefix  = className + ".mnu";
    String postfix = keyName + ".txt";

    // --- Name ----------------------------------------------------
    String name = "";
    try {
      name = getStringResource(prefix+postfix);
    } catch (MissingResourceException ex) {
      // A missing name is rethrown to the caller; the keyName default below is used only for other
      // exceptions.
      throw ex;
    } catch (Exception ex) {
      name = keyName;  //default name to be keyName
    }
    action.putValue(Action.NAME,name);

    // --- Description ----------------------------------------------
    String desc = "";
    try {
      String descPrefix = "desc";
      desc = getStringResource( prefix+descPrefix+postfix );
    } catch (Exception ex) {
      //custominze description if not available from Name value
      desc = (String) action.getValue(Action.NAME);
    }
    action.putValue(Action.SHORT_DESCRIPTION,desc);

    // --- Long Description -----------------------------------------
    String longdesc = "";
    try {
      desc = "longdesc";
      longdesc = getStringResource( prefix+desc+postfix );
    } catch (Exception ex) {
      //customize long description if not available from short
      longdesc = (String) action.getValue(Action.SHORT_DESCRIPTION);
    }
    action.putValue(Action.LONG_DESCRIPTION,longdesc);

    // --- Icon -----------------------------------------------------
    try {
      String iconPrefix = "image";
      String iconFile = getStringResource( prefix+iconPrefix+postfix );
      ImageIcon icon = createImage( iconFile );
      if ( icon != null )
        action.putValue(Action.SMALL_ICON,icon);

    } catch (Exception ex) {
    }

    // --- Action Command - the unique key used for invokation ------------
    String acmd = "";
    try {
      acmd = getStringResource( prefix + "actioncommand" + postfix );
    } catch (Exception ex) {
      //customize actionCommand to be keyName if not set explicitly
      acmd = keyName;
    }
    action.putValue(Action.ACTION_COMMAND_KEY, acmd);

    // --- Mnemonic -------------------------------------------------
    String nemPrefix = ".mnunem";
    // The key becomes className + ".mnunem" + keyName + ".txt", for example "Form1" +
    // ".mnunemSave.txt". A new Integer is never null, so MNEMONIC_KEY is always set, to 0 when no
    // resource is found.
    Integer mnem = new Integer(getMnemonicKeyResource(className,nemPrefix+postfix));
    if ( mnem != null )
      action.putValue(Action.MNEMONIC_KEY, mnem);            //VK_F, for example

    // --- Accelerator Key -----------------------------------------
    // Accelerators are optional, and absence does not throw an exception

    String accelPrefix = ".mnuacc";  //the custom prefix for accelerators
    KeyStroke k = getKeyStrokeResource(className, accelPrefix+postfix);
    // ACCELERATOR_KEY is set only when an accelerator resource exists, so an existing one is kept.
    if( k != null )
      action.putValue(Action.ACCELERATOR_KEY, k);             //CTRL-S, for example
   }


  /** Create an ImageIcon from a name.
   *  @param aFilePath file path to the resource, looked up through the class loader
   *  Can be a .gif or jpeg
   *  @return An ImageIcon created from the filename.
   */
  public static ImageIcon createImage( String aFilePath )
  {
    ImageIcon image = null;
    try {
      // The path is resolved through this class's loader, so it is relative to the classpath root
      // and takes no leading slash.
      URL url = com.ralnoro.ibiomatics.datadefexplorer.client.resultsviewer.RB.class.getClassLoader().getResource(aFilePath);
      // A missing resource gives a null URL; the ImageIcon constructor then throws, the error is
      // printed, and null is returned.
      image = new ImageIcon(url);
    } catch (Exception ioe) {
      System.out.println("RB.createImage() Error: "+ioe);
    }
    return image;
  }
}
