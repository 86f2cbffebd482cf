package com.lantenix.access_viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: a small Access file, starting screens as Android resolves them, finding views. */
class Screens {

	/** An .accdb with table "people list" (name TEXT, age LONG, born DATE, weight NUMERIC) and three rows; no table when empty. */
	static File accessFile(File file, boolean empty) throws Exception {
		Database db = DatabaseBuilder.create(Database.FileFormat.V2010, file);
		if (!empty) {
			Table people = new TableBuilder("people list")
					.addColumn(new ColumnBuilder("name", DataType.TEXT))
					.addColumn(new ColumnBuilder("age", DataType.LONG))
					.addColumn(new ColumnBuilder("born", DataType.SHORT_DATE_TIME))
					.addColumn(new ColumnBuilder("weight", DataType.NUMERIC).setScale(1))
					.toTable(db);
			people.addRow("Alice", 30, java.sql.Date.valueOf("2000-01-02"), 55.5);
			people.addRow("Bob", 41, java.sql.Date.valueOf("2001-02-03"), 70);
			people.addRow("Carol", 52, java.sql.Date.valueOf("2002-03-04"), 60);
		}
		db.close();
		return file;
	}

	/** Starts the activity that the manifest resolves the intent to, and lets its screen settle. */
	static Activity start(Intent intent) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
				.setup().get();
		idle();
		return activity;
	}

	/** Starts the screen that the given one asked for last. */
	static Activity next(Activity from) throws Exception {
		return start(shadowOf(from).getNextStartedActivity());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The views of a type on the activity's screen, in layout order. */
	static <V extends View> List<V> views(Activity activity, Class<V> type) {
		List<V> found = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), type, found);
		return found;
	}

	/** The main screen's spinner entries. */
	static List<String> entries(Activity main) {
		Spinner spinner = views(main, Spinner.class).get(0);
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			entries.add((String) spinner.getItemAtPosition(i));
		}
		return entries;
	}

	/** The items of the screen's list: the main screen's tables, or a table's records. */
	static List<String> listed(Activity activity) {
		ListView list = views(activity, ListView.class).get(0);
		List<String> items = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			items.add((String) list.getAdapter().getItem(i));
		}
		return items;
	}

	/** All the texts on the activity's screen, a line each. */
	static String shown(Activity activity) {
		StringBuilder shown = new StringBuilder();
		for (TextView text : views(activity, TextView.class)) {
			shown.append(text.getText()).append('\n');
		}
		return shown.toString();
	}

	/** How many of this process's open files are the given file, read from Linux's /proc. */
	static int opened(File file) throws Exception {
		int opened = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalFile().equals(file.getCanonicalFile())) {
				opened++;
			}
		}
		return opened;
	}

	private static <V extends View> void collect(View view, Class<V> type, List<V> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
