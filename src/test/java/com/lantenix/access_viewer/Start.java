package com.lantenix.access_viewer;

import static com.lantenix.access_viewer.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Not a test (the plain test run leaves it out): starts the app in Robolectric as a phone does,
 * from the manifest's launcher entry, or with -Ddb=PATH from a VIEW intent as another app would
 * hand over a file, and prints what the main screen shows. It asserts nothing.
 * Run: mvn -B -q test -Dtest=Start [-Ddb=/path/to/file.accdb]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void main() throws Exception {
		String db = System.getProperty("db");
		Intent intent = db == null
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lantenix.access_viewer")
				: new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + Uri.encode(new File(db).getAbsolutePath(), "/")));
		Activity main = start(intent);
		System.out.println("--- screen ---\n" + shown(main) + "--- spinner ---\n" + entries(main)
				+ "\n--- tables ---\n" + listed(main));
	}
}
