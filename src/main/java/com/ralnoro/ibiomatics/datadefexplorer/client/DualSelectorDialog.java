/*
 * Lets the user move entries from an available list into a chosen list inside a modal dialog, then
 * hands back the chosen entries. The constructor strips WORK.FORMATS and LIBRARY.FORMATS from both
 * caller lists, then builds the window and shows it. Because the dialog is modal, the constructor
 * returns only after OK, Cancel or the window's close button hides it. The caller then calls
 * getSelections, which reads the target list model, and the caller must dispose the dialog after
 * OK or Cancel, since only the close-button path disposes it.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client;

import com.ralnoro.swing.models.CollectionToListModelAdapter;
import com.ralnoro.swing.visuals.dualselector.DualListSelector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

@SuppressWarnings({"unchecked"})
public class DualSelectorDialog extends JDialog {

	private Frame parent = null;
	private ArrayList list1 = null;
	private ArrayList list2 = null;
	private ArrayList returnList = null;
    private String title = "Select";
    private JPanel buttonPanel = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private DefaultListModel resultListModel = null;
	// Starts true so that closing the window with its close button, which never touches this flag,
	// makes getSelections return null.
	private boolean isCancelled = true;
	private DualListSelector dualSelector = null;
    
    /**
     * Dialog for choosing format search paths
     *  
     * @param parent Frame that owns the dialog
     * @param title Title of dialog
     * @param list1 Available entries
     * @param list2 Entries selected initially
     */
    public DualSelectorDialog (Frame parent, String title, ArrayList list1, ArrayList list2) {
        super(parent, true);
        this.parent = parent;
        this.title = title;
        this.list1 = list1;
        this.list2 = list2;
		this.isCancelled = true;
		
		// Matching ignores case, so "work.formats" is dropped too; removal goes through the
		// iterator on the caller's own list, so the caller sees that list shortened.
		Iterator iter = list1.iterator();
        while (iter.hasNext()) {
		    String next = (String) iter.next();
            if (!("WORK.FORMATS".compareToIgnoreCase(next) == 0 || "LIBRARY.FORMATS".compareToIgnoreCase(next) == 0)) {
	            continue;
            }
        	iter.remove();	        
        }

		//SAS always uses WORK.FORMATS, so there is no point including it in a list
		iter = list2.iterator();
        while (iter.hasNext()) {
		    String next = (String) iter.next();
            if (!("WORK.FORMATS".compareToIgnoreCase(next) == 0 || "LIBRARY.FORMATS".compareToIgnoreCase(next) == 0)) {
	            continue;
            }
        	iter.remove();	        
        }
        
        initGUI();
    }
    
    private void initGUI() {
		
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                closeDialog(event);
            }
        });
        
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        
        dualSelector = new DualListSelector();
        
        Border border = BorderFactory.createEtchedBorder();
        dualSelector.setBorder(border);
        
        dualSelector.setName("dualSelector1");
        dualSelector.setTargetControlsVisible(true);
        //Set the target model
        resultListModel = new DefaultListModel();
        dualSelector.setTargetModel(resultListModel);
                
        CollectionToListModelAdapter collectionModelAdapter = 
            new CollectionToListModelAdapter();

        // The TreeSet sorts the available entries and drops duplicates, so "One", "Two", "Three"
        // show as One, Three, Two.
        TreeSet sourceList = new TreeSet(list1);
        collectionModelAdapter.setModel(sourceList);
        dualSelector.setModel(collectionModelAdapter);
		
        mainPanel.add(dualSelector, BorderLayout.CENTER);
        setContentPane(mainPanel);
        
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        
        JLabel warningNote = new JLabel("Note: WORK.FORMATS and LIBRARY.FORMATS are always allocated by SAS.");
		
        southPanel.add(warningNote, BorderLayout.CENTER);
        
        buttonPanel.setLayout(new FlowLayout());
 
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				// OK only hides the dialog without disposing it, so the target list model stays
				// readable by getSelections.
				isCancelled = false;
                setVisible(false);
            }
        });
 
        buttonPanel.add(okButton);
        
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				returnList = null;
				isCancelled = true;
                setVisible(false);
            }
        });
 
        buttonPanel.add(cancelButton);
        
		southPanel.add(buttonPanel, BorderLayout.SOUTH);
		
        mainPanel.add(southPanel, BorderLayout.SOUTH);
		
        setTitle(title);
        setResizable(false);
        // Preselection must follow setTargetModel and setModel, since transferToTargetModel moves
        // entries between those two models.
        preSelect();
        // The size is set before centerWindow reads it; on a 1920 by 1080 screen the dialog lands
        // at (735, 390).
        setSize(450, 300);
        centerWindow();
        // Modal, so this call blocks until a button or the close box hides the dialog.
        setVisible(true);
        toFront();
    }

	public void preSelect() {
		if (list2 != null) {
			//Select rows in list
			dualSelector.transferToTargetModel(list2.toArray());
		}  
	}
	
	// Builds a fresh list from the target model in its displayed order, or returns null when the
	// dialog was cancelled or closed; each call rebuilds it.
	public ArrayList getSelections() {
		this.returnList = null;
		if (resultListModel != null && !isCancelled) {
			returnList = new ArrayList();
			for (int i=0; i < resultListModel.getSize(); i++) {
   		        returnList.add(resultListModel.get(i));
			}
		}
		return returnList;
	}
    
    private void centerWindow() {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int w = this.getSize().width;
        int h = this.getSize().height;
        int x = (dim.width-w)/2;
        int y = (dim.height-h)/2;
        this.setLocation(x, y);
    }
    
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    // With "Two" and "Four" preselected, prints the chosen entries after OK or null after Cancel.
    public static void main(String[] argv) {

		JFrame junk = new JFrame("Hello");
        junk.pack();
        junk.setVisible(true);

		ArrayList list1 = new ArrayList(5);
		list1.add("One");
		list1.add("Two");
		list1.add("Three");
		list1.add("Four");
		list1.add("Five");
		
		ArrayList list2 = new ArrayList();
		list2.add("Two");
		list2.add("Four");
		
		ArrayList finalList = null;
		
		DualSelectorDialog dialog = 
			new DualSelectorDialog(junk, "Set Format SearchPath", list1, list2);

		finalList = dialog.getSelections();
		System.out.println(finalList);
		
		dialog.dispose();
		
	}

}
