package com.ralnoro.ibiomatics.datadefexplorer.client;

import com.ralnoro.ibiomatics.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is a helper class that is used to print HTML files and HTML
 * strings, based on the current operating system. It picks the print command
 * that fits the current operating system.
 */
public class PrintHTML {

    private static final Log log = LogFactory.getLog("PrintHTML");

    /************************************************************************
     * FUNCTION: isFileExists
     * <p>
     * Returns whether the named file exists; false if it cannot be checked.
     ***********************************************************************/
    public static boolean isFileExists(String fileName) {
	    // Any exception while checking the file, such as a null name, counts as not existing, so
	    // the method never throws.
	    boolean isExists = false;
	    try {
		    File file = new File(fileName);
		    isExists = file.exists();
		} catch (Exception ex) {
		    isExists = false;
		}
	    return isExists;
    }

    /************************************************************************
     * FUNCTION: printHTMLFile
     * <p>
     * Prints the given HTML file with the operating system's print command.
     ***********************************************************************/
    public static void printHTMLFile(String inFileToPrint) throws Exception {
	    log.debug("inFileToPrint=" + inFileToPrint);

	    // 1. Quickly validate file to print
	    if (!isFileExists(inFileToPrint)) {
		    throw new Exception("Print failed: Must specify a file to print.");
		} else {
		    String fileToPrint = null;
		    // The path is put in double quotes unless it already starts with one, so paths with
		    // spaces stay one argument in the Windows command line.
		    if (inFileToPrint.startsWith("\"")) {
			    fileToPrint = inFileToPrint;
			} else {
			    fileToPrint = "\"" + inFileToPrint + "\"";
			}
		    log.debug("  fileToPrint=" + fileToPrint);

		    try {

			    // 1: Determine the operating system we are executing in.
			    String opsys = System.getProperty("os.name").toLowerCase();
			    log.debug("opsys=" + opsys);
			    if (opsys.startsWith("windows")) {
				    String[] windowsPrintCommand = null;
				    // The WINNT location is tried before WINDOWS. If neither has MSHTML.DLL, the
				    // quoted file is handed to "cmd /c", which opens it rather than printing it
				    // directly. windowsPrintCommand is never null at the check that follows.
				    if (isFileExists("C:\\WINNT\\system32\\MSHTML.DLL")) {
					    windowsPrintCommand = new String[] {"C:\\WINNT\\system32\\rundll32.exe", "C:\\WINNT\\system32\\MSHTML.DLL,PrintHTML", fileToPrint};
					} else if (isFileExists("C:\\WINDOWS\\system32\\MSHTML.DLL")) {
					    windowsPrintCommand = new String[] {"c:\\WINDOWS\\system32\\rundll32.exe", "C:\\WINDOWS\\system32\\MSHTML.DLL,PrintHTML", fileToPrint};
					} else {
					    windowsPrintCommand = new String[] {"cmd", "/c", fileToPrint};
					}
				    if (windowsPrintCommand == null) {
					    throw new Exception("Could not find your system's print command.");
					}
				    try {
					    // A failure of the print command is only logged at debug level, so
					    // printHTMLFile returns normally even when nothing printed. The same holds
					    // for the mac and other branches.
					    executeOSCommand(windowsPrintCommand);
					} catch (Exception ex) {
					    log.debug("Could not print using command: " + Arrays.toString(windowsPrintCommand));
					}
				} else if (opsys.startsWith("mac")) {
				    String[] macPrintCommand = {"open", inFileToPrint};
				    try {
					    executeOSCommand(macPrintCommand);
					} catch (Exception ex) {
					    log.debug("Could not print using command: " + Arrays.toString(macPrintCommand));
					}
				} else {
				    // Every system that is neither Windows nor Mac falls into this branch and
				    // depends on sddprint.sh being on the PATH.
				    String[] unixPrintCommand = {"sddprint.sh", inFileToPrint};
				    try {
					    executeOSCommand(unixPrintCommand);
					} catch (Exception ex) {
					    log.debug("Could not print using command: " + Arrays.toString(unixPrintCommand));
					}
				}

			} catch (Exception ex) {
			    if (log.isDebugEnabled()) {
				    ex.printStackTrace();
				}
			    throw new Exception("Print failed: \n" + ex.getMessage());
			}
		}
	}

    /************************************************************************
     * FUNCTION: printHTMLString
     * <p>
     * To print an HTML string, the string contents must be written out to a
     * temporary file, and then the file must be printed out normally. This will
     * handle (1) creating the temporary file, and (2) deleting the temporary
     * file after it is printed.
     ***********************************************************************/
    public static void printHTMLString(String htmlString, String tempFileNamePrefix, String tempFileNameSuffix) throws Exception {

	    File tempFile;
	    try {
		    tempFile = File.createTempFile(tempFileNamePrefix, tempFileNameSuffix);
		    FileUtils.writeString(tempFile, htmlString);
		    // The temporary file is deleted only after a successful print call. If printing
		    // throws, the file stays on disk.
		    printHTMLFile(tempFile.getCanonicalPath());
		    FileUtils.deleteFile(tempFile);
		} catch (Exception ex) {
		    throw new Exception("The print failed: " + ex.getMessage());
		}
	}

    /************************************************************************
     * FUNCTION: executeOSCommand
     * <p>
     * Params: - osCommand: the OS command to be executed and its arguments
     *
     * Any output the command writes to the error stream is logged and causes
     * an exception.
     ***********************************************************************/
    public static int executeOSCommand(String[] osCommand) throws Exception {

	    // The return code is -1 only while the process has not run, because a failing exec throws
	    // before it would be read.
	    int returnCode = -1;

	    log.info("osCommand=" + Arrays.toString(osCommand));
	    if (osCommand == null) {
		    throw new Exception("Command string cannot be null.");
		} else if (osCommand.length == 0) {
		    throw new Exception("Command string cannot be empty.");
		}

	    // Run the command
	    boolean errors = false;
	    String s = null;
	    try {
		    Process p = Runtime.getRuntime().exec(osCommand);
		    // The command gets no input. stdout, then stderr, are read to their end before the
		    // wait, so output larger than the pipe buffer does not block the command (only stderr
		    // that fills its pipe before stdout ends still can).
		    p.getOutputStream().close();

		    BufferedReader stdInput =  new BufferedReader(new InputStreamReader(p.getInputStream()));
		    BufferedReader stdError =  new BufferedReader(new InputStreamReader(p.getErrorStream()));

		    while ((s = stdInput.readLine()) != null) {
			    log.debug(s);
			}
		    errors = false;
		    // Any line on stderr makes the command count as failed whatever its exit code, while a
		    // nonzero exit code with an empty stderr is returned without an error.
		    while ((s = stdError.readLine()) != null) {
			    log.debug(s);
			    errors = true;
			}
		    stdInput.close();
		    stdError.close();

		    p.waitFor();
		    returnCode = p.exitValue();
		} catch (Exception ex) {
		    throw ex;
		}

	    if (errors == true) {
		    throw new Exception("Error executing OS command: " + Arrays.toString(osCommand));
		}

	    return returnCode;
	}

	public static void main(String[] args) {
	    try {
		    printHTMLString("<HTML>Hello World</HTML>", "temp", ".html");
		    log.debug("Worked.");
		} catch (Exception ex) {
		    log.debug("Didn't work.");
		    ex.printStackTrace();
		}
	}
}
