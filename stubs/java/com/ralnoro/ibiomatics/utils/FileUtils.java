package com.ralnoro.ibiomatics.utils;

import java.io.File;

/** SKELETON */
public class FileUtils
{
	public static String convertFileSeparator(String path) throws Exception { return null; }
	public static String removePath(String path) throws Exception { return null; }
	public static String createTempFile(String folder, String name, String extension, boolean deleteOnExit) throws Exception { return null; }
	public static void writeString(File file, String contents) throws Exception { }
	public static void deleteFile(File file) throws Exception { }
	public static String readFileWithEncoding(File file, String encoding) throws Exception { return null; }
	public static void writeStringWithEncoding(File file, String contents, String encoding) throws Exception { }
}
