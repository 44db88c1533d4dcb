/*
 * Shows five fixed image URLs in a list, with each image loaded through an ImageLoader. The loader
 * is backed by a FileHelper over the external and internal files directories, using an "images"
 * folder name. SimpleImageAdapter gets the URLs together with the loader.
 */
package me.dorrorix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import me.dorrorix.imageloader.FileHelper;
import me.dorrorix.imageloader.ImageDownloader;
import me.dorrorix.imageloader.ImageLoader;
import me.dorrorix.util.adapter.SimpleImageAdapter;

public class TestImageLoaderList extends Activity {

    private static final String[] DATA = {
            "https://images.example/profile_images/1001/sample1.jpg",
            "https://images.example/profile_images/1002/sample2.jpg",
            "https://images.example/profile_images/1003/sample3.png",
            "https://images.example/profile_images/1004/sample4.JPG",
            "https://images.example/profile_images/1005/sample5.JPG"};

    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list_activity);

        FileHelper mFileHelper = new FileHelper(getApplicationContext().getExternalFilesDir(null), getApplicationContext().getFilesDir() , "images");
        mImageLoader =  new ImageLoader(mFileHelper, new ImageDownloader(mFileHelper), this);
        ListView friendsListView = (ListView) findViewById(R.id.activityListView);

        SimpleImageAdapter adapter = new SimpleImageAdapter(this, R.id.dateTextView, DATA, mImageLoader);

        friendsListView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Stops the loader's thread before the superclass teardown. mImageLoader is always set in
        // onCreate, so it is non-null here.
        mImageLoader.stopThread();
        super.onDestroy();
    }
}
