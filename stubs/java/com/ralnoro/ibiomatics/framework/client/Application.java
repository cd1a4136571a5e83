package com.ralnoro.ibiomatics.framework.client;

import java.util.Hashtable;

import javax.swing.JApplet;

/** SKELETON */
public class Application extends JApplet
{
	protected Hashtable commandLineArguments = new Hashtable();
	protected SplashScreen splashWindow = null;

	public Application() { }
	public Application(String[] args) { }

	public static class SplashScreen extends Thread
	{
		public void close() { }
	}
}
