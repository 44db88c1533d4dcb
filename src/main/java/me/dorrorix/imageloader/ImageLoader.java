package me.dorrorix.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

import me.dorrorix.R;
import me.dorrorix.util.ServiceStatus;

/**
 * Used to check and load images to ImageView.  The priority is with memory (but with
 * soft references so can be garbage collected if necessary) and then in a
 * file, and if none of them have the image requested then download through a back
 * end process that takes the last requested image first.
 * 
 * @see me.dorrorix.imageloader.MemoryCache
 * @see me.dorrorix.imageloader.ImageDownloader
 * @see me.dorrorix.imageloader.FileHelper
 */
public class ImageLoader {
    
	private final static String TAG = ImageLoader.class.getSimpleName();
    private final MemoryCache memoryCache = new MemoryCache();
    /**
     * Weak keys let recycled views be collected; the value is the url each view currently expects.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final PhotoQueue photoQueue = new PhotoQueue();
    private int stubId = R.drawable.icon_profile;
    
    private final ImageDownloader imageDownloader;
	private final FileHelper fileHelper;
	private final Context context;
    
    
    public ImageLoader(FileHelper fileHelper, ImageDownloader imageDownloader, Context context) {
		this.fileHelper = fileHelper;
		this.imageDownloader = imageDownloader;
		this.context = context;
    }

    //Just produce the URL hash
    private static String urlToId(String url) {
    	// Different urls can share a hash and then share a cache entry and file.
    	return String.valueOf(url.hashCode());
    }
    
    public void setStubImage(int resource) {
    	this.stubId = resource;
    }
    
    public void removeImageView(ImageView imageView) {
    	imageViews.remove(imageView);
    	photoQueue.clean(imageView);
    }
            
    public void displayImage(String url, ImageView imageView) {
    	displayImage(url, imageView, null);
    }
    
    public void displayImage(String url, ImageView imageView, ImageLoaderCallback callback) {
    	if(url == null || imageView == null) return;
        String id = urlToId(url); 

        // Must be recorded before any lookup so a later download can tell whether this view still
        // wants this url.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(id);
        
        if(bitmap != null) {
            if(callback != null) {
            	callback.onBeforeImageLoaded();
            } 
            imageView.setImageBitmap(bitmap);
            if(callback != null) {
            	callback.onAfterImageLoaded();
            } 
        } else {
			//Load the file from disk, otherwise download it from the internet in background
			FileInputStream fis = fileHelper.openFileForInput(id);
			if(fis != null) {
				try {
					BufferedInputStream bis = new BufferedInputStream(fis, 8192);
					Bitmap bm = BitmapFactory.decodeStream(bis);
					// A null decode result is cached as well, so get returns null and the next
					// call decodes again.
					memoryCache.put(id, bm);
					
		        	if(callback != null) {
		        		callback.onBeforeImageLoaded();
		        	}

		            imageView.setImageBitmap(bm);
	
	            	if(callback != null) {
	            		callback.onAfterImageLoaded();
	            	}
				} catch (Exception e) { }
				finally { try { fis.close(); } catch (Exception e) { } }
			}
			else {
            //Set to a stub image by default
            if (stubId != 0) {
            	imageView.setImageResource(stubId);
            }
            // Without a network the stub stays and nothing is queued, so the image is only tried
            // on the next call.
            if(ServiceStatus.isNetworkConnected(context)){
                photoQueue.enqueuePhoto(url, id, imageView, callback);            	
            }
        }
    }
    }
        
    //Background thread to load all the images from the web
    class PhotoQueue {
        private final Stack<QueuedPhoto> photosToLoad = new Stack<QueuedPhoto>();
        /**
         * One thread serves every download in order, taking the newest request first.
         */
        private final Thread photoLoaderThread = new Thread(new PhotoLoader(), "PhotoLoader");
        
        public PhotoQueue() {
            // Below normal priority so downloads yield to the UI thread.
            photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
        }
        
        public void enqueuePhoto(String url, String id, ImageView imageView, ImageLoaderCallback callback) {
            //This ImageView might have been used for another image, so we clear the queue of old tasks before starting.
            clean(imageView);

            QueuedPhoto p = new QueuedPhoto(url, id, imageView, callback);
            synchronized(photosToLoad) {
                //This is a stack for last in first out LIFO principle
                photosToLoad.push(p);
                photosToLoad.notifyAll();
            }
            
            //start thread if it's not started yet
            if(photoLoaderThread.getState() == Thread.State.NEW) {
                // A thread can only be started once; after stopThread it is terminated and never
                // restarted.
                photoLoaderThread.start();
            }
        }
        
        //Clears all the elements in the queue corresponding to this image view
        public void clean(ImageView imageView) {
            // This holds the stack's lock so the loader thread cannot pop
            // concurrently.
            synchronized(photosToLoad) {
            for(int j=0;j < photosToLoad.size();) {
                if(photosToLoad.get(j).imageView == imageView) {
                    photosToLoad.remove(j);
                } else j++;
            }
            }
        }
    
        public void stopThread() {
        	this.photoLoaderThread.interrupt();
        }
        
        class PhotoLoader implements Runnable {
            @Override
			public void run() {
            	try {
                    do {
                        //Thread waits until there are images in the queue to be loaded
                        if(photosToLoad.size() == 0) {
	                        synchronized(photosToLoad) {
	                            photosToLoad.wait();
	                        }
                        }

                        if(photosToLoad.size() != 0) {
                            QueuedPhoto photoToLoad;
                            synchronized(photosToLoad) {
                                if(photosToLoad.isEmpty()) continue;
                                photoToLoad = photosToLoad.pop();
                            }

                            //Download the bitmap from the internet and store it in cache
                            Bitmap bmp = imageDownloader.downloadImage(context, photoToLoad.url, photoToLoad.id);
                            // A failed download stores an empty reference; the next display tries
                            // the disk copy.
                            memoryCache.put(photoToLoad.id, bmp);
	                        
                            //Only display the image if the view still expects this url
	                        String tag = imageViews.get(photoToLoad.imageView);
	                        if(tag != null && tag.equals(photoToLoad.url)) {
	                            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView, photoToLoad.callback);
	                            // The mapping is removed so that a later call for the same view
	                            // starts fresh.
	                            imageViews.remove(photoToLoad.imageView);
	                            //Display the bitmap in the UI thread from a different thread
	                            photoToLoad.imageView.post(bd);
	                        }
                        }
                    
                        // Interrupting the thread ends the loop both here and while it waits.
                        if (Thread.interrupted())
                        	break;

                    } while(true);
                } catch (InterruptedException e) { }
            }
        }
    }
    
    //Represents a photo that can be downloaded.  The QueuedPhoto is used to store the 
    //id used to reference the file as much as the image view where it will be stored
    private class QueuedPhoto {
        public String url;
        public String id;
        public ImageView imageView;
        public ImageLoaderCallback callback;
        
        public QueuedPhoto(String url, String id, ImageView imageView, ImageLoaderCallback callback) {
            this.url = url;
            this.id = id;
            this.imageView = imageView;
            this.callback = callback;
        }
    }
    
    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        ImageLoaderCallback callback;
        public BitmapDisplayer(Bitmap b, ImageView i, ImageLoaderCallback c) {
        	bitmap = b;
        	imageView = i;
        	callback = c;
        }
        
        @Override
        public void run() {
            // A failed download leaves the stub image and skips both callbacks.
            if(bitmap != null) {
                if(callback != null) {
                	callback.onBeforeImageLoaded();
                } 
            	
                imageView.setImageBitmap(bitmap);
                
	            if(callback != null) {
	            	callback.onAfterImageLoaded();
	            }                
            }
        }
    }
    
	public void stopThread() {
		photoQueue.stopThread();
	}

    public void clearCache() {
    	memoryCache.clear();
    }
    
    public void removeFromCacheByUrl(String url) {
    	String id = urlToId(url); 
    	removeFromCacheById(id);
    }

    public void removeFromCacheById(String id) {
    	memoryCache.remove(id);
    }

    public interface ImageLoaderCallback {
    	public void onBeforeImageLoaded();
    	public void onAfterImageLoaded();
    }
}
