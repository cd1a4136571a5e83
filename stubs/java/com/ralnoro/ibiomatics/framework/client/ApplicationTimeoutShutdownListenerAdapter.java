package com.ralnoro.ibiomatics.framework.client;

/**
 * Stand-in for the framework library's ApplicationTimeoutShutdownListenerAdapter: receives the
 * session timeout events of an ApplicationFactory. Both callbacks do nothing here; a subclass
 * overrides the ones it needs.
 *
 * @see ApplicationFactory#addApplicationTimeoutShutdownListener(ApplicationTimeoutShutdownListenerAdapter)
 */
public class ApplicationTimeoutShutdownListenerAdapter
{
	/**
	 * Called once the session has been idle for the timeout less the warning period.
	 *
	 * @param e data <code>int[]{idleSeconds, secondsLeft}</code>
	 */
	public void timeoutShutdownWarning(ApplicationTimeoutShutdownEvent e)
	{
	}

	/**
	 * Called once the session has been idle for the whole timeout.
	 *
	 * @param e data <code>int[]{idleSeconds, 0}</code>
	 */
	public void timeoutShutdown(ApplicationTimeoutShutdownEvent e)
	{
	}
}
