package com.ralnoro.ibiomatics.datadefexplorer.client;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Objects;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TableUtils {

  /*
   * our log
   */
  private static final Log log = LogFactory.getLog("TableUtils");

  /*
   * the column separator used in CSV output
   */
  final public static String SPLITTER = ",";

  /**
   * write a table to a CSV file
   *
   * @param table
   * @param fileName
   */
  public static void tableToCSVFile(JTable table, String fileName) throws Exception, IOException {
    // The file is created and truncated before the table checks, so a null or empty table still
    // leaves an empty file behind; output is UTF-8. The writer is closed however the export ends.
    try (PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(
          fileName), "utf-8"))) {
      if (table == null) {
        throw new Exception("TableModel is null.");
      }

      String line = null;
      String cell = null;

      // Headers row
      // ----------------------
      int colCount = table.getColumnCount();
      if (colCount <= 0)
        throw new Exception("TableModel is empty.");

      line = null;
      for (int col = 0; col < colCount; col++) {
        cell = table.getColumnName(col);
        cell = quoteValue(cell);
        line = (col == 0) ? cell : line + TableUtils.SPLITTER + cell;
      }
      printWriter.println(line);

      // Rows data
      // ----------------------
      int rowCount = table.getRowCount();
      if (rowCount >= 1) {
        for (int row = 0; row < rowCount; row++) {
          line = null;
          cell = null;
          for (int col = 0; col < colCount; col++) {
            // A null cell value is written as an empty cell.
            cell = Objects.toString(table.getValueAt(row, col), "");
            cell = quoteValue(cell);
            line = (col == 0) ? cell : line + TableUtils.SPLITTER + cell;
          }
          printWriter.println(line);
        }
      }
    } catch (Exception ex) {
      log.error("Exception thrown", ex);
      throw ex;
    }
  }

  /**
   * quote a value for csv
   *
   * @param inValue
   * @return
   */
  private static String quoteValue(String inValue) {
    String quotedValue = inValue;

    // Only values containing a quote, a comma or a line break are quoted, with inner quotes
    // doubled, so 5" becomes "5""".
    if ((inValue.indexOf('\"') >= 0) || (inValue.indexOf(',') >= 0) || (inValue.indexOf('\n') >= 0) || (inValue.indexOf('\r') >= 0)) {
      // replace any '\"' with '\"\"'
      quotedValue = quotedValue.replaceAll("\"", "\"\"");
      quotedValue = "\"" + quotedValue + "\"";
    }
    return quotedValue;
  }


  /**
   * get a stab at the column types
   *
   * @param table -
   *          the table to get the information from
   * @return char[] array, one char per column. 'N' = numeric. 'C' = char.
   */
  private static char[] getEstimatedColumnTypes(JTable table) {
    char[] colTypes = null;
    if (table == null)
      colTypes = null;
    else {
      int colCount = table.getColumnCount();
      if (colCount <= 0)
        colTypes = null;
      else {
        colTypes = new char[colCount];
        for (int col = 0; col < colCount; col++) {
          boolean numeric = true;
          int rowCount = table.getRowCount();

          // assume that the column is numeric - look for the first value out of left field, i.e. not numeric...
          for (int row = 0; numeric && (row < rowCount); row++) {
            String cellValue = Objects.toString(table.getValueAt(row, col), "");
            try {
              Float.parseFloat(cellValue);
            } catch (Exception ex) {
              numeric = false;
            }
          }

          if (numeric)
            colTypes[col] = 'N';
          else
            colTypes[col] = 'C';
        }
      }
    }

    return colTypes;
  }

  /**
   * convert the table to html string
   *
   * @param table
   * @return
   */
  public static String tableToHTMLString(JTable table, String inTitle) {
    String title = null;
    if (inTitle != null)
      title = inTitle;
    else {
      // A null title falls back to the application name resource, which throws if that key is
      // missing.
      title = RB.getStringResource("DataDefExplorer.ApplicationName.txt");
    }
    String htmlPrefix = "<HTML><HEAD><TITLE>" + encodeString(title) + "</TITLE></HEAD><BODY>";
    String htmlSuffix = "</BODY></HTML>";
    String htmlBody = "";

    if (table == null)
      htmlBody = "<B>The table does not exist.<B>";
    else {
      int colCount = table.getColumnCount();
      if (colCount <= 0)
        htmlBody = "<B>There is no data.<B>";
      else {
        char[] columnTypes = getEstimatedColumnTypes(table);
        htmlBody = "<table border>";
        // headers
        for (int col = 0; col < colCount; col++) {
          String value = table.getColumnName(col);
          htmlBody += "<th>" + "<font size=\"-1\"/>";
          htmlBody += encodeString(value);
          htmlBody += "</th>\n";
        }

        // body
        int rowCount = table.getRowCount();
        if (rowCount <= 0)
          htmlBody += "<tr><td colspan=" + encodeString(Integer.toString(colCount)) + ">The table is empty." + "</td></tr>";
        else {
          String value = "";
          for (int row = 0; row < rowCount; row++) {
            htmlBody += "<tr>";
            for (int col = 0; col < colCount; col++) {
              // Text columns are left-aligned and numeric columns right-aligned.
              String align = ('C' == columnTypes[col]) ? "align=left" : "align=right";
              value = Objects.toString(table.getValueAt(row, col), "");
              // An empty cell is written as &nbsp; so that its border is still drawn.
              if ("".equals(value)) {
                value = "&nbsp;";
              } else {
                value = encodeString(value);
              }
              htmlBody += "<td " + encodeString(align) + "><font size=\"-1\"/>" + value + "</td>\n";
            }
            htmlBody += "</tr>\n";
          }
        }

        htmlBody += "</table>";
      }

    }

    log.debug("HTML String=\n" + htmlPrefix + htmlBody + htmlSuffix);

    return htmlPrefix + htmlBody + htmlSuffix;
  }


  /**
   * Internal function for encoding. encode a string using the provided to and from strings.
   *
   * @param line
   *          the string to be encoded.
   * @param fromString
   *          the original string to be replaced
   * @param toString
   *          the original string is replaced by this string
   * @return outLine the encoded string
   */
  public static String encode(String line, String fromString, String toString) {
    int index = 0;
    int linepos = 0;
    int origLen = line.length();
    String outLine = new String();

    while (index >= 0) {
      index = line.indexOf(fromString, linepos);
      if (index >= 0) {
        outLine += line.substring(linepos, index) + toString;
        linepos = index + fromString.length();
        if (linepos >= origLen)
          index = -1;
      }
    }
    if (linepos < origLen)
      outLine += line.substring(linepos);
    return outLine;
  }

  /**
   * Internal function for encoding. Replace the &amp; with &amp;amp;, &lt; with &amp;lt;, &gt; with &amp;gt; and " with
   * &amp;quot;
   *
   * @param inString
   *          the string to encode
   * @return returnString the encoded string
   */
  public static String encodeString(String inString) {

    // Do the replacements
    String returnString = inString;

    // Null and empty inputs are returned unchanged; the order of the replacements matters for the
    // same reason as in ReturnStatusMessage.encodeAll.
    if (inString != null && !inString.equals("")) {
      returnString = encode(returnString, "&", "&amp;");
      returnString = encode(returnString, "<", "&lt;");
      returnString = encode(returnString, ">", "&gt;");
      returnString = encode(returnString, "\"", "&quot;");
    }

    return returnString;
  } // encodeString()

}
