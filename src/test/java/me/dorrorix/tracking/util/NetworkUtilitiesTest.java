package me.dorrorix.tracking.util;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.dorrorix.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dump upload that DumpSync runs (DumpSync itself waits for me.dorrorix.tracking.MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilitiesTest extends ServerTest {

	@Test
	public void uploadsDumpFilesAndRefusesWrongPassword() throws Exception {
		register("ann@example.org", "annie", "secret1");
		List<Uri> files = Arrays.asList(csv("1.wifi_scan_action.csv", "a,b\n1,2\n"), csv("3.report.csv", "id,score\n7,42\n"));

		NetworkUtilities.uploadFiles("https://uploads.example/tracking_dumps", files, context, "walk", "ann@example.org", "secret1");
		Map<String, String> dump = server.dumps.get(0);
		assertEquals("id,score\n7,42\n", dump.get("tracking_dump[report]"));
		assertEquals("a,b\n1,2\n", dump.get("tracking_dump[wifi_scan_action]"));
		assertEquals("walk", dump.get("tracking_dump[description]"));

		try {
			NetworkUtilities.uploadFiles("https://uploads.example/tracking_dumps", files, context, "walk", "ann@example.org", "wrong1");
			throw new AssertionError("accepted a wrong password");
		} catch (UnauthorizedException e) {
			assertEquals(1, server.dumps.size());
		}
	}

	private Uri csv(String name, String text) throws Exception {
		File file = new File(context.getCacheDir(), name);
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		return Uri.fromFile(file);
	}
}
