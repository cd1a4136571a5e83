package com.ralnoro.ibiomatics.framework.client;

import java.util.Hashtable;

/** SKELETON */
public class ApplicationFactory
{
	public ApplicationFactory(Hashtable arguments) { }
	public Object createApplication(String connectionClass, String connectionID) throws Exception { return null; }
	public void releaseApplication(Object application, String connectionClass, String connectionID) throws Exception { }
	public void handleTimeoutWarning(Application application, int secondsIdle, int secondsLeft) { }
	public void addApplicationTimeoutShutdownListener(ApplicationTimeoutShutdownListenerAdapter listener) { }
}
