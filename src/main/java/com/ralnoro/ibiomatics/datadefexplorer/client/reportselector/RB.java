package com.ralnoro.ibiomatics.datadefexplorer.client.reportselector;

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

/*******************************************************************<P>
 * A wrapper class for obtaining Strings from a Resource Bundle.
 *<P>
 * This class is the static/singleton version of its base class, RBBase.
 *  It assumes there's only one Resource Bundle class to wrap.
 *<P>
 * RB.java provides methods for getting strings
 * out of a resource bundle.  
 */

public final class RB extends RBBase
{
    // Variables
    private static RB         rb;

    /**
     * The single shared instance is created once, when the class loads, so every static method
     * uses the same bundle.
     */
    static
    {
        rb = new RB();
    }

    /**
     * Processes the localized resource bundle file looking for
     *  the specified String, and returns it.
     * @param classKey  Part of the key to look for in the resource bundle.
     *  This is typically used for the class name. 
     * @param subKey  More of the key to look for in the resource bundle.
     *  This is typically used to handle things like menu items and
     *  components within a dialog.
     * <P>
     *** Never just hard-code strings in your dialogs!  They can't be 
     *** localized.  Grab them out of the resource bundle with calls to
     *** this class!
     */
    public static String getStringResource(String classKey, String subKey)
    {
        // Keys are joined with no separator, so "MyAppDialog" and "mnuFile" look up
        // "MyAppDialogmnuFile"; any dot must be part of one of the arguments.
        return rb._getStringResource(classKey + subKey);
    }

    /**
     * Processes the localized resource bundle file looking for
     *  the specified String, and returns it.
     * @param classKey  Part of the key to look for in the resource bundle.
     *  This is typically used for the class name. 
     * @param subKey  More of the key to look for in the resource bundle.
     *  This is typically used to handle things like menu items and
     *  components within a dialog.
     * @param locale Specific locale to obtain the resource for. 
     * <P>
     *** Never just hard-code strings in your dialogs!  They can't be 
     *** localized.  Grab them out of the resource bundle with calls to
     *** this class!
     */
    public static String getStringResource(String classKey, 
                                              String subKey,
                                              Locale locale)
    {
        return rb._getStringResource(classKey + subKey, locale);
    }

    /**
     * Processes the localized resource bundle file looking for
     *  the specified String, and returns it.
     * <P>
     *** Never just hard-code strings in your dialogs!  They can't be 
     *** localized.  Grab them out of the resource bundle with calls to
     *** this class!
     */
    public static String getStringResource(String key)
    {
        return rb._getStringResource(key);
    }

    /**
     * Processes the localized resource bundle file looking for
     *  the specified String, and returns it.
     * @param key  Part of the key to look for in the resource bundle.
     * @param locale Specific locale to obtain the resource for. 
     * <P>
     *** Never just hard-code strings in your dialogs!  They can't be 
     *** localized.  Grab them out of the resource bundle with calls to
     *** this class!
     */
    public static String getStringResource(String key, Locale locale)
    {
        return rb._getStringResource(key, locale);
    }

    /** Convenience routine returning the wrapped resource bundle. */
    public static ResourceBundle getResources()
    {
        return rb._getResources();
    }

    /**
     * Gets a key stroke for the <B>resource identifiers</B> passed in.
     * The function returns a KeyStroke object, or null if the key
     * could not be resolved.
     *<P>
     * The resource value is a comma delimited string. Its first token
     * is the name of a field in the KeyEvent class giving the key,
     * followed by zero or more comma delimited modifier names (e.g.
     * SHIFT_MASK, CTRL_MASK, META_MASK, or ALT_MASK), which map to
     * fields in the ActionEvent class.
     * @param classKey  String prefix used to select unique sections 
     *  of the resource bundle. Usually the class name (e.g, "MyAppDialog"
     *  or "MyAppAboutDlg").
     * @param subKey  String prefix used to select specific items in
     *  sections of the resource bundle. Usually a control name (e.g, "mnuFile"
     *  for a File menu on MyAppDialog)
     * <PRE>
     * For example, "MyAppDialog" and "mnuFileSave" could 
     *   have a value of "VK_S,CTRL_MASK".  This divides into 
     *   two comma delimited tokens, the key "VK_S" and the
     *   modifier "CTRL_MASK".  Field lookups are case sensitive,
     *   so the value strings must match the Java constants exactly.
     * </PRE>
     */
    public static KeyStroke getKeyStrokeResource(String classKey, String subKey)
    {
        try
        {
            String keys = 
                getStringResource(classKey, subKey);

            // The value "VK_S,CTRL_MASK" yields the key token "VK_S" and then one modifier token
            // "CTRL_MASK".
            StringTokenizer st = new StringTokenizer(keys, ",", false);
            String keyName = null;
            int mods = 0;

            if ( st.hasMoreTokens() )
                keyName = st.nextToken().trim();
                        
            while ( st.hasMoreTokens() )
            {
                String mod = st.nextToken().trim();

                // Modifier names are resolved by reflection against ActionEvent constants; an
                // unknown name throws, and the catch below returns null.
                int modVal = 
                    ((Integer)
                     Class.forName("java.awt.event.ActionEvent").
                     getField(mod).get(null)
                     ).intValue();
                // Modifiers are OR-ed together, so "VK_S,CTRL_MASK,SHIFT_MASK" combines both
                // masks.
                mods |= modVal;
            }
                        
            // If the value was empty, keyName is still null; getField then throws and the method
            // returns null.
            return KeyStroke.
                getKeyStroke
                (((Integer)Class.forName("java.awt.event.KeyEvent").
                  getField(keyName).get(null)).intValue(), mods);

        }
        catch(Exception ex)
        {
            // A missing resource or a bad field name is also caught here, so callers see only null
            // and never an exception.
            return null;    // This is OK, since it implies no key.
        }
    }       
	
    /** 
     * Converts a VK_* field name string found in the resource bundle
     *  to it's corresponding integer value in the java.awt.event.KeyEvent 
     *  class.  This can be used, for example, to grab a getMnemonicKey() field
     *  out of a menu item's definition in the resource bundle.
     */
    public static int getMnemonicKeyResource(String classKey, String subKey)
    {
        try
        {
            // The resource value must be the exact KeyEvent field name, for example "VK_F";
            // anything else falls through to 0.
            return ((Integer)Class.forName("java.awt.event.KeyEvent").
                    getField(getStringResource(classKey, subKey)).get(null)
                    ).intValue();
        }
        catch(Exception ex)
        {
            return 0;   // This value implies no mnemonic key.
        }
    }
	
    /** Creates a menu with a re-sourceable name and description,
      *  and a re-sourceable Alt key character.
      * @param resClass  Class name prefix for the resources to look for
      * @param name  The resource id which contains the text name for the menu
      * @param desc  The resource id which contains the text description
      *  for the accessibility text aspect of the menu.
      *  @param mnemonic The resource id which contains the name for
      *   the character to use as the "Alt" key for the menu (e.g, "VK_F"). */
    public static JMenu makeMenu(String resClass, String name,
                                 String desc, String mnemonic)
    {
        try
        {
            JMenu menu = null;
            menu = new JMenu(getStringResource( resClass, name ));
            // A missing mnemonic resource yields 0 rather than an exception, so the menu is still
            // built without one.
            menu.setMnemonic(getMnemonicKeyResource(resClass, mnemonic));
            menu.getAccessibleContext().setAccessibleDescription
                (getStringResource( resClass, desc ));
            return menu;
        }
        catch(MissingResourceException ex)
        {
            // Rethrown as is, so a missing name or description resource reaches the caller.
            throw ex;
        }
    }

    /** Creates a menu item with every thing specified in re-sourceable strings
      *  except the menu item name and description, which are specified
      *  word for word. */
    public static JMenuItem makeMenuItemFromStrings(Action act, 
                                          String resClass, String name, 
                                          String desc, String mnemonic, 
                                          String accel)
    {
        try
        {
            JMenuItem menuItem = null;

            if ( act != null )
            {
                // Name and description are used word for word; only the mnemonic and accelerator
                // are looked up in the bundle.
                act.putValue(act.NAME, name);
                act.putValue(act.SHORT_DESCRIPTION, desc);
                act.putValue(act.MNEMONIC_KEY, 
                             new Integer(getMnemonicKeyResource(resClass, mnemonic))
                             );
                menuItem = new JMenuItem(act);
            }
            else
            {
                // Without an Action the item gets fixed placeholder text, and name, desc and
                // mnemonic are not used.
                menuItem = new JMenuItem("<no action>");
            }

            // An accelerator key that does not resolve gives null, which leaves the item with no
            // accelerator.
            if ( accel != null && accel.length() > 0 )
            {
                menuItem.setAccelerator(getKeyStrokeResource(resClass, accel));
            }

            return menuItem;

        }
        catch(MissingResourceException ex)
        {
            throw ex;
        }
    }

    /** Creates a menu item with every thing specified in re-sourceable strings. */
    public static JMenuItem makeMenuItem(Action act, 
                                          String resClass, String name, 
                                          String desc, String mnemonic, 
                                          String accel)
    {
        try
        {
            // The looked-up text replaces the resource ids before the call, so
            // makeMenuItemFromStrings gets the display strings.
            name = getStringResource( resClass, name );
            desc = getStringResource( resClass, desc );

            return makeMenuItemFromStrings( act, resClass, name, desc, 
                                            mnemonic, accel);
        }
        catch(MissingResourceException ex)
        {
            throw ex;
        }
    }

    /**
    * This function sets all the properties of the supplied action 
    * according to the strings found in the resource bundle.   
    * <P>
    * The following property names are expected in the resource 
    * bundle.  Just substitute your class name for "MyClass" and your
    * menu name for "myMenuName".
    *<PRE>
MyClass.mnumyMenuName.txt=Menu Item Text
MyClass.mnudescmyMenuName.txt=Short Description For A Tooltip
MyClass.mnulongdescmyMenuName.txt=Longer Description For Accessibility Text
MyClass.mnuimagemyMenuName.txt=Class Path Of The Icon Image
MyClass.mnuactioncommandmyMenuName.txt=Action Key
MyClass.mnunemmyMenuName.txt=Mnemonic Character (E.g., VK_F To Pop A File (F) Menu
MyClass.mnuaccmyMenuName.txt=The Accelerator, followed by any modifiers comma delimited
</PRE>
     */
    
    public static void setActionPropertiesFromResource(Action act,
                                                       String resClass,
                                                       String baseResourceKey)
        throws MissingResourceException
    {
        // For "MyClass" and "Open" the main key is "MyClass.mnuOpen.txt" and the description key
        // is "MyClass.mnudescOpen.txt".
        String keyPrefix    = resClass + ".mnu";
        String keySuffix    = baseResourceKey + ".txt";
        String resText      = "";

        try
        {
            resText = getStringResource(keyPrefix + keySuffix);
        }
        catch(MissingResourceException ex)
        {
            // A missing main text resource ends the method here, before any property has been set
            // on the action.
            throw ex;
        }
        catch(Exception ex)
        {
            resText = baseResourceKey;
        }

        act.putValue(act.NAME, resText);

        try
        {
            resText = getStringResource(keyPrefix + "desc" + keySuffix);
        }
        catch(Exception ex)
        {
            // Each fallback reuses the value just set: the short description falls back to the
            // name, and the long description to the short one.
            resText = (String)act.getValue(act.NAME);
        }
        act.putValue(act.SHORT_DESCRIPTION, resText);

        try
        {
            resText = getStringResource(keyPrefix + "longdesc" + keySuffix);
        }
        catch(Exception ex)
        {
            resText = (String)act.getValue(act.SHORT_DESCRIPTION);
        }
        act.putValue(act.LONG_DESCRIPTION, resText);

        try
        {
            resText = getStringResource(keyPrefix + "image" + keySuffix);
            // A missing image key or a failed load leaves SMALL_ICON unchanged, because the
            // exception is swallowed.
            ImageIcon icon = createImage(resText);
            if ( icon != null )
            {
                act.putValue(act.SMALL_ICON, icon);
            }
        }
        catch(Exception ex)
        {
        }

        try
        {
            resText = getStringResource(keyPrefix + "actioncommand" + keySuffix);
        }
        catch(Exception ex)
        {
            resText = baseResourceKey;
        }
        act.putValue(act.ACTION_COMMAND_KEY, resText);

        // This key is built as resClass + ".mnunem" + keySuffix, matching
        // "MyClass.mnunemOpen.txt". The value is never null, so a missing mnemonic sets
        // MNEMONIC_KEY to 0.
        Integer mnemonic = 
            new Integer(getMnemonicKeyResource(resClass,
                                               ".mnunem" + keySuffix)
                            );
        if ( mnemonic != null )
        {
            act.putValue(act.MNEMONIC_KEY, mnemonic);
        }

        // Resolved the same way as the mnemonic; a missing or bad accelerator gives null and sets
        // nothing.
        KeyStroke keyStroke = getKeyStrokeResource(resClass,
                                                   ".mnuacc" + keySuffix);
        if ( keyStroke != null )
        {
            act.putValue(act.ACCELERATOR_KEY, keyStroke);
        }

    }

    /**
     * Creates an ImageIcon with the requested .gif or jpg file.
     *  The path is resolved as a resource of this class's class loader.
     */
    public static ImageIcon createImage(String aFilePath)
    {
        URL url;
        ImageIcon image = null;
        
        try
        {
            // When the resource cannot be found, url is null; the error is printed and null is
            // returned.
            url   = RB.class.getClassLoader().getResource(aFilePath );
            image = new ImageIcon(url);
        }
        catch(Exception ioe)
        {
            System.out.println("RB.createImage() Error: " + ioe);
        }

        return image;
    }
    
    
}  // End of Class Definition
