package me.dorrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import me.dorrorix.imageloader.FileHelper;
import me.dorrorix.imageloader.ImageDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The image loader's test list (pictures from the server replacement) and the other two test screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestImageLoaderListTest extends ServerTest {

	@Test
	public void picturesComeFromTheNetworkThenFromTheirFileThenFromMemory() throws Exception {
		// Nothing is saved or cached yet: the first list loads its pictures from the server.
		AppRun.serverFiles();
		ActivityController<TestImageLoaderList> first = Robolectric.buildActivity(TestImageLoaderList.class).setup();
		ImageView picture = picture(first.get(), 0);
		waitFor(() -> red(picture));
		first.destroy();

		// A new list starts with an empty memory: the saved file shows at once.
		ActivityController<TestImageLoaderList> second = Robolectric.buildActivity(TestImageLoaderList.class).setup();
		assertTrue(red(picture(second.get(), 0)));
		for (File file : new File(context.getExternalFilesDir(null), "images").listFiles()) {
			file.delete();
		}
		ListView list = (ListView) second.get().findViewById(R.id.activityListView);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(red((ImageView) row.findViewById(R.id.iconPlaceholder)));
		second.destroy();

		// Called without a context, the downloader still returns and saves the picture.
		File images = new File(context.getExternalFilesDir(null), "images");
		Bitmap downloaded = new ImageDownloader(new FileHelper(null, images.getParentFile(), "images"))
				.downloadImage("https://images.example/profile_images/1001/sample1.jpg", "plain");
		assertTrue(downloaded != null && new File(images, "plain").exists());
	}

	@Test
	public void placeholderScreensOpen() {
		UnderConstructionActivity placeholder = Robolectric.buildActivity(UnderConstructionActivity.class).setup().get();
		View content = ((ViewGroup) placeholder.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Under construction", ((TextView) content).getText().toString());
		Robolectric.buildActivity(TestActivity.class).setup();
	}

	private static ImageView picture(TestImageLoaderList screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.activityListView);
		return (ImageView) list.getChildAt(row).findViewById(R.id.iconPlaceholder);
	}

	/** Whether the picture shows the red of the first served picture, give or take JPEG's shifts. */
	private static boolean red(ImageView picture) {
		if (!(picture.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((pixel >> shift & 0xFF) - (0xE53935 >> shift & 0xFF)) > 8) {
				return false;
			}
		}
		return true;
	}
}
