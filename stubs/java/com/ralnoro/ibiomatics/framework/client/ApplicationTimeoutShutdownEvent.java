package com.ralnoro.ibiomatics.framework.client;

import java.util.EventObject;

/** SKELETON */
public class ApplicationTimeoutShutdownEvent extends EventObject
{
	private Object data;
	public ApplicationTimeoutShutdownEvent(Object source, Object data) { super(source); this.data = data; }
	public Object getData() { return data; }
}
