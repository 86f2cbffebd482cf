/*
 * Static helpers for the viewer: choosing an EditText keyboard from a java.sql.Types code, cutting
 * strings from either end, testing Access file extensions, normalizing loosely typed date and time
 * text, parsing dates, and naming column types for display. format_timestamp and the private
 * format share one scheme. Text without "/" or "-" is read by fixed positions; otherwise it is
 * split on separators and each token is padded by fillString to a fixed width. toCalendar builds
 * on format. The two fillString overloads are chained: the five-argument one rejects a token
 * longer than its field, and the four-argument one pads it.
 */
package com.lantenix.access_viewer;

import android.text.InputType;
import android.widget.EditText;

import java.sql.Date;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class StringUtils {
	/**
	 * Fractional numeric types get a signed decimal keyboard, INTEGER and SMALLINT a signed
	 * whole-number one, BOOLEAN a text one so "true" can be typed, TIMESTAMP the datetime class;
	 * any other code, Types.NULL included, gets plain text.
	 */
	public static void set_edit_text_input_type(EditText et, int input_type) {
		switch (input_type) {

		// 数値型
		case Types.TINYINT:// Type_TINYINT
		case Types.NUMERIC: // Type_DECIMAL
		case Types.DECIMAL:// Type_CURRENCY
		case Types.FLOAT: // Type_FLOAT(4byte)
		case Types.DOUBLE: // Type_REAL(8byte)
			et.setInputType(
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;

		case Types.INTEGER: // Type_LONG
		case Types.SMALLINT: // Type_INT
			et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			break;

		case Types.BOOLEAN:// Type_Yesno 0/-1
			et.setInputType(InputType.TYPE_CLASS_TEXT);

			break;
		// Text型
		case Types.LONGVARCHAR:
		case Types.VARCHAR:
			et.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		// 日付け型
		case Types.TIMESTAMP:// Type_Date_Time
			et.setInputType(InputType.TYPE_CLASS_DATETIME);
			break;

		default:
			et.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
	}



/**
 * 左から何文字か取り出す
 */
	public static String leftstring(String value, int length) {
		try {
			// A negative length, one past the end or a null value throws and is caught, so the
			// input comes back unchanged; leftstring("ab", 5) returns "ab".
			value = value.substring(0, length);
		} catch (Exception e) {
			// 何もしないで現状を返す
		}
		return value;
	}



	/**
	 * 右から何文字か取り出す
	 */
	public static String rightstring(String value, int length) {
		try {
			// A value shorter than length comes back whole; rightstring("x.mdb", 4) gives ".mdb",
			// and a null value is returned as null after the caught exception.
			if (value.length() >= length) {
				value = value.substring(value.length() - length);
			} else {
				value = value.substring(0);
			}
		} catch (Exception e) {
			// 何もしないで現状を返す
		}
		return value;
	}


	/**
	 * Accessファイルの拡張子(.mdb/.accdb)か判定する
	 */
	public static boolean checkifAccessFile(String strFile) {
		boolean blnav = true;
		try {
			// Only all-lower or all-upper extensions pass, so ".Mdb" is rejected; a null path
			// throws inside the test and yields false.
			if (!rightstring(strFile, 4).equals(".mdb") && !rightstring(strFile, 4).equals(".MDB")
					&& !rightstring(strFile, 6).equals(".accdb") && !rightstring(strFile, 6).equals(".ACCDB")) {

				blnav = false;
			}
		} catch (Exception e) {
			blnav = false;
		}
		return blnav;
	}


	public static final String DATE_PATTERN = "yyyy-MM-dd";
	/**
	 * 日付文字列をCalendar型に変換して返す。 変換できなかった場合はIllegalArgumentException。
	 */
	public static Calendar toCalendar(String _strDate) {

		// format yields a "yyyy/MM/dd" prefix with optional time parts, which is why fixed offsets
		// 0-4, 5-7 and 8-10 can be read below.
		String strDate = format(_strDate);

		Calendar cal = Calendar.getInstance();
		// With leniency off, an out-of-range field such as month 13 is not rolled over; Calendar
		// throws when the fields are next computed, which happens on the caller's first read.
		cal.setLenient(false);
		int yyyy = Integer.parseInt(strDate.substring(0, 4));
		int MM = Integer.parseInt(strDate.substring(5, 7));
		int dd = Integer.parseInt(strDate.substring(8, 10));
		int HH = cal.get(java.util.Calendar.HOUR_OF_DAY);
		int mm = cal.get(java.util.Calendar.MINUTE);
		int ss = cal.get(java.util.Calendar.SECOND);
		int SSS = cal.get(java.util.Calendar.MILLISECOND);

		// clear() zeroes every field, so the hour, minute, second and millisecond read from the
		// current time above are discarded and unset time parts stay at 0.
		cal.clear();
		cal.set(yyyy, MM - 1, dd);

		// The length of the normalized text picks how many time parts are read: 10 date only, 16
		// adds hour and minute, 19 seconds, 23 milliseconds; any other length throws.
		switch (strDate.length()) {
		case 10: // yyyy/MM/dd型
			return cal;
		case 16: // yyyy/MM/dd HH:mm型
			HH = Integer.parseInt(strDate.substring(11, 13));
			mm = Integer.parseInt(strDate.substring(14, 16));
			cal.set(java.util.Calendar.HOUR_OF_DAY, HH);
			cal.set(java.util.Calendar.MINUTE, mm);
			return cal;
		case 19: // yyyy/MM/dd HH:mm:ss型
			HH = Integer.parseInt(strDate.substring(11, 13));
			mm = Integer.parseInt(strDate.substring(14, 16));
			ss = Integer.parseInt(strDate.substring(17, 19));
			cal.set(java.util.Calendar.HOUR_OF_DAY, HH);
			cal.set(java.util.Calendar.MINUTE, mm);
			cal.set(java.util.Calendar.SECOND, ss);
			return cal;
		case 23: // yyyy/MM/dd HH:mm:ss.SSS型
			HH = Integer.parseInt(strDate.substring(11, 13));
			mm = Integer.parseInt(strDate.substring(14, 16));
			ss = Integer.parseInt(strDate.substring(17, 19));
			SSS = Integer.parseInt(strDate.substring(20, 23));
			cal.set(java.util.Calendar.HOUR_OF_DAY, HH);
			cal.set(java.util.Calendar.MINUTE, mm);
			cal.set(java.util.Calendar.SECOND, ss);
			cal.set(java.util.Calendar.MILLISECOND, SSS);
			return cal;
		default:
			throw new IllegalArgumentException("can not read" + strDate + "can not read");
		}
	}

	/**
	 * with YYYY-m,d,h,m,s,ss 型を YYYY-MM-DD HH:MM:SS.ssss型に変更する。
	 */
	public static String format_timestamp(String str) {
		// Blank or fewer than eight non-space characters is rejected before any substring is
		// taken.
		if ((str == null) || (str.trim().length() < 8)) {
			throw new IllegalArgumentException("can not read" + str + "can not read");
		}
		String userDate = "";// 返り値
		String yyyy;
		String MM;
		String dd;
		String HH;
		String mm;
		String ss;
		str = str.trim();
		// case MM/dd型 yyyy/mm/dd型 yyyy - MM - DD型 YYYYMMDD型 YYYYMMDDHHMM型
		if ((str.indexOf("/") == -1) && (str.indexOf("-") == -1)) {
			// "/", "-"が無い型は次の２つしかないはず
			if (str.length() == 8) {
				yyyy = str.substring(0, 4);
				MM = str.substring(4, 6);
				dd = str.substring(6, 8);
				userDate = yyyy + "-" + MM + "-" + dd + " 00:00:00.000000";
			} else {
				yyyy = str.substring(0, 4);
				MM = str.substring(4, 6);
				dd = str.substring(6, 8);
				HH = str.substring(9, 11);
				mm = str.substring(12, 14);
				ss = str.substring(15, 17);
				userDate = yyyy + "-" + MM + "-" + dd + " " + HH + ":" + mm + ":" + ss + ".000000";
			}

		} else {
			// Consecutive separators count as one; tokens after the seventh are read but ignored
			// by the switch.
			StringTokenizer token = new StringTokenizer(str, "_/-:. ");
			StringBuffer result = new StringBuffer();
			String temp = "";
			int i = 0;
			while (token.hasMoreTokens()) {
				temp = token.nextToken();
				switch (i) {
				case 0:
					// The year is padded on the left with "20", so a two-digit year gains that
					// prefix; month to second are zero-padded to two digits.
					yyyy = fillString(str, temp, "L", "20", 4);
					result.append(yyyy);
					break;
				case 1:
					MM = fillString(str, temp, "L", "0", 2);
					result.append("-" + MM);
					break;
				case 2:
					dd = fillString(str, temp, "L", "0", 2);
					result.append("-" + dd);
					break;
				case 3:
					HH = fillString(str, temp, "L", "0", 2);
					result.append(" " + HH);
					break;
				case 4:
					mm = fillString(str, temp, "L", "0", 2);
					result.append(":" + mm);
					break;
				case 5:
					ss = fillString(str, temp, "L", "0", 2);
					result.append(":" + ss);
					break;
				case 6:
					// Milliseconds are padded on the right, so "5" becomes "500".
					String SSS = fillString(str, temp, "R", "0", 3);
					result.append("." + SSS);
					break;
				}
				i = i + 1;
			}
			// Missing time parts are filled with zeros: three tokens add " 00:00:00", four add
			// ":00:00", five add ":00"; one or two tokens get nothing added.
			if (i == 3) {
				result.append(" " + "00:00:00");
			}
			if (i == 4) {
				result.append(":" + "00:00");
			}
			if (i == 5) {
				result.append(":" + "00");
			}
			userDate = result.toString();
		}
		return userDate;
	}

	/**
	 * MM/dd型 yyyy/mm/dd型 yyyy/MM/DD yyyy/MM/DD型 YYYYMMDD型 YYYYMMDDHHMM型
	 * YYYYMMDDHHMMSS型可変長検査・yyyyと4桁MM/dd/hh/mm/ssと2桁ms編集・SSSと3桁編集して返す。
	 */

	private static String format(String str) {
		// Same parsing as format_timestamp but joins the date with "/" and adds no default time,
		// so toCalendar sees lengths 10, 16, 19 or 23 for three, five, six or seven tokens.
		if ((str == null) || (str.trim().length() < 8)) {
			throw new IllegalArgumentException("can not read" + str + "can not read");
		}
		String userDate = "";// 返り値
		String yyyy;
		String MM;
		String dd;
		String HH;
		String mm;
		String ss;

		str = str.trim();
		// case MM/dd型 yyyy/mm/dd型 yyyy/MM/DD yyyy/MM/DD型 YYYYMMDD型 YYYYMMDDHHMM型
		if ((str.indexOf("/") == -1) && (str.indexOf("-") == -1)) {
			// "/", "-" が無い型は次の２つしか無いはず
			if (str.length() == 8) {
				yyyy = str.substring(0, 4);
				MM = str.substring(4, 6);
				dd = str.substring(6, 8);
				userDate = yyyy + "/" + MM + "/" + dd;
			} else {
				yyyy = str.substring(0, 4);
				MM = str.substring(4, 6);
				dd = str.substring(6, 8);
				HH = str.substring(9, 11);
				mm = str.substring(12, 14);
				ss = str.substring(15, 17);
				userDate = yyyy + "/" + MM + "/" + dd + " " + HH + ":" + mm + ":" + ss;
			}

		} else {
			StringTokenizer token = new StringTokenizer(str, "_/-:. ");
			StringBuffer result = new StringBuffer();
			String temp = "";
			int i = 0;
			while (token.hasMoreTokens()) {
				temp = token.nextToken();
				switch (i) {
				case 0:
					yyyy = fillString(str, temp, "L", "20", 4);
					result.append(yyyy);
					break;
				case 1:
					MM = fillString(str, temp, "L", "0", 2);
					result.append("/" + MM);
					break;
				case 2:
					dd = fillString(str, temp, "L", "0", 2);
					result.append("/" + dd);
					break;
				case 3:
					HH = fillString(str, temp, "L", "0", 2);
					result.append(" " + HH);
					break;
				case 4:
					mm = fillString(str, temp, "L", "0", 2);
					result.append(":" + mm);
					break;
				case 5:
					ss = fillString(str, temp, "L", "0", 2);
					result.append(":" + ss);
					break;
				case 6:
					String SSS = fillString(str, temp, "R", "0", 3);
					result.append("." + SSS);
					break;
				}
				i = i + 1;
			}
			userDate = result.toString();
		}
		return userDate;
	}

	/**
	 * 文字列を編集するだけで再利用可。 文字列の先頭にゼロを埋め込んだりする処理だけど・・・ 再利用可能なものは外だし
	 */
	private static String fillString(String str, String temp, String position, String addStr, int len) {
		// A token wider than its field, such as a three-digit month, is rejected with the whole
		// input in the message.
		if (temp.length() > len) {
			throw new IllegalArgumentException("can not read" + str + "can not read");
		}
		return fillString(temp, position, len, addStr);
	}

	/**
	 * Pads baseStr to len with toStr: "L" or "l" inserts at the front, anything else appends; "7"
	 * with "L", 2, "0" gives "07".
	 */
	private static String fillString(String baseStr, // 文字列
			String ins, // 追加位置 (L:先頭)
			int len, // 最終的な文字列の長さ
			String toStr) { // 個々に加える文字列
		// An empty pad could never lengthen the string and the loop would not end, so it is
		// refused.
		if (toStr == null || toStr.length() == 0) {
			throw new IllegalArgumentException("can not read BddStr=" + toStr);
		}
		if (baseStr == null) {
			baseStr = "";
		}
		StringBuffer source = new StringBuffer(baseStr);
		while (len > source.length()) {
			if (ins.equalsIgnoreCase("l")) { // 先頭からデータを入れてゆく
				int sum = source.length() + toStr.length();
				if (sum > len) {
					// When a whole toStr would overshoot, only its leading characters are
					// inserted; "5" padded to 4 with "20" gives "205", then "2205".
					String tmpStr = toStr.substring(0, toStr.length() - (sum - len));
					source.insert(0, tmpStr);
				} else {
					source.insert(0, toStr);
				}
			} else {
				source.append(toStr);
			}
		}
		if (source.length() == len) {
			return source.toString();
		} else {
			// Appending a multi-character toStr can overshoot len, so the result is cut back to
			// len characters.
			return source.toString().substring(0, len);
		}
	}

	/**
	 * 文字列を指定した書式でDate型に変換する。 書式の指定が無い場合は yyyy/MM/dd。 変換できない場合はnull。
	 */

	public static Date toDate(String dtString, String pattern) {
		Date result = null;
		if (dtString == null || dtString == "") {
			return null;
		}
		// A null or empty pattern falls back to slash-separated year, month and day.
		if (pattern == null || pattern.isEmpty()) {
			pattern = "yyyy/MM/dd";
		}

		// 文字列を日付に変換して返す

		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		// Strict parsing turns out-of-range values into a ParseException, which the method reports
		// as null.
		dateFormat.setLenient(false);
		try {
			// The parsed instant is carried over as milliseconds into a java.sql.Date.
			result = new Date(dateFormat.parse(dtString).getTime());
		} catch (ParseException e) {
		}
		return result;

	}

	public static java.util.Date convertString2Date(String dateString) {
		java.util.Date result = null;
		// Lenient by default, unlike toDate; an unparseable string yields null.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			result = df.parse(dateString);
		} catch (ParseException e) {
		}
		return result;
	}

	/**
	 * Returns the current local date in the same "yyyy-MM-dd 00:00:00.000000" shape that
	 * format_timestamp produces for eight-digit input.
	 */
	public static String kyounohiduke() {

		Calendar cal1 = Calendar.getInstance();
		int day = 0;
		// Adding zero days leaves the calendar on the current date.
		cal1.add(Calendar.DATE, day);
		int year = cal1.get(Calendar.YEAR);
		int month = cal1.get(Calendar.MONTH) + 1;
		day = cal1.get(Calendar.DATE);

		return String.format("%04d-%02d-%02d 00:00:00.000000", year, month, day);

	}

	/**
	 * データ型の表示名を返す
	 */
	public static String toTypeName(int sqltype, short column_length) {
		String strKaeshi = "unknown";
					if (sqltype == Types.TINYINT) {
				strKaeshi = "byte";
			}

			if (sqltype == Types.LONGVARBINARY) {
				strKaeshi = "OLE object";

			}

			if (sqltype == Types.BINARY) {
				strKaeshi = "binary";
			}

			if (sqltype == Types.LONGVARCHAR) {
				strKaeshi = "memo";
			}

			if (sqltype == Types.CHAR) {
				strKaeshi = "hyper_link";
			}

			// Type_DECIMAL
			if (sqltype == Types.NUMERIC) {
				strKaeshi = "decimal";
			}

			// Type_CURRENCY
			if (sqltype == Types.DECIMAL) {
				strKaeshi = "currency";

			}

			// Type_LONG
			if (sqltype == Types.INTEGER) {
				strKaeshi = "long";
			}

			// Type_INT
			if (sqltype == Types.SMALLINT) {
				strKaeshi = "int";
			}

			// Type_FLOAT(4byte)
			if (sqltype == Types.FLOAT) {
				strKaeshi = "float";
			}

			// Type_REAL(8byte)
			if (sqltype == Types.DOUBLE) {
				strKaeshi = "double";
			}

			// Text型
			if (sqltype == Types.VARCHAR) {
				// The column length is halved for display, so a length of 100 shows "text50".
				strKaeshi = "text" + (column_length / 2);
			}

			// Type_Yesno 0/-1
			if (sqltype == Types.BOOLEAN) {
				strKaeshi = "true/false";
			}

			// 日付け型
			if (sqltype == Types.TIMESTAMP) {// Type_Date_Time
				strKaeshi = "date/time";
			}

		return strKaeshi;

	}

}
