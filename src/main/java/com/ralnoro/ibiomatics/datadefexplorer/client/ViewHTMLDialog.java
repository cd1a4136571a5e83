package com.ralnoro.ibiomatics.datadefexplorer.client;

import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.client.SelectorItemChooser;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;
import com.ralnoro.ibiomatics.utils.FileUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//======================================================================================================
/**	

	displays an HTML file in a dialog.
	*/
public class ViewHTMLDialog extends JFrame 
{

    //----- begin reusable block for logging --------------------------------------
    private Object metadataServerClient;
    private static final String CLASS_NAME = ViewHTMLDialog.class.getName();
    private static final String MAIN_RESOURCE_TAG = CLASS_NAME.substring(CLASS_NAME.lastIndexOf('.') + 1) + ".";
    private static final Log log = LogFactory.getLog(CLASS_NAME);
    //----- end reusable block for logging ----------------------------------------

    public Container contentPane = null;
    private JRootPane rootPane = null;
	private Frame ownerFrame = null;
    

	public static String title = "HTML Viewer";

	public static int windowCount = 0;
	public static int topWindowCount  = 0;
	
	private boolean modal = true;
	
	public String mainURL = null;
	

	/**	If isUrl = true, then file <code>inURL</code> will be opened. If isUrl = false, then the text in
		string <code>inURL</code> will be displayed as HTML.
	  	*/
	protected boolean isURL = true;

    protected SelectorController selectorController = null;

	//----------------------------------------------------------------------------------------------------
	/** constructor
		@param ownerFrame	Parent frame that this dialog is analogous to.
		@param title	JFrame title.
		@param modal	JFrame modal indicator.
		@param inURL	URL to open.
		@param inIsURL	if false, then inURL is a String to treat as HTML.
		@param inSelectorController	used to save the file; if null, no "Save As..." button is shown.
		*/
	public ViewHTMLDialog(Frame ownerFrame, String title, boolean modal, String inURL, boolean inIsURL,
			SelectorController inSelectorController
			)
	{
		super(title);

        // Both counters are static and shared by every open viewer. windowCount tracks how many
        // are open, and topWindowCount numbers the titles of viewers opened from links.
        ++windowCount;
        ++topWindowCount;
		
		this.ownerFrame = ownerFrame;
		// This assigns the static title, so every later default-titled viewer builds its title
		// from this string. Opening a link from a viewer titled "HTML Viewer (1)" yields "HTML
		// Viewer (1) (2)".
		ViewHTMLDialog.title = title;
		this.modal = modal;
		this.mainURL = inURL;
		this.isURL = inIsURL;
		
		this.selectorController = inSelectorController;
        
		// initGUI reads isURL, mainURL and selectorController, so they must be set before this
		// call.
		initGUI();
	}
    

	//----------------------------------------------------------------------------------------------------
	/** Construct with automatic title creation and isUrl=true.
		*/
	protected ViewHTMLDialog(Frame ownerFrame, boolean modal, String URL, SelectorController inSelectorController)
	{
		// The title is built from the static counters before this() increments them. With one
		// viewer open, the next gets "(1)" and the count then becomes 2.
		this(ownerFrame, 
		//----- dialog title
			title + " (" + topWindowCount + ")", 
			modal, URL, true, 
		//----- SelectorController instance
			inSelectorController
			);
	}

	//----------------------------------------------------------------------------------------------------
	
	/** sets up the GUI.
		*/
	private void initGUI() 
	{
		addWindowListener(
			new WindowAdapter() 
			{
				public void windowClosing(WindowEvent evt) 
				{
					closeDialog();
				}
			}
		);

		rootPane = this.getRootPane();
		contentPane = rootPane.getContentPane();	
		contentPane.setLayout(new BorderLayout());
   
		//----- set up the center scroll pane with the HTML in it.
		JEditorPane sourcePanel = new JEditorPane();
		sourcePanel.setPreferredSize(new java.awt.Dimension(800, 400));
        // Each activated link opens a new viewer rather than navigating within this pane.
        sourcePanel.addHyperlinkListener(new DrillDownHyperLinkListener()); 
        sourcePanel.setEditable(false); 
        JScrollPane scrollPane = new JScrollPane(sourcePanel); 
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);   
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);               
        contentPane.add(scrollPane, BorderLayout.CENTER);   

		//----- set up buttons below the panel.
        JPanel buttonPanel = new JPanel(); 
        buttonPanel.setLayout(new FlowLayout());        
        
        JButton saveAsButton = new JButton("Save As...");
		saveAsButton.addActionListener(
            new ActionListener() 
            {
				public void actionPerformed(ActionEvent evt) 
				{
					doSaveAs();
				}
			}
		);
		// The button is always built but only added when a controller exists, because doSaveAs
		// needs one.
		if (selectorController != null) buttonPanel.add(saveAsButton);

        JButton printButton = new JButton("Print...");
		printButton.addActionListener(
            new ActionListener() 
            {
				public void actionPerformed(ActionEvent evt) 
				{
					doPrint();
				}
			}
		);
		buttonPanel.add(printButton);
        
        JButton closeButton = new JButton("Close");        
        closeButton.addActionListener(
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent evt) 
                { 
                    closeDialog();
                }
            }
         );
        buttonPanel.add(closeButton);
        
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
           
		// pack must run before centerWindow so that getSize returns the packed size rather than
		// zero.
		pack();
		centerWindow();

		//----- now load and display HTML file	
		log.debug("Displaying: isURL=" + isURL + " mainURL=" + mainURL);	
		if (isURL)
		{
			mainURL = "file:///" + mainURL;
			log.debug("mainURL=" + mainURL);

			try    
			{       
				// A load failure is not thrown to the caller. The pane shows a fixed message
				// instead, and the window still opens.
				sourcePanel.setPage(mainURL);   
				sourcePanel.setCaretPosition(0);
			}       
			catch (Exception ex)    
			{       
				ex.printStackTrace();
				sourcePanel.setText("Could not load the HTML Document.");
				sourcePanel.setCaretPosition(0);
			}
				
		}
		else
		{
            // The content type must be set before setText, or the string is shown as plain text
            // instead of rendered HTML.
            sourcePanel.setContentType("text/html; charset=UTF-8");
			sourcePanel.setText(mainURL);
			sourcePanel.setCaretPosition(0);
		}
    
		// The constructor ends by showing the window. The modal flag is stored but not used here,
		// so construction does not block.
		setVisible(true);
		toFront();
	}

	//----------------------------------------------------------------------------------------------------
	/** Prints the current URL. 
		*/
	protected void doPrint()
	{
        log.debug("doPrint called()2");
        try
        {   
            if (isURL) PrintHTML.printHTMLFile(mainURL.substring("file:///".length()));
            else PrintHTML.printHTMLString(mainURL, "temp", ".html");
        }
        catch (Exception ex)
        {       
            ex.printStackTrace();
            //----- Error message - display a dialog.
            JOptionPane.showMessageDialog(getRootPane().getParent(), 
                                        "Could not print the file.",
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
        }

    }

	//----------------------------------------------------------------------------------------------------
	/** Saves as, then delete temp file, if applicable.
		*/
	protected void doSaveAs()
	{
		log.debug("doSaveAs() called.");
			
		File tempFile = null;
		String localTemporaryFile = null;

		try
		{            
			// This guards direct calls, since the button only appears when a controller exists.
			if (selectorController == null) throw new Exception("SelectorController is null."); 
				
			//----- if displaying string, write to temp file.
			if (!isURL)
			{
				tempFile = File.createTempFile( "temp", ".html" );
				FileUtils.writeString(tempFile, mainURL);
				localTemporaryFile = tempFile.getCanonicalPath();
			}
			//----- if displaying a file, that file is the source.
			else localTemporaryFile = mainURL.substring("file:///".length());
				
			//----- show a SelectorItemChooser in save mode to get file name for destination.
			Hashtable props = new Hashtable();
			props.put("dialogMode", "save");					
			props.put("itemsOrContainers", "items");
			props.put("selectMultiple", "false");
            
            // Each row is used as [extension, filter name]. The first row becomes the default
            // filter, and a later row with the same name replaces an earlier one.
            String fileTypes[][] = selectorController.getFileTypesFromExtension("html");
			Hashtable filterHash = new Hashtable();
            for (int i = 0; i < fileTypes.length; i++)
            {
                filterHash.put(fileTypes[i][1], new String[] { fileTypes[i][0].toLowerCase() });
                // If no file types are returned, no defaultFilter is set and filterHash stays
                // empty.
                if (i == 0) props.put("defaultFilter", fileTypes[i][1]);
            }
			props.put("filterHash", filterHash);
			
			props.put("includeAllFilter", "false");
            
			SelectorItemChooser itemChooser = new SelectorItemChooser(props, selectorController);
			// A null or empty result means the user cancelled, and nothing is copied.
			Hashtable destinationFiles  = itemChooser.showDialog(this);
			   
			//----- if user clicked save button ...	
			if (destinationFiles != null && destinationFiles.size() > 0)
			{
				//----- destination file
				FileInfo file = (FileInfo)destinationFiles.get(new Integer(0));

                //----- create a FileInfo from the local temp html file                                            
                FileInfo sourceFile = null;

                log.debug(" localTemporaryFile=" + localTemporaryFile);
                sourceFile = new FileInfo("LOCAL", "LOCAL", localTemporaryFile, 
                                           "Item", null);
                log.debug("               file=" + sourceFile);
                    
                selectorController.copyFiles(sourceFile, file, null);
                                
                //----- clean up cache entry of the temp file; a shown file is the report's own page.
                if (!isURL) selectorController.deleteFileInCache(sourceFile);
                    
				JOptionPane.showMessageDialog(getRootPane().getParent(),
						"File has been saved as \"" + file.getPath() + "\".",
						"Save",  
						JOptionPane.INFORMATION_MESSAGE);
			}
		
			//----- if displaying temp file, delete it.
			if (!isURL) FileUtils.deleteFile(tempFile);
			
	
		}
		catch (Exception ex)
		{
            ex.printStackTrace();
            //----- a temp file written before the failure is deleted too.
            if (tempFile != null) tempFile.delete();
            //----- Error message - display a dialog.
            JOptionPane.showMessageDialog(getRootPane().getParent(), 
                                        "Could not save the file.",
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
		}
	}

	//----------------------------------------------------------------------------------------------------
	/** Closes this dialog.	
		*/	
	private void closeDialog() 
	{
		setVisible(false);
		--windowCount;
		// The title counter resets only when every viewer is closed, so numbering restarts at 1
		// for the next batch.
		if (windowCount <= 0) topWindowCount = 0;
		dispose();
	}

	//----------------------------------------------------------------------------------------------------
	/** Centers the dialog.
		*/
	private void centerWindow() 	
	{
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();		
		int w = this.getSize().width;
		int h = this.getSize().height;		
		// If the window is larger than the screen, x or y comes out negative. For example, an
		// 800-wide window on a 1280 screen gives x = 240.
		int x = (dim.width - w) / 2;
		int y = (dim.height - h) / 2;		
		setLocation(x, y);
	}

	//----------------------------------------------------------------------------------------------------
	/** Handle hypertext links within the local HTML files.
	  */
	class DrillDownHyperLinkListener implements HyperlinkListener
	{
		@Override
		public void hyperlinkUpdate(HyperlinkEvent inHyperLinkEvent)
		{
			if (inHyperLinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			{
				// A link in a shown file is resolved against that file. A page shown from a string
				// has no base, so its link's description text is passed on as the path.
				URL url = inHyperLinkEvent.getURL();
				
				new ViewHTMLDialog(ownerFrame, true, (url != null && "file".equals(url.getProtocol())) ? url.getPath() : inHyperLinkEvent.getDescription(), selectorController);
					
			}
		}
	}

    //----------------------------------------------------------------------------------------------------
}
