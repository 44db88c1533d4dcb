package me.dorrorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import me.dorrorix.server.DorrorixServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the launcher does (or the activity named by -Dscreen), plays the system for what
 * Robolectric only records, prints the visible texts and writes target/screen.png.
 * Run with: mvn -q test -Dtest=AppRun [-Dscreen=me.dorrorix.SomeActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppRun {

	@Test
	public void run() throws Exception {
		// AsyncTasks run at once; their results come as the main looper idles, so the screen shows them.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		DorrorixServer server = DorrorixServer.start(serverFiles());
		try {
			run(System.getProperty("screen"));
		} finally {
			server.stop();
		}
	}

	/** The folder the server replacement serves files from: the pictures at images.example and the published version. */
	private static File serverFiles() throws Exception {
		File files = new File("target/server-files");
		String[] pictures = { "1001/sample1.jpg", "1002/sample2.jpg", "1003/sample3.png", "1004/sample4.JPG", "1005/sample5.JPG" };
		int[] colors = { 0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835, 0xFF8E24AA };
		for (int i = 0; i < pictures.length; i++) {
			File picture = new File(files, "profile_images/" + pictures[i]);
			picture.getParentFile().mkdirs();
			Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colors[i]);
			try (FileOutputStream out = new FileOutputStream(picture)) {
				bitmap.compress(pictures[i].endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		File version = new File(files, "dorrorix/version.json");
		version.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(version)) {
			out.write("[1.0]".getBytes("UTF-8"));
		}
		return files;
	}

	private void run(String screen) throws Exception {
		Intent intent;
		if (screen == null || screen.isEmpty()) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			screen = info.activityInfo.name;
		} else {
			intent = new Intent();
		}
		Class<?> cls;
		try {
			cls = Class.forName(screen);
		} catch (ClassNotFoundException e) {
			System.out.println(screen + " is not in the build yet; open another screen with -Dscreen=<activity class>");
			return;
		}
		intent.setClassName(RuntimeEnvironment.getApplication(), screen);
		// Robolectric's default network has no type name, which a device always gives.
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(network, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
		startServices();
		if (activity instanceof TabActivity) {
			// Robolectric cannot embed a TabActivity's intent tabs: open the selected tab's activity as the host shows it.
			Intent tab = shadowOf(activity).peekNextStartedActivity();
			String current = ((TabActivity) activity).getTabHost().getCurrentTabTag();
			System.out.println("[tab " + current + "]");
			printTexts(activity.getWindow().getDecorView());
			// Robolectric's TabActivity keeps its tabs in a TabHost off the window.
			printTexts(((TabActivity) activity).getTabHost());
			Intent content = ((TabActivity) activity).getTabHost().getCurrentTab() >= 0 ? tabIntent((TabActivity) activity) : tab;
			if (content != null) {
				activity = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content).setup().get();
				startServices();
			}
		}
		System.out.println("[" + activity.getClass().getName() + "]");
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	/** Robolectric's TabHost keeps the tab specs in its shadow. */
	private static Intent tabIntent(TabActivity activity) {
		TabHost.TabSpec spec = shadowOf(activity.getTabHost()).getCurrentTabSpec();
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
	}

	/** Starts the services the app asked for, as Android would. */
	private static void startServices() throws Exception {
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			System.out.println("[service " + service.getComponent().getClassName() + "]");
			Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
					.create().startCommand(0, 1);
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
