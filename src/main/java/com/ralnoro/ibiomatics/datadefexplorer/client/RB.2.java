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
 * Static facade over a single RB instance; every static getter delegates to that instance, so
 * callers never construct RB themselves.
 */
public final class RB extends RBBase {
  /**
   * The single instance of this resource bundle access object.
   */
  private static RB rb = new RB();

  /**
   * Class to use to load resources
   */
  static Class resourceClass;

  /**
   * Gets a string for the given key from this resource bundle.
   *
   * @param classKey -
   *            prefix in the Resource Bundle for the given class
   * @param subKey -
   *            key of finding in the Resource Bundle for the given class
   * @see #getStringResource(String)
   */
  public static String getStringResource(String classKey, String subKey) {
    // The full key is the plain concatenation of classKey and subKey, so any separator such as a
    // leading dot must already be part of subKey.
    return rb._getStringResource(classKey + subKey);
  }

  /**
   * Gets a string for the given key from this resource bundle.
   *
   * @param classKey -
   *            prefix in the Resource Bundle for the given class
   * @param subKey -
   *            key of finding in the Resource Bundle for the given class
   * @param locale -
   *            The locale in which to find the resource
   * @see #getStringResource(String, Locale)
   */
  public static String getStringResource(String classKey, String subKey,
      Locale locale) {
    return rb._getStringResource(classKey + subKey, locale);
  }

  /**
   * Gets a string for the given key from this resource bundle.
   *
   * @param key -
   *            key of finding in the Resource Bundle
   * @see java.util.ResourceBundle#getString(String)
   * @throws java.util.MissingResourceException
   *             - if no object for the given key can be found
   * @throws ClassCastException
   *             - if the object found for the given key is not a string
   */
  public static String getStringResource(String key) {
    return rb._getStringResource(key);
  }

  /**
   * Gets a string for the given key from this resource bundle.
   *
   * @param key -
   *            key of finding in the Resource Bundle
   * @param locale -
   *            The locale in which to find the resource
   * @see java.util.ResourceBundle#getString(String)
   * @throws java.util.MissingResourceException
   *             - if no object for the given key can be found
   * @throws ClassCastException
   *             - if the object found for the given key is not a string
   */
  public static String getStringResource(String key, Locale locale) {
    return rb._getStringResource(key, locale);
  }

  /**
   * Returns the resource bundle for this object.
   *
   * @see java.util.ResourceBundle
   */
  public static ResourceBundle getResources() {
    return rb._getResources();
  }

  /**
   * Returns the KeyStroke for the given resource class and key from the Resource Bundle.
   * The resource holds a KeyEvent field name followed by comma separated ActionEvent modifier names.
   *
   * @param classKey -
   *            key of class definition in the Resource Bundle
   * @param subKey -
   *            the specific name/key
   * @return the KeyStroke, or null if it cannot be found or parsed
   */
  public static KeyStroke getKeyStrokeResource(String classKey, String subKey) {

    // Both start at zero so that a resource with no modifier tokens yields a key stroke with no
    // modifiers.
    int keyCode = 0;
    int keyModifier = 0;
    try {

      String keyStrokeString = getStringResource(classKey, subKey);

      // Format is "KEYCODE[,MODIFIER...]", for example "VK_V,CTRL_MASK"; the first token is the
      // KeyEvent field name and the rest are ActionEvent field names.
      StringTokenizer st = new StringTokenizer(keyStrokeString, ",", false);

      // process each token
      String keyCodeString = null;
      if (st.hasMoreTokens()) {
        // get the keycode itself.
        keyCodeString = st.nextToken().trim();
      }

      // process the modifier strings.
      while (st.hasMoreTokens()) {
        String mod = st.nextToken().trim();
        // Each modifier name is resolved reflectively as a static int field of ActionEvent and
        // OR-ed in, so "CTRL_MASK,SHIFT_MASK" combines both bits; an unknown name throws and the
        // whole method returns null.
        int modInt = Class.forName("java.awt.event.ActionEvent").getField(mod).getInt(null);
        keyModifier |= modInt;
      }

      // An empty resource leaves keyCodeString null, which makes getField throw, so that case also
      // returns null instead of a key stroke.
      keyCode = Class.forName("java.awt.event.KeyEvent").getField(keyCodeString).getInt(null);

      return KeyStroke.getKeyStroke(keyCode, keyModifier);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Returns the Mnemonic Key for the given resource class and key from the Resource Bundle.
   *
   * @param classKey -
   *            key of class definition in the Resource Bundle
   * @param subKey -
   *            the specific name/key
   * @return the KeyEvent key code, or 0 if it cannot be found
   */
  public static int getMnemonicKeyResource(String classKey, String subKey) {
    try {
      String keyStrokeString = getStringResource(classKey, subKey);

      // The resource must be exactly one KeyEvent field name such as "VK_P", with no surrounding
      // spaces and no modifiers.
      return Class.forName("java.awt.event.KeyEvent").getField(keyStrokeString).getInt(null);
    } catch (Exception ex) {
      // Zero is returned for any failure, including a missing key.
      return (int) 0;
    }
  }

  /**
   * A convenience method to help create a menu from the Resource Bundle.
   *
   * @param resClass -
   *            resource class to use
   * @param name -
   *            key for the given resource
   * @param desc -
   *            description of the menu
   * @param mnemonic -
   *            mnemonic definition
   *
   * @throws java.util.MissingResourceException
   *             - if no object for the given key can be found
   */
  public static JMenu makeMenu(String resClass, String name, String desc, String mnemonic) {
    try {
      JMenu menu = new JMenu(getStringResource(resClass, name));
      // A missing mnemonic resource does not fail the menu, because getMnemonicKeyResource returns
      // 0 instead of throwing.
      menu.setMnemonic(getMnemonicKeyResource(resClass, mnemonic));
      menu.getAccessibleContext().setAccessibleDescription(getStringResource(resClass, desc));
      return menu;
    }

    catch (MissingResourceException ex) {
      throw ex;
    }
  }

  /**
   * A convenience method to help create a menu item for an Action from the given texts.
   *
   * @param act -
   *            action for the given menu item
   * @param resClass -
   *            resource class to use
   * @param name -
   *            text of the menu item
   * @param desc -
   *            description of the menu item
   * @param mnemonic -
   *            mnemonic definition
   * @param accel -
   *            accelerator key if any.
   * @throws java.util.MissingResourceException
   *             - if no object for the given key can be found
   */
  public static JMenuItem makeMenuItemFromStrings(Action act, String resClass, String name,
      String desc, String mnemonic, String accel) {
    try {
      JMenuItem menuItem = null;

      if (act != null) {
        // Here name and desc are used as literal texts, not resource keys; only mnemonic and accel
        // are looked up through resClass.
        act.putValue(Action.NAME, name);
        act.putValue(Action.SHORT_DESCRIPTION, desc);
        act.putValue(Action.MNEMONIC_KEY, new Integer(getMnemonicKeyResource(resClass, mnemonic)));

        menuItem = new JMenuItem(act);
      } else {
        menuItem = new JMenuItem("<no action>");
      }
      // An accelerator that cannot be resolved is passed on as null.
      if (accel != null && accel.length() > 0)
        menuItem.setAccelerator(getKeyStrokeResource(resClass, accel));
      return menuItem;
    } catch (MissingResourceException ex) {
      throw ex;
    }
  }

  /**
   * A convenience method to help create a menu item from the Resource Bundle for an Action.
   *
   * @param act -
   *            action for the given menu item
   * @param resClass -
   *            resource class to use
   * @param name -
   *            key for the given resource
   * @param desc -
   *            key of the description of the menu item
   * @param mnemonic -
   *            mnemonic definition
   * @param accel -
   *            accelerator key if any.
   * @throws java.util.MissingResourceException
   *             - if no object for the given key can be found
   */
  public static JMenuItem makeMenuItem(Action act, String resClass, String name, String desc,
      String mnemonic, String accel) {

    try {
      String nameText = RB.getStringResource(resClass, name);
      String descText = RB.getStringResource(resClass, desc);

      return makeMenuItemFromStrings(act, resClass, nameText, descText, mnemonic, accel);
    } catch (MissingResourceException ex) {
      throw ex;
    }
  }

  /**
   * Sets properties for the given Action act from the resource bundle.
   * <p>
   * The keys used are <b><i>resClass</i>.mnu<i>keyword</i><i>baseResourceKey</i>.txt</b>, where <i>keyword</i> is one of below:
   * </p>
   * <ul>
   * <li>(none) &nbsp; <code>Action.NAME</code>, required</li>
   * <li>desc &nbsp; <code>Action.SHORT_DESCRIPTION</code>, defaults to the name</li>
   * <li>longdesc &nbsp; <code>Action.LONG_DESCRIPTION</code>, defaults to the short description</li>
   * <li>image &nbsp; <code>Action.SMALL_ICON</code>, class path of the icon image</li>
   * <li>nem &nbsp; <code>Action.MNEMONIC_KEY</code>, a KeyEvent field name</li>
   * <li>acc &nbsp; <code>Action.ACCELERATOR_KEY</code>, a KeyEvent field name and ActionEvent modifier names</li>
   * <li>Example for resClass = "App1" and baseResourceKey = ".menuedit.paste":<code><pre>
   *          App1.mnu.menuedit.paste.txt=Paste
   *          App1.mnunem.menuedit.paste.txt=VK_P
   *          App1.mnuacc.menuedit.paste.txt=VK_V,CTRL_MASK
   *          App1.mnudesc.menuedit.paste.txt=Paste the clipboard at the cursor
   *          App1.mnulongdesc.menuedit.paste.txt=Paste the clipboard or selection at the current cursor position.
   *        </pre></code></li>
   * </ul>
   *
   * @param act -
   *            action for the menu definition
   * @param resClass -
   *            resource class to use
   * @param baseResourceKey -
   *            resource key
   * @throws java.util.MissingResourceException
   *             - if no name for the given key can be found
   */
  public static void setActionPropertiesFromResource(Action act, String resClass,
      String baseResourceKey) throws java.util.MissingResourceException {

    // construct base key
    String keyPrefix = resClass + ".mnu";
    String keySuffix = baseResourceKey + ".txt";

    String resText = "";

    // get NAME
    try {
      // A missing NAME resource is rethrown, so NAME is the only required key; any other failure
      // falls back to baseResourceKey as the name.
      resText = getStringResource(keyPrefix + keySuffix);
    } catch (MissingResourceException ex) {
      throw ex;
    } catch (Exception ex) {
      resText = baseResourceKey;
    }
    act.putValue(Action.NAME, resText);
    // get SHORT_DESCRIPTION
    try {
      // The fallbacks run in order: a missing desc takes the NAME just stored, and a missing
      // longdesc takes the SHORT_DESCRIPTION just stored, so these steps must stay in this
      // sequence.
      resText = getStringResource(keyPrefix + "desc" + keySuffix);
    } catch (Exception ex) {
      resText = (String) act.getValue(Action.NAME);
    }

    act.putValue(Action.SHORT_DESCRIPTION, resText);

    // get LONG_DESCRIPTION
    try {
      resText = getStringResource(keyPrefix + "longdesc" + keySuffix);
    } catch (Exception ex) {
      resText = (String) act.getValue(Action.SHORT_DESCRIPTION);
    }
    act.putValue(Action.LONG_DESCRIPTION, resText);

    // get SMALL_ICON
    try {
      // A missing image key or an icon that fails to load leaves SMALL_ICON unset, and any error
      // is ignored.
      resText = getStringResource(keyPrefix + "image" + keySuffix);
      ImageIcon icon = RB.createImage(resText);
      if (icon != null) {
        act.putValue(Action.SMALL_ICON, icon);
      }
    } catch (Exception ex) {
    }

    // get ACTION_COMMAND_KEY
    try {
      // The value resolved here is only held in resText and is not put on the action.
      resText = getStringResource(keyPrefix + "actioncommand" + keySuffix);
    } catch (Exception ex) {
      resText = baseResourceKey;
    }

    // get MNEMONIC_KEY
    Integer mnemonic = new Integer(getMnemonicKeyResource(resClass, ".mnunem" + keySuffix));
    if (mnemonic != null) {
      act.putValue(Action.MNEMONIC_KEY, mnemonic);
    }

    // get ACCELERATOR_KEY
    KeyStroke keyStroke = getKeyStrokeResource(resClass, ".mnuacc" + keySuffix);
    if (mnemonic != null) {
      act.putValue(Action.ACCELERATOR_KEY, keyStroke);
    }

  }

  /**
   * create an image icon by loading an image from the class path.
   *
   * @param aFilePath -
   *            path to the image as a String
   */
  public static ImageIcon createImage(String aFilePath) {
    ImageIcon image = null;

    try {
      // The class used for resource loading is resolved on first use and cached in resourceClass;
      // paths are resolved by its class loader, so they are class path paths with no leading
      // slash.
      URL url = (resourceClass != null ? resourceClass
          : (resourceClass = classForName("com.ralnoro.ibiomatics.datadefexplorer.client.RB")))
          .getClassLoader().getResource(aFilePath);

      image = new ImageIcon(url);

    } catch (Exception ioe) {
      // Errors are printed and null is returned, so callers must allow for a missing icon.
      System.out.println("RB.createImage() Error: " + ioe);
    }
    return image;
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class is rethrown as an Error, not as a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
