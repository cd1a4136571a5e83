package com.ralnoro.ibiomatics.datadefexplorer.client;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Modal dialog for choosing a file and one of the actions the server offers for that file's type.
 * Callers check didOK() and then read getSelection() and getSelectionAction().
 */
public class FileSelectionDialog extends JDialog {

    private static final String CLASS_NAME =
        FileSelectionDialog.class.getName();

    // This tag is prepended to resource keys for I18N display of text.
    private static final String MAIN_RESOURCE_TAG =
            CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";

    private static final Log log = LogFactory.getLog(CLASS_NAME);

    protected Container contentPane;
    protected JRootPane rootPane;

    // Connection to middle-tier server
    protected MetadataServerClient serverClient = null;
    // Initial selection before this dialog box was shown
    public FileInfo initialSelection = null;
    // Current file that user has selected
    public FileInfo currentSelection = null;
    // Initial action before this dialog box was shown
    public String initialAction = null;
    // Current action that is selected
    public String currentAction = null;
    // Default action for this selection (may or may not be valid)
    public String defaultAction = null;

    /**
     * Reset to false every time the dialog is shown. It is true only after OK.
     */
    protected boolean didOK = false;

    protected FileSelectorTextField mainFileSelector = null;
    protected JList actionListSelector = null;
    protected JPanel actionPane = null;

    private MainFileSelectorChangeListener mainFileChangeListener = null;
    private JButton okButton = null;

    /** List of actions as defined for this file type
     *  Format is:
     *     [n][0] = Action type (used to select from button press)
     *     [n][1] = Action name (text description, for menu or button) 
     *     [n][2] = "Y" or "N" if this is the default action for this
     *              type of file.  No guarantee that it is actually
     *              the default action for this instance of the file,
     *              however, it almost surely will be.
     */ 
    private String[][] rawActions = null;

    /** New file dialog instance
     *
     * @param inOwner Frame that will own this dialog
     * @param inServerClient Server client connection
     * @param initialSelection File selected initially
     * @param initialAction Action selected for that file
     */
    public FileSelectionDialog(Frame inOwner,
                               MetadataServerClient inServerClient,
                               FileInfo initialSelection,
                               String initialAction) {
        // Modal, so setVisible(true) blocks the caller until ok() or cancel() hides the dialog.
        super(inOwner, true);

        this.initialSelection = initialSelection;
        this.initialAction = initialAction;
        currentSelection = initialSelection;
        currentAction = initialAction;
        serverClient = inServerClient;

        didOK = false;

        setTitle(RB.getStringResource(
                    MAIN_RESOURCE_TAG + "DialogTitle.txt"));

        initGUI();
    }

    private void initGUI() {

        JSplitPane splitPane = new JSplitPane();
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    
        // Must run before the change listener is registered below, because the listener object is
        // created here.
        createActions();

        rootPane = getRootPane();

        contentPane = rootPane.getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel selectorPane = new JPanel();
        selectorPane.setLayout(new BorderLayout());
        TitledBorder selectorBorder = BorderFactory.createTitledBorder("Select a File");
        selectorPane.setBorder(selectorBorder);

        JPanel selectorLabelPane = new JPanel();
        selectorPane.add(selectorLabelPane, BorderLayout.WEST);

        // Default font to use is retrieved from the server.
        String displayFont = "MS Sans Serif";
        // Any failure to get the option falls back to the built-in font name instead of stopping
        // dialog construction.
        try{
            displayFont = serverClient.getGenericReportOption("REPORTFONT");
        } catch (Exception ex) {
            displayFont = "MS Sans Serif";
        }

        mainFileSelector = new FileSelectorTextField(serverClient, displayFont);
        // The field starts on the caller's file, which the change listener added below reads.
        mainFileSelector.setCurrentSelection(currentSelection);
	selectorPane.add(mainFileSelector,
			 BorderLayout.CENTER);
        splitPane.add(selectorPane, JSplitPane.TOP);

        actionPane = new JPanel();
        actionPane.setLayout(new BorderLayout());
        JPanel actionLabelPane = new JPanel();
        actionPane.add(actionLabelPane, BorderLayout.WEST);
        
        // Use default model here since we're going to have to reset
        // either the objects or the context when new info is retrieved
        actionListSelector = new JList();

        TitledBorder actionBorder = BorderFactory.createTitledBorder("Select an Action");
        actionPane.setBorder(actionBorder);

        actionListSelector.setBorder(BorderFactory.createLoweredBevelBorder());
        JScrollPane listScrollPane = new JScrollPane(actionListSelector);
        actionPane.add(listScrollPane, BorderLayout.CENTER);
        splitPane.add(actionPane, JSplitPane.BOTTOM);

        contentPane.add(splitPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();

        okButton = new javax.swing.JButton("OK");
        okButton.setMnemonic(KeyEvent.VK_O);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        buttonPanel.add(okButton);

        JButton cancelButton = new javax.swing.JButton("Cancel");
        cancelButton.setMnemonic(KeyEvent.VK_C);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.trace("cancel button pushed");
                cancel();
            }
        });
        buttonPanel.add(cancelButton);

        // Gives OK the same preferred size as Cancel so the two buttons match.
        okButton.setPreferredSize(cancelButton.getPreferredSize());

        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        mainFileSelector.addChangeListener(mainFileChangeListener);
        selectorLabelPane.setPreferredSize(actionLabelPane.getPreferredSize());
        // pack() lays out the components, then a fixed 550x350 replaces that size. Centering and
        // the divider position of 180 pixels both depend on that final size.
        this.pack();
	    this.setSize(550, 350);
        centerWindow();
        splitPane.setDividerLocation(180);
        toFront();
    }

    private void createActions() {
        // Closing the window cancels the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                cancel();
            }
        });

        mainFileChangeListener = new MainFileSelectorChangeListener();
    }

    /**
     * Rebuilds the action list for currentSelection. If no actions can be found, one placeholder
     * line is shown and both the list and OK are disabled, so OK can only be pressed while a real
     * action list is shown. The list rows keep the same order as rawActions, and ok() relies on
     * that to map a selected index back to an action type.
     */
    public void setCurrentFileActions() {
        // Rebuild the action list for the current selection.
        String errorMessage = "<No actions are available.>";

        Vector newData = new Vector();
        boolean isAvailable = false;

        // Check to see if you have a FileInfo object.  Otherwise you
        // get a giant NPE
        if (currentSelection == null) {
            isAvailable = false;
        } else {
            try{
                String fileType = currentSelection.getExtension();
                log.debug("fileType=" + fileType);

                // If the file type returns null, that may mean that it's
                // a directory rather than a file
                if (fileType == null && !currentSelection.isContainer()) {
                    // This could be a no-actions type of situation.
                    isAvailable = false;
                } else {
                    if (null == fileType) {
                        fileType = currentSelection.getItemType();
                    }
                    if(serverClient.isFileTypeSupported(fileType)) {
                        rawActions = serverClient.getFileTypeActions(fileType);
                        String actionText;

                        // Each row must have at least three entries: type, name and the Y/N
                        // default flag.
                        for (int i=0; i < rawActions.length; i++) {
                            if (log.isTraceEnabled()) {
                                for (int j=0; j < rawActions[i].length; j++) {
                                    log.trace("rawActions[" + i + "][" + j + "]="
                                              + rawActions[i][j]);
                                }
                            }

                            actionText = rawActions[i][1];
                            log.trace("actionText=" + actionText);
                            newData.addElement(rawActions[i][1]);
                            
                            // If several rows are marked "Y", the last one wins. When no row is
                            // marked, defaultAction keeps its value from an earlier selection.
                            if (rawActions[i][2].equalsIgnoreCase("Y")) {
                                // This is the new default action
                                defaultAction = rawActions[i][0];
                                log.trace("defaultAction=" + defaultAction);
                            }
                            // This at least gives us the hope that *some*
                            // actions are available.
                            isAvailable = true;
                        }
                    } else {
                        isAvailable = false;
                    }
                }
            } catch (Exception ex) {
                // Any server or data error is treated the same as having no actions.
                log.error("Exception", ex);
                ex.printStackTrace();
                isAvailable = false;
            }
        }

        // Set the choices.  If no actions are available
        // at all, then that errorMessage string will be
        // displayed in the action list window.
        if (isAvailable && newData.size() >=1) {
            // Actions exist
            actionListSelector.setListData(newData);

            // Now decide which one to select as the "current"
            // action.
            int max = -1;
            if (rawActions != null) {
                max = rawActions.length;
            }
            if (max >= 1) {
                int selIndex = -1;
                // Selection order: the current action if this type offers it, then the default
                // action, then the first row.
                if (currentAction != null) {
                    // See if current action is in this set
                    for (int i=0; i < max; i++) {
                        if (currentAction.equals(rawActions[i][0])) {
                            selIndex = i;
                            break;
                        }
                    }
                }
                if (selIndex < 0) {
                    if (defaultAction != null) {
                        // Search for default type.
                        for (int i=0; i < max; i++) {
                            if (defaultAction.equals(rawActions[i][0])) {
                                selIndex = i;
                                break;
                            }
                        }
                    }
                }
                if (selIndex < 0) {
                    selIndex = 0;  // Default to just picking the first one.
                }
                if (selIndex >= 0 && selIndex < max) {
                    actionListSelector.setSelectedIndex(selIndex);
                }
            }
            actionListSelector.setEnabled(true);
            okButton.setEnabled(true);
        } else {
            // No actions, set the list to the default error message.
            newData = new Vector();
            newData.addElement(errorMessage);
            actionListSelector.setListData(newData);
            actionListSelector.setEnabled(false);
            okButton.setEnabled(false);
        }
    }

    /** Sets the current selection.
     */
    public void setCurrentSelection(FileInfo newSel) {
        // The text field shows the new selection, and its change listener rebuilds the action list.
        log.debug("currentSelection=" + currentSelection);
        log.debug("newSel=" + newSel);
        currentSelection = newSel;
        mainFileSelector.setCurrentSelection(newSel);
    }

    // ACTIONS
    /** OK action button call.
     */
    private void ok() {
        // Read the selection from the text field.
        currentSelection = mainFileSelector.getCurrentSelection();

        // The action stays empty when nothing valid is selected in the list.
        currentAction = "";

        // Get the action, if any, for this.
        int index = actionListSelector.getSelectedIndex();
        log.debug("index=" + index + " rawActions=" + rawActions);
        if (rawActions != null && index >= 0 && index < rawActions.length) {
            currentAction = rawActions[index][0];
        }

        // OK makes the chosen file and action the new baseline, so a later cancel reverts to them
        // rather than to the constructor's values.
        initialSelection = currentSelection;
        initialAction = currentAction;
        didOK = true;
        setVisible(false);
        log.debug("OK: action=" + currentAction);
    }

    /** Cancel action button call.
     */
    private void cancel() {
        // Cancel discards changes by restoring the values from before the dialog was shown or last
        // confirmed.
        currentSelection = initialSelection;
        currentAction = initialAction;
        didOK = false;
        setVisible(false);
        log.debug("CANCEL");
    }  

    public boolean didOK() {
        return didOK;
    }

    public void setVisible(boolean isVisible) {
        if (isVisible) {
            // Each show clears didOK and recenters the dialog, so a reused instance reports OK
            // only for the current round.
            didOK = false;
            centerWindow();
            super.setVisible(true);
            this.toFront();
        } else {
            super.setVisible(false);
        }
    }

    // Return the selected file.
    public FileInfo getSelection() {
        return currentSelection;
    }

    // Return the action that is chosen.
    public String getSelectionAction() {
        return currentAction;
    }

    // This centers the window on the screen.
    private void centerWindow() {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int w = this.getSize().width;
        int h = this.getSize().height;
        int x = (dim.width-w)/2;
        int y = (dim.height-h)/2;
        this.setLocation(x, y);
    }

    private class ActionOK extends AbstractAction {
        public ActionOK() {
            RB.setActionPropertiesFromResource(this, "FileSelectionDialog",
                        "ActionOK");
        }

        public void actionPerformed(ActionEvent e) {
            log.trace(">>>>");
            log.trace("<<<<");
        }
    }

    private class ActionCancel extends AbstractAction {
        public ActionCancel() {
            RB.setActionPropertiesFromResource(this, "FileSelectionDialog", 
                        "ActionCancel");
        }

        public void actionPerformed(ActionEvent e) {
            log.trace(">>>>");

            cancel();

            log.trace("<<<<");
        }
    }

    private class MainFileSelectorChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent event) {
            // Every change in the text field replaces the selection and rebuilds the list of
            // available actions.
            currentSelection = mainFileSelector.getCurrentSelection();
            setCurrentFileActions();
        }
    }
}
