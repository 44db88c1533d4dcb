/*
 * Resolves one storage directory at construction and builds every file path by joining that
 * directory, a slash and the file name. Callers check, read, write, locate or delete files by name
 * there, and the open methods return null instead of throwing when a file is missing or cannot be
 * opened.
 */
package me.dorrorix.imageloader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Used to access the files of a directory.  The directory is placed under the first
 * given path when it is available, otherwise under the second one.
 * 
 * @see me.dorrorix.imageloader.ImageDownloader
 * @see me.dorrorix.imageloader.ImageLoader
 */
public class FileHelper {
	
    private final static String TAG = FileHelper.class.getSimpleName();

	private final String filesPath;
    
    public FileHelper(File externalDir, File internalDir, String imagesDir) {
    	// A null externalDir selects internalDir, which must then be non-null.
    	this.filesPath = externalDir != null ? externalDir.getAbsolutePath() + "/" + imagesDir : internalDir.getAbsolutePath() + "/" + imagesDir;
    	//Create the directory if it doesn't exist
    	File f = new File(filesPath);
    	// mkdir creates only the last directory level, and its result is not checked.
    	if(!f.exists())
    		f.mkdir();
	}
    
    
	public boolean exists(String filename) {
		File file = new File(filesPath + "/" + filename);
		return file.exists();
	}
	
    public FileInputStream openFileForInput(String filename) {
    	FileInputStream fis = null;
    	try {
			File file = new File(filesPath + "/" + filename);
			if(file.exists())
				fis = new FileInputStream(file);    		
    	}
        catch (FileNotFoundException e) { }
        return fis;
    }
    
    public FileOutputStream openFileForOutput(Context context, String filename) {
    	FileOutputStream fos = null;
        try {
        	// With a null context, or with any other directory, the stream is opened on the path
        	// directly.
        	if(context != null && filesPath.equals(context.getFilesDir().getAbsolutePath())) {
	        	fos = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);
        	} else {
            	File file = new File(filesPath + "/" + filename);
	        	fos = new FileOutputStream(file);
        	}
        }
        catch (FileNotFoundException e) { }
        return fos;
    }
    
    public String filePath(String filename) {
    	return filesPath + "/" + filename;
    }
    
    public boolean deleteFile(String filename) {
    	File file = new File(filesPath + "/" + filename);
    	// Returns false when the file does not exist or cannot be deleted.
    	return file.delete();
    }
}
