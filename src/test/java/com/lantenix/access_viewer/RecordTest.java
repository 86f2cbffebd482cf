/*
 * Drives the screens from the main list to RecordActivity2, then to SearchActivity or
 * UpdateActivity, on a fresh three-row Access file for each test. Screens are started through
 * Robolectric by following the intents each one fires. Updates and deletes are checked by reading
 * the file back with Jackcess, apart from the app's UCanAccess connection, and by handing
 * UpdateActivity's result back to the list.
 */
package com.lantenix.access_viewer;

import static com.lantenix.access_viewer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Row;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** J5-J9: from the main screen to a table's records, the search form and the record screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file;
	private Intent asked;

	@Before
	public void makeFile() throws Exception {
		// A new temporary folder per test, so changes made by one test never reach another.
		file = accessFile(new File(tmp.getRoot(), "db.accdb"), false);
	}

	/** Opens the file as another app would and taps its table. */
	private Activity records() throws Exception {
		Activity main = start(new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + file.getPath())));
		ListView tables = views(main, ListView.class).get(0);
		// Taps the only table, "people list"; next starts the screen that the main activity asked
		// for.
		shadowOf(tables).performItemClick(0);
		return next(main);
	}

	/**
	 * Finds a button by its shown label and fails the test if none matches.
	 */
	private static Button button(Activity activity, int text) {
		for (Button button : views(activity, Button.class)) {
			if (button.getText().toString().equals(activity.getString(text))) {
				return button;
			}
		}
		throw new AssertionError("no button " + activity.getString(text));
	}

	/**
	 * Returns the column's values in the table's stored row order.
	 */
	private static List<Object> values(File file, String column) throws Exception {
		List<Object> values = new ArrayList<>();
		try (Database db = DatabaseBuilder.open(file)) {
			for (Row row : db.getTable("people list")) {
				values.add(row.get(column));
			}
		}
		return values;
	}

	@Test
	public void tappingATableListsItsRecords() throws Exception {
		List<String> items = listed(records());
		assertEquals(3, items.size());
		// Only the prefix is checked, since the date and weight formats come from the driver.
		assertTrue(items.get(0), items.get(0).startsWith("Alice, 30, "));
		assertTrue(items.get(2), items.get(2).startsWith("Carol, 52, "));
	}

	/** Fills the search form of the table with the values and presses its search button. */
	private Activity searched(String... values) throws Exception {
		Activity records = records();
		button(records, R.string.search).performClick();
		// Counts the process's open handles on the file before the search form opens.
		int opened = opened(file);
		Activity search = next(records);
		// the form reads the columns from the file and closes it again
		assertEquals(opened, opened(file));
		List<EditText> fields = views(search, EditText.class);
		// One field per column: name, age, born, weight. Values fill from the first field, so
		// search("", "52") sets age only.
		assertEquals(4, fields.size());
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
		button(search, R.string.search).performClick();
		return search;
	}

	private List<String> search(String... values) throws Exception {
		Activity search = searched(values);
		// A valid search finishes the form after starting a record list, which next opens.
		assertTrue(search.isFinishing());
		return listed(next(search));
	}

	@Test
	public void searchListsOnlyTheMatchingRecords() throws Exception {
		// A lower-case name still finds "Bob".
		List<String> byName = search("bob");
		assertEquals(1, byName.size());
		assertTrue(byName.get(0).startsWith("Bob, 41, "));

		List<String> byAge = search("", "52");
		assertEquals(1, byAge.size());
		assertTrue(byAge.get(0).startsWith("Carol, "));

		// Unpadded, slash-separated input matches Bob's born date of 2001-02-03.
		List<String> byDate = search("", "", "2001/2/3");
		assertEquals(1, byDate.size());
		assertTrue(byDate.get(0).startsWith("Bob, "));

		// No values at all list all three records.
		assertEquals(3, search().size());

		// a date in a form that can't be read is shown, and the form stays open
		Activity form = searched("", "", "12/25");
		// Two date parts can't be read, as StringUtilsTest also shows for "1/2", so the form stays
		// open.
		assertFalse(form.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("12/25"));
	}

	private Activity record(Activity records, int pos) throws Exception {
		shadowOf(views(records, ListView.class).get(0)).performItemClick(pos);
		// Kept so that answer can return the result to this same request.
		asked = shadowOf(records).getNextStartedActivityForResult().intent;
		return start(asked);
	}

	/** Hands UpdateActivity's result back to the record list. */
	private void answer(Activity records, Activity update) {
		// RESULT_OK is the only result that makes the list read its records again.
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
		shadowOf(records).receiveResult(asked, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
	}

	@Test
	public void tappingARecordShowsItsValues() throws Exception {
		Activity update = record(records(), 1);
		List<EditText> fields = views(update, EditText.class);
		assertEquals("Bob", fields.get(0).getText().toString());
		assertEquals("41", fields.get(1).getText().toString());
		String shown = shown(update);
		// Position 1 is Bob, shown with rowId 2 out of 3 selected records.
		assertTrue(shown, shown.contains("rowId: 2") && shown.contains("Selected records:3"));
	}

	@Test
	public void updateWritesTheChangedFieldsToTheFile() throws Exception {
		Activity records = records();
		Activity update = record(records, 1);
		List<EditText> fields = views(update, EditText.class);
		fields.get(0).setText("Bobby");
		// a date with its time, and a decimal that the keyboard lets in with its sign
		fields.get(2).setText("2001-02-05 10:20:00.0");
		// Only the two flags are masked out, since the input type also carries its class bits.
		assertEquals(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				fields.get(3).getInputType() & (InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL));
		fields.get(3).setText("-70.5");
		button(update, R.string.update).performClick();
		answer(records, update);
		assertEquals(List.of("Alice", "Bobby", "Carol"), values(file, "name"));
		// Compared as milliseconds, so the stored date must keep the time 10:20.
		assertEquals(Timestamp.valueOf("2001-02-05 10:20:00").getTime(), ((Date) values(file, "born").get(1)).getTime());
		// BigDecimal.equals also compares scale, and "-70.5" has scale 1, the same as the weight
		// column.
		assertEquals(new BigDecimal("-70.5"), values(file, "weight").get(1));
		// the list is read again without an order, and the mirror may now give the row last
		String shown = listed(records).toString();
		// Checked by content rather than position, because the row's place in the list may change.
		assertTrue(shown, shown.contains("Bobby, 41, ") && !shown.contains("Bob, "));
	}

	@Test
	public void deleteRemovesTheRecordAfterConfirming() throws Exception {
		Activity records = records();
		Activity update = record(records, 0);
		button(update, R.string.delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the delete that the confirm button posted.
		idle();
		answer(records, update);
		assertEquals(List.of("Bob", "Carol"), values(file, "name"));
		assertEquals(2, listed(records).size());
		// After the delete, the list read again holds Bob first.
		assertTrue(listed(records).get(0).startsWith("Bob, "));
	}
}
