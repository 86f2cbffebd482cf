/*
 * Plain JUnit tests without Robolectric for StringUtils' Access-extension check, its normalising
 * of search dates, its strict date parsing and its column type names.
 */
package com.lantenix.access_viewer;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Calendar;

/** J11: the text and date helpers. */
public class StringUtilsTest {

	@Test
	public void accessFilesAreKnownByTheirExtension() {
		assertTrue(StringUtils.checkifAccessFile("/sdcard/a.mdb"));
		assertTrue(StringUtils.checkifAccessFile("B.ACCDB"));
		assertFalse(StringUtils.checkifAccessFile("a.mdb.txt"));
		// Without a dot before the extension the name is not accepted; upper case is accepted.
		assertFalse(StringUtils.checkifAccessFile("mdb"));
		assertFalse(StringUtils.checkifAccessFile(""));
	}

	@Test
	public void searchDatesAreWrittenInFull() {
		// Eight bare digits give a six-digit fraction; separated input is zero-padded, trimmed and
		// keeps whatever fraction it has, so .6 becomes .600.
		assertEquals("2020-01-02 00:00:00.000000", StringUtils.format_timestamp("20200102"));
		assertEquals("2020-01-02 00:00:00", StringUtils.format_timestamp("2020/1/2"));
		assertEquals("2020-01-02 03:04:00", StringUtils.format_timestamp(" 2020-1-2 3:4 "));
		assertEquals("2020-01-02 03:04:05.600", StringUtils.format_timestamp("2020-1-2 3:4:5.6"));
		// Missing parts and a five-digit year both throw rather than return.
		assertThrows(IllegalArgumentException.class, () -> StringUtils.format_timestamp("1/2"));
		assertThrows(IllegalArgumentException.class, () -> StringUtils.format_timestamp("12345/1/2"));
	}

	@Test
	public void datesAreParsedStrictly() {
		Calendar cal = StringUtils.toCalendar("2020-1-2 3:4");
		assertEquals(2020, cal.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, cal.get(Calendar.MONTH));
		assertEquals(2, cal.get(Calendar.DATE));
		assertEquals(3, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(4, cal.get(Calendar.MINUTE));
		// An hour without minutes is rejected.
		assertThrows(IllegalArgumentException.class, () -> StringUtils.toCalendar("2020/01/02 03"));

		assertEquals(java.sql.Date.valueOf("2020-01-02").getTime(), StringUtils.toDate("2020/01/02", null).getTime());
		// A bad month or empty text gives null, not an exception.
		assertNull(StringUtils.toDate("2020/13/02", ""));
		assertNull(StringUtils.toDate("", "yyyy/MM/dd"));
	}

	@Test
	public void columnTypesHaveDisplayNames() {
		// The codes are java.sql.Types numbers: 12 VARCHAR, 4 INTEGER, 93 TIMESTAMP; any other
		// code gives "unknown".
		assertEquals("text10", StringUtils.toTypeName(12, (short) 20));
		assertEquals("long", StringUtils.toTypeName(4, (short) 4));
		assertEquals("date/time", StringUtils.toTypeName(93, (short) 8));
		assertEquals("unknown", StringUtils.toTypeName(99, (short) 0));
	}
}
