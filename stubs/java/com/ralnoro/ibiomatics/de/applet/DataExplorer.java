package com.ralnoro.ibiomatics.de.applet;

import com.epam.parso.Column;
import com.epam.parso.SasFileReader;
import com.epam.parso.impl.SasFileReaderImpl;
import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.framework.client.CodedMessageHelper;
import com.ralnoro.ibiomatics.selector.client.SelectorController;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the suite's Data Explorer program (not rebuilt here): a window showing the rows of
 * the data set it is handed, read with parso, in a table headed by the column names. A file that
 * is not a .sas7bdat (an .xpt) is first got as a .sas7bdat in a temporary folder through the file
 * service (SelectorController.getFileAsType). A study definition (.xml) shows as its text. A file
 * that cannot be read shows the error instead.
 * <p>
 * The panel is the window's content: isDisplayable() is true while the window is open.
 */
public class DataExplorer extends JPanel
{
	private static final String CLASS_NAME = DataExplorer.class.getName();
	private static final Log log = LogFactory.getLog(CLASS_NAME);

	private FileInfo file = null;
	private JFrame frame = null;

	/**
	 * Reads the data set.
	 *
	 * @param props the program's arguments; "initialFileInfos" holds Integer(0) -> FileInfo of the
	 * data set
	 * @param factory the program's application factory
	 */
	public DataExplorer(Hashtable props, ApplicationFactory factory) throws Exception
	{
		super(new BorderLayout());
		file = (FileInfo) ((Hashtable) props.get("initialFileInfos")).get(new Integer(0));
		log.debug("DataExplorer file=" + file);
		File temp = null;
		try {
			String path = file.getPath();
			if ("xml".equalsIgnoreCase(file.getExtension())) {
				// A study definition is shown as its text.
				JTextArea text = new JTextArea(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
				text.setEditable(false);
				add(new JScrollPane(text), BorderLayout.CENTER);
				return;
			}
			if (!"sas7bdat".equalsIgnoreCase(file.getExtension())) {
				temp = Files.createTempDirectory("de").toFile();
				CodedMessageReturnValue value = new SelectorController(props, factory).getFileAsType(file, temp.getPath(), "sas7bdat", true);
				path = (String) value.getReturnValues()[0];
				if (path == null) {
					throw new Exception(CodedMessageHelper.getMessages(value, "\n"));
				}
			}
			readRows(path);
		}
		catch (Exception ex) {
			log.error("Could not read " + file, ex);
			JTextArea text = new JTextArea("Could not read the data set " + file.getPath() + ":\n" + (ex.getMessage() == null ? ex.toString() : ex.getMessage()));
			text.setEditable(false);
			text.setLineWrap(true);
			add(new JScrollPane(text), BorderLayout.CENTER);
		}
		finally {
			File[] files = (temp == null ? null : temp.listFiles());
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			if (temp != null) {
				temp.delete();
			}
		}
	}

	private void readRows(String path) throws Exception
	{
		InputStream in = new FileInputStream(path);
		try {
			SasFileReader reader = new SasFileReaderImpl(in);
			List columns = reader.getColumns();
			if (columns.size() == 0) {
				throw new Exception("parso found no columns in " + path);
			}
			Object[] names = new Object[columns.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = ((Column) columns.get(i)).getName();
			}
			ArrayList rows = new ArrayList();
			Object[] row = null;
			while ((row = reader.readNext()) != null) {
				for (int i = 0; i < row.length; i++) {
					// Whole numbers show without a decimal part.
					if (row[i] instanceof Double && ((Double) row[i]).doubleValue() == Math.rint(((Double) row[i]).doubleValue())
							&& !((Double) row[i]).isInfinite()) {
						row[i] = Long.valueOf(((Double) row[i]).longValue());
					}
				}
				rows.add(row);
			}
			JTable table = new JTable(new DefaultTableModel((Object[][]) rows.toArray(new Object[0][]), names) {
				public boolean isCellEditable(int r, int c) { return false; }
			});
			// Up to 8 columns share the window's width; more scroll sideways.
			if (names.length > 8) {
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			}
			add(new JScrollPane(table), BorderLayout.CENTER);
			add(new JLabel(" " + file.getPath() + ": " + rows.size() + " rows, " + names.length + " columns"), BorderLayout.SOUTH);
		}
		finally {
			in.close();
		}
	}

	/**
	 * Opens the window near the parent.
	 *
	 * @param parent the component the window is placed over
	 */
	public void showDialog(Component parent) throws Exception
	{
		frame = new JFrame("Data Explorer - " + new File(file.getPath()).getName());
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setContentPane(this);
		frame.setSize(700, 450);
		frame.setLocationRelativeTo(parent);
		frame.setVisible(true);
	}

	/**
	 * Closes the window.
	 *
	 * @param force not used: there is nothing to save
	 */
	public void close(boolean force)
	{
		if (frame != null) {
			frame.dispose();
		}
	}
}
