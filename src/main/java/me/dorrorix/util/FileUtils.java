/*
 * Works with files named relative to one directory fixed at construction: it checks whether they
 * exist, opens buffered writers and deletes them. It also copies between streams with a static
 * channel-based method. Paths are built by joining the directory and the name with "/".
 */
package me.dorrorix.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
	
	private final String filesPath;

	public FileUtils(String fileDirAbsolutePath) {
		filesPath = fileDirAbsolutePath;
	}
	
	public FileUtils(File fileDir) {
		this(fileDir.getAbsolutePath());
	}
	
	/**
	 * Copies the whole input from position 0 with transferTo. In finally, both channels are
	 * closed; if closing the input channel throws, the output channel is still closed before the
	 * exception is rethrown.
	 */
	public static void copyFile(FileInputStream src, FileOutputStream dest) throws IOException {
	    FileChannel inChannel = null, outChannel = null;
	    
	    try {
	        inChannel = src.getChannel();
	        outChannel = dest.getChannel();
	        inChannel.transferTo(0, inChannel.size(),
	                outChannel);
	    } finally {
	        if (inChannel != null) {
	            try {
	                inChannel.close();
	            } catch (Throwable e) {
	                if (outChannel != null)
	                    outChannel.close();
	                throw e;
	            }
	        }
	        if (outChannel != null)
	            outChannel.close();
	    }
	}
	
	public boolean checkExists(String filename) {
		File file = new File(filesPath + "/" + filename);
		return file.exists();
	}
	
	public BufferedWriter openFile(String filename) {
		return openFile(filename, false);
	}
	
	/**
	 * Overwrites or appends depending on the flag. On IOException the trace is printed and null is
	 * returned, so callers must check for null. The caller owns the writer and must close it.
	 */
	public BufferedWriter openFile(String filename, boolean append) {
		File file = new File(filesPath + "/" + filename);
		
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(file, append));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bw;
	}
	
	/**
	 * False when the file does not exist or could not be deleted.
	 */
	public boolean deleteFile(String filename) {
		File file = new File(filesPath + "/" + filename);
		return file.delete();
	}
	
	
}
