package com.lantenix.access_viewer;

/**
 * A row of table memo read for its path only (MemoDao.findAll).
 */
public class MyDBEntity2 extends MyDBEntity {
}
