/*
 * Keeps a history of path strings in the SQLite table memo and reads it back in rowid order,
 * treating larger rowids as newer. MainActivity inserts a row on every choice and shows findAll in
 * its spinner. On start it trims old rows with get_row_num, find_old and delete_old. Every method
 * works on the SQLiteDatabase passed to the constructor and closes its own cursor.
 */
package com.lantenix.access_viewer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MemoDao {

    // テーブル名
    private static final String TABLE_NAME = "memo";

    // カラム
    private static final String COLUMN_ID = "rowid";
    private static final String COLUMN_DATA = "data";
    /**
     * Single-column projections: COLUMNS_ID serves counting and finding old rows, and COLUMNS_DATA
     * serves the spinner values.
     */
    private static final String[] COLUMNS_ID = { COLUMN_ID };
    private static final String[] COLUMNS_DATA = { COLUMN_DATA };

    /**
     * findById reads columns by position, so rowid must stay at index 0 and data at index 1.
     */
    private static final String[] COLUMNS = { COLUMN_ID, COLUMN_DATA };

    // SQLiteDatabase
    private SQLiteDatabase db;

    public MemoDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Memoテーブルから最新10件取得
     */
    public List<MyDBEntity2> findAll() {
        List<MyDBEntity2> entityList = new ArrayList<>();

        // distinct set to true removes repeated paths, descending rowid puts recent inserts first,
        // and the limit keeps at most 10 rows.
        Cursor cursor = db.query(
                true,
                TABLE_NAME, // テーブル名
                COLUMNS_DATA, // 取得カラム
                null, // 選択条件
                null, // 選択条件値
                null, // グループ条件
                null, // 抽出条件
                COLUMN_ID + " DESC", // 並び
                "10"); // LIMIT
        while (cursor.moveToNext()) {

            MyDBEntity2 entity = new MyDBEntity2();
            // Column 0 is data, the only projected column.
            entity.setValue(cursor.getString(0));

            entityList.add(entity);
        }
        cursor.close();
        return entityList;
    }


    /**
     * Memoテーブルから賞味期限切れのデータを削除する用
     */
    public List<MyDBEntity_rowId> find_old(int count) {
        List<MyDBEntity_rowId> entityList = new ArrayList<>();

        // Returns the oldest count rowids. The limit must be positive, because SQLite treats a
        // negative LIMIT as no limit and would return every row. The caller passes count - 300,
        // which is over 50.
        Cursor cursor = db.query(
                true,
                TABLE_NAME, // テーブル名
                COLUMNS_ID, // 取得カラム
                null, // 選択条件
                null, // 選択条件値
                null, // グループ条件
                null, // 抽出条件
                COLUMN_ID + " ASC", // 並び
                "" + count); // LIMIT
        while (cursor.moveToNext()) {

            MyDBEntity_rowId entity = new MyDBEntity_rowId();
            entity.setRowId(cursor.getInt(0));

            entityList.add(entity);
        }
        cursor.close();
        return entityList;
    }


    /**
     * Memoテーブルの件数を取得
     */
    public int get_row_num() {
        // Counts by fetching every rowid and taking the cursor's row count; with 351 rows it
        // returns 351, which makes the caller trim.
        Cursor cursor = db.query(
                false,
                TABLE_NAME, // テーブル名
                COLUMNS_ID, // 取得カラム
                null, // 選択条件
                null, // 選択条件値
                null, // グループ条件
                null, // 抽出条件
                null, // 並び
                null); // LIMIT
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 指定したIDのデータを取得
     */
    public MyDBEntity findById(int id) {
        // An int id concatenates to digits with an optional minus sign, so it is placed straight
        // into the selection without selection args.
        String andWhere = COLUMN_ID + "=" + id;
        Cursor cursor = db.query(
                TABLE_NAME, // テーブル名
                COLUMNS, // 取得カラム
                andWhere, // 選択条件
                null, // 選択条件値
                null, // グループ条件
                null, // 抽出条件
                null); // 並び
        // The finally block closes the cursor even when reading the row throws.
        try {
            cursor.moveToNext();
            MyDBEntity entity = new MyDBEntity();
            entity.setRowId(cursor.getInt(0));
            entity.setValue(cursor.getString(1));
            return entity;
        } finally {
            cursor.close();
        }
    }
    /**
     * INSERT
     */
    public long insert(String data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATA, data);
        // SQLiteDatabase.insert returns the new rowid, or -1 when the row could not be inserted.
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * UPDATE
     */
    public int update(MyDBEntity entity) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATA, entity.getValue());
        String andWhere = COLUMN_ID + "=" + entity.getRowId();
        // Returns the number of rows changed, which is 0 when no row has that rowid.
        return db.update(TABLE_NAME, values, andWhere, null);
    }

    /**
     * DELETE
     */
    public int delete(int id) {
        String andWhere = COLUMN_ID + "=" + id;
        // Returns the number of rows removed, 0 or 1 for a single rowid.
        return db.delete(TABLE_NAME, andWhere, null);
    }

    /**
     * DELETE
     */
    public int delete_old(List<MyDBEntity_rowId> list_rowid) {
        int intKaeshi=0;
        for (MyDBEntity_rowId entity : list_rowid) {
        	// Only ids whose delete removed a row are counted, so the result can be lower than the
        	// list size if a row was already gone.
        	if(delete(entity.getRowId()) > 0){
        		intKaeshi++;
        	}
        }
	return intKaeshi;
    }
}
