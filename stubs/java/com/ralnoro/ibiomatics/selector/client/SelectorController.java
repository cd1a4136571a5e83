package com.ralnoro.ibiomatics.selector.client;

import com.ralnoro.ibiomatics.common.CodedMessageReturnValue;
import com.ralnoro.ibiomatics.framework.client.ApplicationFactory;
import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.awt.Frame;
import java.util.Hashtable;

/** SKELETON */
public class SelectorController
{
	public SelectorController(Hashtable props, ApplicationFactory factory) throws Exception { }
	public Hashtable putFilesOnServer(Hashtable files) throws Exception { return files; }
	public boolean authenticateToDomain(FileInfo file, Frame owner, boolean flag) throws Exception { return false; }
	public CodedMessageReturnValue getFileAsType(FileInfo file, String folder, String type) throws Exception { return null; }
	public CodedMessageReturnValue getFileAsType(FileInfo file, String folder, String type, boolean flag) throws Exception { return null; }
	public void deleteFileInCache(FileInfo file) throws Exception { }
	public void copyFiles(FileInfo from, FileInfo to, String type) throws Exception { }
	public String[][] getFileTypesFromExtension(String extension) throws Exception { return null; }
	public Hashtable getFileListFromTypes(String[] types) throws Exception { return null; }
	public Hashtable getFileInfo() throws Exception { return null; }
	public String getSessionEncoding() throws Exception { return null; }
	public void close() throws Exception { }
	public static String parseFileHashForDisplay(FileInfo file, String pattern) throws Exception { return null; }
}
