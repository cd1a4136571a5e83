package com.ralnoro.ibiomatics.framework.client;

import java.util.Hashtable;

import javax.swing.JApplet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the framework library's Application: the applet base class of the suite's client
 * programs. Started from a command line it turns its <code>name=value</code> arguments into
 * {@link #commandLineArguments} and opens a splash window that the program closes once it is up.
 */
@SuppressWarnings({"unchecked", "removal"})
public class Application extends JApplet
{
	private static final String CLASS_NAME = Application.class.getName();
	private static final Log log = LogFactory.getLog(CLASS_NAME);

	/** The command-line arguments, argument name to value (both Strings). */
	protected Hashtable commandLineArguments = new Hashtable();

	/** The splash window opened by the command-line constructor. */
	protected SplashScreen splashWindow = null;

	/**
	 * Used when the program runs as an applet: no arguments and no splash window.
	 */
	public Application()
	{
		super();
	}

	/**
	 * Used when the program runs from a command line. Each argument of the form
	 * <code>name=value</code> is stored under its name (split at the first '='); any other
	 * argument is logged and skipped. Opens the splash window.
	 *
	 * @param args the command-line arguments
	 */
	public Application(String[] args)
	{
		super();
		for (int i = 0; args != null && i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				commandLineArguments.put(args[i].substring(0, eq), args[i].substring(eq + 1));
			} else {
				log.warn("Ignoring argument not of the form name=value: " + args[i]);
			}
		}
		log.debug("commandLineArguments=" + commandLineArguments);
		splashWindow = new SplashScreen();
		splashWindow.start();
	}

	/**
	 * The splash window shown while a program starts. It shows nothing here: it is a thread that
	 * lives until {@link #close()} is called or it is interrupted.
	 */
	public static class SplashScreen extends Thread
	{
		private boolean closed = false;

		public SplashScreen()
		{
			super("SplashScreen");
			setDaemon(true);
		}

		/** Waits until the splash is closed or interrupted. */
		public void run()
		{
			synchronized (this) {
				while (!closed) {
					try {
						wait();
					} catch (InterruptedException ex) {
						closed = true;
					}
				}
			}
		}

		/** Ends the splash. */
		public void close()
		{
			synchronized (this) {
				closed = true;
				notifyAll();
			}
		}
	}
}
