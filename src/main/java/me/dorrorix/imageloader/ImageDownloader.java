/*
 * Fetches an image by URL into a temporary file and decodes it. It can crop the image to a centred
 * square and scale it, then writes it as JPEG under the given id through the FileHelper. The
 * written bitmap is returned, and a failure during download or decoding yields null.
 */
package me.dorrorix.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the image from the web and writes the file through the FileHelper.
 * 
 * @see me.dorrorix.imageloader.ImageLoader
 *
 */
public class ImageDownloader {
	@SuppressWarnings("unused")
	private final static String TAG = ImageDownloader.class.getSimpleName();
	private final FileHelper fileHelper;
	/**
	 * A zero width or height turns cropping and scaling off.
	 */
	private int scaleWidth = 0;
	private int scaleHeight = 0;

	public ImageDownloader(FileHelper fileHelper) {
		this.fileHelper = fileHelper;
		scaleWidth = 96;
		scaleHeight = 96;	
	}
	
	public ImageDownloader(FileHelper fileHelper, int scaleWidth, int scaleHeight) {
		this.fileHelper = fileHelper;
		this.scaleWidth = scaleWidth;
		this.scaleHeight = scaleHeight;		
	}
	
	public Bitmap downloadImage(String url, String id) {
		// Without a context the temp file goes to the system's temp directory.
		return downloadImage(null, url, id);		
	}
	
	public Bitmap downloadImage(Context context, String url, String id) {
		Bitmap bm = null;
		try {
			URL imageURL = new URL(url);
			URLConnection conn = imageURL.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.connect();
			// The temp file name starts with the URL's hash. The file goes in the app's files
			// directory when a context is given.
			File f = File.createTempFile("imagedownloader" + url.hashCode(), null, context != null ? context.getFilesDir() : null);
			
			InputStream is = null;
			BufferedInputStream bis = null;
			FileOutputStream fous = null;
			try {
				int len1;
				is = conn.getInputStream();
				fous = new FileOutputStream(f);
				bis = new BufferedInputStream(is, 1024);
				byte[] buffer = new byte[1024];
				while ((len1 = bis.read(buffer, 0, 1024)) > 0) {
					fous.write(buffer, 0, len1);
				}
			} catch (Exception e) {
				// The partial file is removed and the error rethrown, so the outer catch returns
				// null.
				f.delete();
				throw new IOException(e);
			} finally {
        if (fous != null) fous.close();
				if (bis != null) bis.close();
				if (is != null) is.close();
			}

			try {
				bm = saveImageFile(f, context, id);
			} finally {
				// The temp file is removed whether or not decoding and saving succeed.
				f.delete();
			}
		} catch (Exception e) { }
		// Null when the download or the decoding failed.
		return bm;
	}

	public Bitmap saveImageFile(File f, Context context, String id) throws IOException {
		FileInputStream fis = new FileInputStream(f);
    Bitmap bm = BitmapFactory.decodeStream(fis);
		
		if(this.scaleWidth != 0 && this.scaleHeight != 0){
			if(bm.getWidth() > bm.getHeight()){
				// For example, a 200x100 image is cut to the 100x100 square starting at x = 100 -
				// 50 = 50. Portrait images are cut vertically in the same way.
				bm = Bitmap.createBitmap(bm, bm.getWidth()/2 - bm.getHeight()/2, 0, bm.getHeight(), bm.getHeight());				
			}
			else{
				bm = Bitmap.createBitmap(bm, 0, bm.getHeight()/2 - bm.getWidth()/2, bm.getWidth(), bm.getWidth());				
			}
			// The square is then resized to the target size, which is 96x96 by default.
			bm = Bitmap.createScaledBitmap(bm, scaleWidth, scaleHeight, true);
		}
        
		fis.close();
		
		// The id serves as the file name inside the helper's directory.
		FileOutputStream fos = fileHelper.openFileForOutput(context, id);
		if(bm != null) {
			//Writes the image to the file as JPEG
			bm.compress(Bitmap.CompressFormat.JPEG, 91, fos);
			fos.flush();
			fos.close();
		}
		return bm;
	}
}
