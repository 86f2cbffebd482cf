package com.lantenix.access_viewer;

/**
 * A row of table memo read for its rowid only (MemoDao.find_old, delete_old).
 */
public class MyDBEntity_rowId extends MyDBEntity {
}
