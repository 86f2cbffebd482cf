package com.lantenix.access_viewer;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J10: the history store's public calls on table memo. */
@RunWith(RobolectricTestRunner.class)
public class MemoDaoTest {

	@Test
	public void rowsAreFoundUpdatedAndDeletedOldestFirst() {
		// every cursor that the store opens is kept, to see that each call closes its own
		List<Cursor> cursors = new ArrayList<>();
		MemoDao dao = new MemoDao(new MyDBHelper(RuntimeEnvironment.getApplication(), (db, driver, table, query) -> {
			cursors.add(new SQLiteCursor(driver, table, query));
			return cursors.get(cursors.size() - 1);
		}, 1).getWritableDatabase());
		int first = (int) dao.insert("/a.mdb");
		dao.insert("/b.mdb");
		dao.insert("/c.mdb");
		assertEquals(3, dao.get_row_num());

		MyDBEntity entity = dao.findById(first);
		assertEquals("/a.mdb", entity.getValue());
		entity.setValue("/z.mdb");
		assertEquals(1, dao.update(entity));
		assertEquals("/z.mdb", dao.findById(first).getValue());

		List<MyDBEntity_rowId> oldest = dao.find_old(2);
		assertEquals(first, oldest.get(0).getRowId());
		assertEquals(first + 1, oldest.get(1).getRowId());
		assertEquals(1, dao.delete(first));
		// the first row is gone already, so only the second counts
		assertEquals(1, dao.delete_old(oldest));
		assertEquals(1, dao.get_row_num());
		assertEquals("/c.mdb", dao.findAll().get(0).getValue());
		assertThrows(CursorIndexOutOfBoundsException.class, () -> dao.findById(first));
		for (Cursor cursor : cursors) {
			assertTrue(cursor.isClosed());
		}
	}
}
