package com.ralnoro.ibiomatics.datadefexplorer.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Result of an operation: an OK flag, a one-line summary and an ordered list of detail lines.
 */
public class ReturnStatusMessage {
  /**
   * whether the operation was successful or not
   */
  private Boolean isOK = new Boolean(false);

  /**
   * short description
   */
  private String shortMessage = null;

  /**
   * Details of the message - can be multi-line - a separate entry for each line
   */
  private ArrayList longMessage = new ArrayList();


  /**
   * Constructor
   */
  public ReturnStatusMessage() {

  }

  /**
   * Constructor
   */
  public ReturnStatusMessage(boolean inIsOK, String inShortMessage) {
    setIsOK(inIsOK);
    setShortMessage(inShortMessage);
  }


  /**
   * add more information to the long message
   *
   */
  public void addLongMessage(String inMessage) {
    longMessage.add(inMessage);
  }

  /**
   * add more information to the long message
   *
   */
  public void addLongMessage(Collection inMessage) {
    longMessage.addAll(inMessage);
  }

  /**
   * get a html representation of all attributes. Includes HTML and BODY tags.
   */
  public String getHTMLSummary() {
    String headerText = "<HTML><BODY>";
    String footerText = "</BODY></HTML>";

    String htmlString = headerText;

    if (shortMessage != null) {
      htmlString += "<H1>" + encodeAll(shortMessage) + "</H1>";
    }

    Iterator iter = getLongMessageIterator();
    while (iter.hasNext()) {
      htmlString += "<p>" + encodeAll((String) iter.next());
    }

    htmlString += footerText;

    return htmlString;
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
    // Scans from linepos for each occurrence, copies the text in between plus toString, and jumps
    // past the match, so a replaced text is never scanned again; for example ("a&b", "&", "&amp;")
    // gives "a&amp;b".
    int linepos = 0;
    int origLen = line.length();
    String outLine = new String();

    while (index >= 0) {
      index = line.indexOf(fromString, linepos);
      if (index >= 0) {
        outLine += line.substring(linepos, index) + toString;
        linepos = index + fromString.length();
        // Stops once the match reaches the end so the indexOf search does not restart past the
        // string.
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
   *          the string to be encoded
   * @return returnString the encoded string
   */
  public static String encodeAll(String inString) {

    // Do the replacements
    String returnString = inString;
    // The & must be replaced first; if it ran later, it would re-escape the & of the entities
    // added by the other steps.
    returnString = encode(returnString, "&", "&amp;");
    returnString = encode(returnString, "<", "&lt;");
    returnString = encode(returnString, ">", "&gt;");
    returnString = encode(returnString, "\"", "&quot;");

    return returnString;
  } // encodeAll()

  /**
   * get a iterator of the "long message"
   *
   * @return Iterator - can be used to get all "long message" elements.
   */
  public Iterator getLongMessageIterator() {
    return longMessage.iterator();
  }

  /**
   * get the short message
   */
  public String getShortMessage() {
    return shortMessage;
  }

  public Boolean isOKAsBoolean() {
    return isOK;
  }

  public boolean isBad() {
    return !isOK();
  }

  public boolean isOK() {
    // A null isOK, which is possible through setIsOKUsingBoolean, counts as not OK.
    return new Boolean(true).equals(isOK);
  }

  public void setShortMessage(String inShortMessage) {
    shortMessage = inShortMessage;
  }

  public void setLongMessage(Collection inCollection) {
    // Replaces the detail lines rather than appending to them.
    longMessage.clear();
    longMessage.addAll(inCollection);
  }

  public void setIsOK(boolean inIsOK) {
    isOK = new Boolean(inIsOK);
  }

  public void setIsOKUsingBoolean(Boolean inIsOK) {
    isOK = inIsOK;
  }


  /**
   * get the string representing this object
   */
  public String toString() {
    String returnString = super.toString();

    returnString += "\nisOK=" + isOK;
    returnString += "\nshortMessage=\"" + shortMessage + "\"";
    returnString += "\nlongMessage=";
    Iterator iter = getLongMessageIterator();
    String nextString;

    if (!iter.hasNext()) {
      returnString += "<empty>";
    }

    while (iter.hasNext()) {
      nextString = (String) iter.next();

      returnString += "\n\t\"" + nextString + "\"";
    }

    return returnString;
  }
}
