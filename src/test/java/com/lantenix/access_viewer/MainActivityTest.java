/*
 * Launches the main screen under Robolectric, either through the launcher intent or through a VIEW
 * intent carrying a file URI, after seeding the history that the screen reads at start. Access
 * files are built in a temporary folder with Screens.accessFile. The tests then check the spinner
 * of past paths, the table list of the selected path, the messages for unusable paths, the
 * trimming of a long history, and the file-browser dialog.
 */
package com.lantenix.access_viewer;

import static com.lantenix.access_viewer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J1-J4: the main screen, its history, the file browser and files handed over by other apps. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MemoDao history;

	@Before
	public void openHistory() {
		// Opens memo.db at version 1, the same file the activity reads, so rows inserted here
		// appear as history on launch.
		history = new MemoDao(new MyDBHelper(RuntimeEnvironment.getApplication(), null, 1).getWritableDatabase());
	}

	/**
	 * Starts the app as a home screen would, through the manifest's launcher entry.
	 */
	private static Activity launch() throws Exception {
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lantenix.access_viewer"));
	}

	@Test
	public void startShowsTitleAndNewestDistinctHistory() throws Exception {
		for (int i = 0; i < 12; i++) {
			history.insert("/none/" + i + ".accdb");
		}
		// That makes 13 rows with 12 distinct paths; newest-first, with the duplicate dropped,
		// gives 11, 10, …, 0, and the spinner keeps only the first ten, 11 down to 2.
		history.insert("/none/11.accdb");
		Activity main = launch();
		assertTrue(shown(main).startsWith("Access_Viewer 1 (1.0)\n" + main.getString(R.string.own_risk)));
		List<String> expected = new ArrayList<>();
		for (int i = 11; i >= 2; i--) {
			expected.add("/none/" + i + ".accdb");
		}
		assertEquals(expected, entries(main));
	}

	@Test
	public void startTrimsHistoryAbove350Rows() throws Exception {
		for (int i = 0; i < 360; i++) {
			history.insert("/none/" + i + ".accdb");
		}
		launch();
		// 360 rows leave 60 above the limit; the toast reports how many were deleted.
		assertEquals("60", ShadowToast.getTextOfLatestToast());
		// 300 kept, and the path that the start selects is recorded again
		assertEquals(301, history.get_row_num());
		// Rowids 1 to 60 are gone, so the oldest row left is 61.
		assertEquals(61, history.find_old(1).get(0).getRowId());
	}

	@Test
	public void choosingAPathListsItsTablesOrSaysWhyNot() throws Exception {
		String good = accessFile(new File(tmp.getRoot(), "good.accdb"), false).getPath();
		String empty = accessFile(new File(tmp.getRoot(), "empty.accdb"), true).getPath();
		String missing = new File(tmp.getRoot(), "missing.mdb").getPath();
		String text = tmp.newFile("notes.txt").getPath();
		File broken = tmp.newFile("broken.mdb");
		Files.write(broken.toPath(), "not a database".getBytes());
		// Inserted with good last, so good is the newest entry, heads the spinner and is selected
		// at start.
		for (String path : Arrays.asList(broken.getPath(), text, missing, empty, good)) {
			history.insert(path);
		}
		Activity main = launch();
		assertEquals(Arrays.asList(good, empty, missing, text, broken.getPath()), entries(main));
		assertEquals(Arrays.asList("people list"), listed(main));
		assertTrue(shown(main).contains(main.getString(R.string.tap_table)));

		Spinner spinner = views(main, Spinner.class).get(0);
		spinner.setSelection(1);
		// Runs the selection callback that the spinner posted to the main looper.
		idle();
		// An Access file that opens but holds no table.
		assertTrue(shown(main).contains(main.getString(R.string.no_table)));
		assertEquals(0, listed(main).size());

		spinner.setSelection(2);
		idle();
		assertTrue(shown(main).contains(main.getString(R.string.no_database) + missing));

		spinner.setSelection(3);
		idle();
		// Rejected by its extension before any attempt to open it.
		assertTrue(shown(main).contains(text + main.getString(R.string.db_not_access_db)));

		// Reset so that a toast from an earlier step can't satisfy the check below.
		ShadowToast.reset();
		spinner.setSelection(4);
		idle();
		// broken.mdb passes the extension check but fails to open, which gives the generic error
		// toast.
		assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
	}

	private static List<String> dialogItems() {
		List<String> items = new ArrayList<>();
		for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
			items.add(item.toString());
		}
		return items;
	}

	private static void pick(String item) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Clicks the item by its label's position in the latest dialog.
		shadowOf(dialog).clickOnItem(dialogItems().indexOf(item));
	}

	@Test
	public void browsingListsFoldersAndAccessFilesAndOpensThePick() throws Exception {
		File root = tmp.getRoot();
		accessFile(new File(root, "a.accdb"), false);
		tmp.newFile("notes.txt");
		File picked = accessFile(new File(tmp.newFolder("sub"), "b.mdb"), false);
		history.insert(new File(root, "a.accdb").getPath());
		Activity main = launch();
		// The first button opens the browser; the expected items show that it starts in the folder
		// of the selected a.accdb.
		views(main, Button.class).get(0).performClick();

		List<String> items = dialogItems();
		assertEquals("<parent>", items.get(0));
		// Listing order isn't fixed, so the items are sorted; folders end with "/", and notes.txt
		// is filtered out.
		assertEquals(Arrays.asList("a.accdb", "sub/"), items.subList(1, items.size()).stream().sorted().toList());
		pick("sub/");
		assertEquals(Arrays.asList("<parent>", "b.mdb"), dialogItems());
		pick("<parent>");
		// Back in the root: <parent>, a.accdb and sub/.
		assertEquals(3, dialogItems().size());
		pick("sub/");
		pick("b.mdb");
		idle();
		// The picked file becomes the newest history entry and its tables are listed.
		assertEquals(picked.getPath(), entries(main).get(0));
		assertEquals(Arrays.asList("people list"), listed(main));
	}

	@Test
	public void aFileHandedOverByAnotherAppListsItsTables() throws Exception {
		File file = accessFile(new File(tmp.newFolder("my files"), "c.accdb"), false);
		// The folder name holds a space; encoding everything except "/" keeps the separators and
		// turns the space into %20, which the app must decode to show the plain path.
		Activity main = start(new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + Uri.encode(file.getPath(), "/"))));
		assertEquals(file.getPath(), entries(main).get(0));
		assertEquals(Arrays.asList("people list"), listed(main));
	}
}
