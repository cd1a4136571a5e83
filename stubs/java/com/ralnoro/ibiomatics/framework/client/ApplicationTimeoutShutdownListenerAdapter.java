package com.ralnoro.ibiomatics.framework.client;

/** SKELETON */
public class ApplicationTimeoutShutdownListenerAdapter
{
	public void timeoutShutdownWarning(ApplicationTimeoutShutdownEvent e) { }
	public void timeoutShutdown(ApplicationTimeoutShutdownEvent e) { }
}
