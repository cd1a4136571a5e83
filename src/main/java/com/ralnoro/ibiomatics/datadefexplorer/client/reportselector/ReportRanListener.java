package com.ralnoro.ibiomatics.datadefexplorer.client.reportselector;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Notified after the report selector has run the selected reports.
 */
public interface ReportRanListener extends EventListener
{
	/**
	 * Only a plain EventObject is passed; listeners get its source and nothing more.
	 */
	public void reportRan(EventObject event);
}
