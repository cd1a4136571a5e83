package com.ralnoro.ibiomatics.framework.client;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the framework library's ApplicationFactory: the host of a client program's
 * session. It creates the server object the program talks to and releases it, and it watches the
 * session for idleness.
 * <p>
 * Session timeout: when the arguments hold <code>timeoutSeconds=N</code> (N idle seconds), the
 * idle clock starts with the first listener added through
 * {@link #addApplicationTimeoutShutdownListener(ApplicationTimeoutShutdownListenerAdapter)}. A
 * mouse button press, a mouse wheel turn or a key press anywhere in the program restarts it.
 * After N - W idle seconds, where the warning period W is half of N but at least 1 and at most 60
 * seconds, every listener gets <code>timeoutShutdownWarning</code> with the event data
 * <code>int[]{idleSeconds, secondsLeft}</code>; after N idle seconds every listener gets
 * <code>timeoutShutdown</code> with <code>int[]{idleSeconds, 0}</code>. The events come on the
 * Swing event thread. Without the argument nothing fires.
 */
@SuppressWarnings({"unchecked"})
public class ApplicationFactory
{
	private static final String CLASS_NAME = ApplicationFactory.class.getName();
	private static final Log log = LogFactory.getLog(CLASS_NAME);

	/** Argument naming the idle seconds after which the session shuts down. */
	public static final String TIMEOUT_ARGUMENT = "timeoutSeconds";

	/** How often the idle clock is read, in milliseconds. */
	private static final int TICK_MILLIS = 250;

	private Hashtable arguments = null;
	private ArrayList timeoutListeners = new ArrayList();

	/** Idle seconds before shutdown, 0 when the session never times out. */
	private int timeoutSeconds = 0;
	/** Seconds of warning before shutdown. */
	private int warningSeconds = 0;
	private Timer timer = null;
	private volatile long lastActivity = 0;
	private boolean warned = false;

	/**
	 * @param arguments the program's command-line arguments; <code>timeoutSeconds</code> sets
	 * the idle seconds of the session timeout
	 */
	public ApplicationFactory(Hashtable arguments)
	{
		this.arguments = arguments;
		String timeout = (String) arguments.get(TIMEOUT_ARGUMENT);
		if (timeout != null) {
			timeoutSeconds = Integer.parseInt(timeout.trim());
			warningSeconds = Math.min(60, Math.max(1, timeoutSeconds / 2));
		}
		log.debug("timeoutSeconds=" + timeoutSeconds + " warningSeconds=" + warningSeconds);
	}

	/**
	 * Creates the server object through the public constructor of connectionClass that takes
	 * the argument Hashtable.
	 *
	 * @param connectionClass full name of the server class
	 * @param connectionID the connection's identifier (only logged here)
	 * @return the new server object
	 */
	public Object createApplication(String connectionClass, String connectionID) throws Exception
	{
		log.debug("Creating " + connectionClass + " connectionID=" + connectionID);
		try {
			return Class.forName(connectionClass).getConstructor(new Class[] {Hashtable.class}).newInstance(new Object[] {arguments});
		} catch (java.lang.reflect.InvocationTargetException ex) {
			if (ex.getCause() instanceof Exception) {
				throw (Exception) ex.getCause();
			}
			throw ex;
		}
	}

	/**
	 * Releases a server object made by createApplication: the session ends, so its idle clock
	 * stops.
	 */
	public void releaseApplication(Object application, String connectionClass, String connectionID) throws Exception
	{
		log.debug("Releasing " + connectionClass + " connectionID=" + connectionID + ": " + application);
		if (timer != null) {
			timer.stop();
		}
	}

	/**
	 * Shows the timeout warning in a dialog that does not block: the idle clock keeps running
	 * while it is open, and pressing its OK button counts as using the program.
	 *
	 * @param application the program whose session is timing out
	 * @param secondsIdle seconds the session has been idle
	 * @param secondsLeft seconds left before the session shuts down
	 */
	public void handleTimeoutWarning(final Application application, final int secondsIdle, final int secondsLeft)
	{
		log.info("Timeout warning: idle " + secondsIdle + " s, shutdown in " + secondsLeft + " s.");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane pane = new JOptionPane("The session has been idle for " + secondsIdle
						+ " seconds and will close in " + secondsLeft + " seconds.\n"
						+ "Press OK or use the program to keep it open.", JOptionPane.WARNING_MESSAGE);
				JDialog dialog = pane.createDialog(application == null ? null : application.getRootPane(), "Session Timeout");
				dialog.setModal(false);
				dialog.setVisible(true);
			}
		});
	}

	/**
	 * Adds a listener for the session timeout events. The first listener starts the idle clock
	 * when a timeout is set.
	 */
	public void addApplicationTimeoutShutdownListener(ApplicationTimeoutShutdownListenerAdapter listener)
	{
		timeoutListeners.add(listener);
		if (timeoutSeconds > 0 && timer == null) {
			startIdleClock();
		}
	}

	private void startIdleClock()
	{
		lastActivity = System.currentTimeMillis();
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				int id = event.getID();
				if (id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_WHEEL || id == KeyEvent.KEY_PRESSED) {
					lastActivity = System.currentTimeMillis();
				}
			}
		}, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		timer = new Timer(TICK_MILLIS, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkIdleClock();
			}
		});
		timer.start();
		log.debug("Idle clock started: timeout " + timeoutSeconds + " s, warning " + warningSeconds + " s before.");
	}

	private void checkIdleClock()
	{
		int idleSeconds = (int) ((System.currentTimeMillis() - lastActivity) / 1000);
		if (idleSeconds < timeoutSeconds - warningSeconds) {
			warned = false;
		} else if (idleSeconds >= timeoutSeconds) {
			timer.stop();
			log.info("Session idle for " + idleSeconds + " s: shutting down.");
			ApplicationTimeoutShutdownEvent event = new ApplicationTimeoutShutdownEvent(this, new int[] {idleSeconds, 0});
			for (int i = 0; i < timeoutListeners.size(); i++) {
				((ApplicationTimeoutShutdownListenerAdapter) timeoutListeners.get(i)).timeoutShutdown(event);
			}
		} else if (!warned) {
			warned = true;
			ApplicationTimeoutShutdownEvent event = new ApplicationTimeoutShutdownEvent(this, new int[] {idleSeconds, timeoutSeconds - idleSeconds});
			for (int i = 0; i < timeoutListeners.size(); i++) {
				((ApplicationTimeoutShutdownListenerAdapter) timeoutListeners.get(i)).timeoutShutdownWarning(event);
			}
		}
	}
}
