package com.ralnoro.ibiomatics.datadefexplorer.client;

import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** FileSelectorTextField handles the selection of a file and the presentation of information about the currently selected file.
  *
  * <p>The Selector API class that this class interacts with is SelectorItemChooser.
  *
  * NOTE: This is a fairly stand alone class.  Basically, it just requires the SelectorItemChooser and serverClient connection.
  */
public class FileSelectorTextField extends JPanel implements ChangeListener {
  /**
   * The logger and resource tag are keyed on FileSelectionDialog's name, not this class, so log
   * output from this panel appears under that category.
   */
  private static final String CLASS_NAME = FileSelectionDialog.class.getName();
  private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.')+1) + ".";
  static final Log log = LogFactory.getLog(CLASS_NAME);

  protected ActionSelectFile actionSelectFile = null;
  protected EventListenerList changeListeners = new EventListenerList();
  protected ChangeEvent changeEvent = null;

  protected boolean isEditable = true;

  protected JEditorPane text = null;

  protected JButton selectButton = null;
  private String defaultText = null;

  protected FileInfo currentSelection = null;

  public SelectorController selectorController = null;
  public SelectorItemChooser selectorChooser = null;

  protected String displayFont = "MS Sans Serif";
  String actionList = null;

  private MetadataServerClient serverClient = null;

  ///////////////////////////////////////////////////////////////////////////////
  /// Constructors
  ///////////////////////////////////////////////////////////////////////////////
  /**
    * Constructs a file selector that uses the given server client and display font.
    */
  public FileSelectorTextField(MetadataServerClient serverClient, String displayFont) {
    this.serverClient = serverClient;

    if (displayFont != null && !"".equals(displayFont)) {
      this.displayFont = displayFont;
    }

    // create the actions
    createActions();

    setLayout(new BorderLayout());

    // The constructor's first setDisplayText call replaces this text, so it shows only until then.
    defaultText = RB.getStringResource("FileSelectorTextField.defaultText.txt");

    text = new JEditorPane();
    text.setContentType("text/html");
    text.setEditable(false);

    if (defaultText != null) text.setText(defaultText);

    Border border = BorderFactory.createLoweredBevelBorder();
    text.setBorder(border);

    selectButton = new JButton(actionSelectFile);

    JPanel selectButtonPanel = new JPanel();
    selectButtonPanel.add(selectButton);

    // This needs selectButton to exist already, because setIsEditable enables or disables it.
    setIsEditable(true);

    // scroller takes care of text that exceeds size of component
    JScrollPane textScroller = new JScrollPane(text);
    add(textScroller, BorderLayout.CENTER);

    add(selectButtonPanel, BorderLayout.EAST);

    // There is no selection yet, so this shows the prompt. It also fires a state change to
    // listeners added so far, including this panel itself.
    setDisplayText();
  }

  ///////////////////////////////////////////////////////////////////////////////
  /// Class Methods
  ///////////////////////////////////////////////////////////////////////////////
  /** Sets the displayed text to the content of the current selection.
    */
  public void setDisplayText()
  {
    String headerText = "<HTML><BODY>";
    String font = "<FONT SIZE=\"3\" FACE=\"" + displayFont + "\">";
    String fontEnd = "</FONT>";
    String footerText = "</BODY></HTML>";

    String typeText = "<i>Unknown</i>";
    String systemText = "<i>Unknown</i>";
    String pathText = "<i>Unknown</i>";
    String nameText = "<i>Unknown</i>";

    String newText = null;

    if (currentSelection == null) {
      newText = font + "<i>Press the Select... button to select a file.</i>" + fontEnd;
    }
    else {
      String text = null;

      text = currentSelection.getSystem();
      if (text != null) systemText = text;

      text = currentSelection.getParent();
      if (text != null) pathText = text;

      text = currentSelection.getName();
      if (text != null) nameText = text;

      text = currentSelection.getExtension();
      // With no extension, the entry is treated as a container or folder. The name is appended to
      // the path, so the Path row shows the full location, for example "/data" + "/" + "study1"
      // gives "/data/study1".
      if (text == null) {
        pathText = pathText + "/" + nameText;
        if (currentSelection.isContainer()) {
          typeText = "<i>[Container]</i>";
        }
        else {
          typeText = "<i>[Folder]</i>";
        }
      }
      else {
        typeText = text;
      }

      newText = "<table>";
      newText += "<tr><td valign=top nowrap>" + font + "<B>System:<B>" + fontEnd + "</td><td>" + font + systemText + fontEnd + "</td></tr>";
      newText += "<tr><td valign=top nowrap>" + font + "<B>Path:<B>" + fontEnd + "</td><td>" + font + pathText + fontEnd + "</td></tr>";
      newText += "<tr><td valign=top nowrap>" + font + "<B>File:<B>" + fontEnd + "</td><td>" + font + nameText + fontEnd + "</td></tr>";
      newText += "<tr><td valign=top nowrap>" + font + "<B>Type:<B>" + fontEnd + "</td><td>" + font + typeText + fontEnd + "</td></tr>";
      newText += "</table>";
    }

    // Both branches produce only a fragment. The HTML header and footer are added once here so the
    // editor pane renders it as HTML.
    newText = headerText + newText + footerText;

    text.setText(newText);

    // Every redisplay notifies listeners, including setCurrentSelection(null) and the
    // constructor's first call.
    fireStateChanged();

    log.debug("newText=" + newText);
  }

  /** Returns whether this control is editable.
    */
  public boolean isEditable()
  {
    return isEditable;
  }


  /** Mark this control as being editable or not, as appropriate.
    * @param isEdit true if the select button should be enabled
    */
  public void setIsEditable(boolean isEdit)
  {
    if (isEdit) {
      isEditable = true;
    } else {
      isEditable = false;
    }
    selectButton.setEnabled(isEditable);
  }

  /** Returns the currently selected file.
    */
  public FileInfo getCurrentSelection()
  {
    return currentSelection;
  }

  /** Sets the currently selected file and updates the display text accordingly.
    * @param currentSelection the new current selection
    */
  public void setCurrentSelection(FileInfo currentSelection)
  {
    this.currentSelection = currentSelection;
    setDisplayText();
  }

  /** Handles changes in my internal state.
    * @param inEvent the change event
    */
  public void stateChanged(ChangeEvent inEvent)
  {
    log.trace("inEvent=" + inEvent);
  }

  /** Adds a stateChanged listener
    * @param l the changeListener to add to the listeners list
    */
  public void addChangeListener(ChangeListener l)
  {
    changeListeners.add( ChangeListener.class, l );
    // The new listener gets an event right away, so it can read the current state without waiting
    // for a change.
    l.stateChanged(new ChangeEvent(this));
  }

  /** Removes a changeListener
    * @param l the stateChange listener to remove
    */
  public void removeChangeListener(ChangeListener l)
  {
    changeListeners.remove( ChangeListener.class, l );
  }

  /** Notifies each changeListener that my data has changed.
    */
  private void fireStateChanged()
  {
    Object[] listeners = changeListeners.getListenerList();

    // EventListenerList stores flat pairs of class and listener, so the loop steps by two. Going
    // backwards notifies the most recently added listener first.
    for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
      if ( listeners[i] == ChangeListener.class ) {
        if ( changeEvent == null ) {
          changeEvent = new ChangeEvent( this );
        }

        ChangeListener changeListener = ( ChangeListener ) listeners[i + 1];
        // Each listener receives a fresh event. The cached changeEvent is created but never passed
        // on.
        changeListener.stateChanged(new ChangeEvent(this));
      }
    }
  }

  /** Initializes the selector controller and item chooser, using the user's starting system and directory options.
    */
  public void initSelectorControllerAndChooser()
      throws Exception
  {
    DDEAppLoader.setWaitCursor(text);
    try {
      this.selectorController = serverClient.getSelectorController();

      Hashtable props = new Hashtable();
      String[][] optionList = serverClient.getUserOptions("DEFAULT", "CLIENT/FILESELECTOR");
      // A null option list is treated as empty, so the chooser gets an empty property table. Each
      // option row is read as a name and value pair, with names matched ignoring case.
      for (int i=0; i < (optionList == null ? 0 : optionList.length); i++) {
        if ("STARTING_SYSTEM".equalsIgnoreCase(optionList[i][0])) {
          props.put("startingSystem", optionList[i][1]);
        }
        else if ("STARTING_DIRECTORY".equalsIgnoreCase(optionList[i][0])) {
          props.put("startingDir", optionList[i][1]);
        }
      }
      this.selectorChooser = serverClient.getSelectorItemChooser(selectorController, props);
    }
    catch (Exception ex) {
      log.error("Could not properly initialize FileSelectionDialog", ex);
      throw ex;
    }
    finally {
      DDEAppLoader.setDefaultCursor(text);
    }
  }

  /** createActions to encapsulate some of my behavior.
    */
  private void createActions()
  {
    // wire myself up to myself
    addChangeListener(this);

    // create this action.
    actionSelectFile = new ActionSelectFile();

  }

  private class ActionSelectFile extends AbstractAction {

    public ActionSelectFile() {
    	RB.setActionPropertiesFromResource(this, "FileSelectorTextField", "ActionSelectFile");
    }

    /**
     * The chooser is initialised once and shown again on each press, so after a cancel it still
     * holds the choice shown here. Any exception clears the current selection.
     */
    public void actionPerformed(ActionEvent e) {
      log.trace(">>>>");

      try  {
        if (selectorChooser == null) {
          initSelectorControllerAndChooser();
        }

        Hashtable selectedFiles = selectorChooser.showDialog(FileSelectorTextField.this);

        // A cancel returns early and leaves the previous selection and display unchanged.
        if (selectorChooser.isCanceled()) {
          log.trace("<<<< cancelled.");
          return;
        }
        else if (selectedFiles == null || selectedFiles.size() <= 0) {
          setCurrentSelection(null);

          JOptionPane.showMessageDialog(null,
                "No files were selected.",
                "Information",
                JOptionPane.INFORMATION_MESSAGE);
        }
        else {
          // Every entry is applied in turn, so with several files the last one enumerated wins.
          // Hashtable order is not defined, so which file that is may vary. Each step also
          // refreshes the display and fires listeners.
          for (Enumeration keys = selectedFiles.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            setCurrentSelection((FileInfo) selectedFiles.get(key));
            log.debug("file[" + key + "] = " + currentSelection);
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();

        JOptionPane.showMessageDialog(null,
              "An error occurred while selecting a file: " + ex.getMessage(),
              "File Selector Error",
              JOptionPane.ERROR_MESSAGE);

        setCurrentSelection(null);
        ex.printStackTrace();
      }

      log.trace("<<<<");
    }
  }

}
