package com.ralnoro.ibiomatics.sdfeditor.client;

import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the suite's SDF editor program (not rebuilt here): a window showing the text of
 * the file it is handed (an SDF XML file), read-only. A file that cannot be read shows the error
 * instead.
 * <p>
 * The panel is the window's content: isDisplayable() is true while the window is open.
 */
public class SDFEditorPanel extends JPanel
{
	private static final String CLASS_NAME = SDFEditorPanel.class.getName();
	private static final Log log = LogFactory.getLog(CLASS_NAME);

	private FileInfo file = null;
	private JFrame frame = null;

	/**
	 * Reads the file.
	 *
	 * @param props the program's arguments; "initialFileInfos" holds Integer(0) -> FileInfo of the
	 * file
	 * @param factory the program's application factory (not needed here)
	 */
	public SDFEditorPanel(Hashtable props, ApplicationFactory factory) throws Exception
	{
		super(new BorderLayout());
		file = (FileInfo) ((Hashtable) props.get("initialFileInfos")).get(new Integer(0));
		log.debug("SDFEditorPanel file=" + file);
		String content = null;
		try {
			content = new String(Files.readAllBytes(new File(file.getPath()).toPath()), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			log.error("Could not read " + file, ex);
			content = "Could not read " + file.getPath() + ":\n" + ex;
		}
		JTextArea text = new JTextArea(content);
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		text.setCaretPosition(0);
		add(new JScrollPane(text), BorderLayout.CENTER);
	}

	/** Opens the window in the middle of the screen. */
	public void showDialog() throws Exception
	{
		frame = new JFrame("SDF Editor - " + new File(file.getPath()).getName());
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setContentPane(this);
		frame.setSize(700, 500);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Closes the window.
	 *
	 * @param force not used: nothing is edited, so there is nothing to save
	 */
	public void close(boolean force)
	{
		if (frame != null) {
			frame.dispose();
		}
	}
}
