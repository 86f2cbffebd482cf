/*
 * Builds, in code, a search form for one table of an Access database file whose path and table
 * name arrive in the launching Intent. onCreate opens the file with Jackcess and adds a caption
 * and a typed EditText for each column in display order. It records each column's name and SQL
 * type in parallel arrays indexed by that position, then closes the database. Pressing the search
 * button turns the non-empty fields into a WHERE clause string and hands it, with the incoming
 * extras, to RecordActivity2 before finishing. A COMPLEX_TYPE column makes the screen close at
 * once, and a banner ad above the scrolling form follows the activity's pause, resume and destroy
 * calls.
 */
package com.lantenix.access_viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class SearchActivity extends Activity implements OnClickListener {

	/**
	 * The database and table are held only while onCreate builds the form; both are set to null
	 * once it is built or has failed.
	 */
	private Database db;
	private Table table;

	private String db_name = "unknown";// データベースファイル (.mdb/.accdb)
	private String table_name = "unknown";

	private ScrollView scrollview;
	private Button button1;
	private Button buttonDel;

	/**
	 * Sizes every per-column array below; index i means the same column in all of them, in the
	 * order Table.getColumns returned.
	 */
	private int column_number;
	/**
	 * java.sql.Types code per column, or Types.NULL for a COMPLEX_TYPE column; it picks both the
	 * keyboard of the field and how its value enters the WHERE clause.
	 */
	private int[] input_type;
	private String[] column_name;
	private String[] initial_text;// 最初に表示されているデータ
	private String[] input_text;// ユーザーが入力したデータ

	private SpannableStringBuilder[] sb;// 入力値
	private TextView[] fieldtexts;// 編集可能なフィールド名
	private EditText[] edittexts;// 編集可能なフィールドの値
	private LinearLayout[] linearLayouts2;
	private LinearLayout linearLayout;
	private LinearLayout linearLayout1;
	private TextView textView1;
	private CheckBox checkbox;
	private TextView text_checkbox;

	private Button buttonSearch;

	private int pos = 0;

	private Boolean hide_info;// 基本情報を表示しない場合true

	Connection connUpdate;

	private String ignore_case;// 大小文字の区別オプション (true/false)

	private long head_margin = 0;// 先頭の空行数

	private String where_sql;

	private AdView adView;// AdMob

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays true unless a COMPLEX_TYPE column is met; the check after the try block then
		// finishes the activity.
		Boolean blnKaerichi = true;

		Intent intent = getIntent();
		db_name = intent.getStringExtra("db_name");
		table_name = intent.getStringExtra("table_name");
		ignore_case = intent.getStringExtra("ignore_case");
		hide_info = intent.getBooleanExtra("hide_info", false);

		// strHyouji already holds "" here, because its field initializer runs when the activity
		// object is constructed; errors are appended to it and it is shown under the search
		// button.
		strHyouji = strHyouji + ("database_name:" + db_name + "\ntable_name:" + table_name);

		// プログラムから動的に画面を作成
		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(linearLayout);

		// 広告を作成
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.BANNER);
		linearLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		scrollview = new ScrollView(this);
		linearLayout.addView(scrollview);

		linearLayout1 = new LinearLayout(this);
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		scrollview.addView(linearLayout1);

		// データベースを開いて検索項目を作る
		try {
			db = DatabaseBuilder.open(new File(db_name));

			// DISPLAY order makes getColumns follow the order shown in Access, so the form rows
			// and every array index follow that order too.
			db.setColumnOrder(Table.ColumnOrder.DISPLAY);// オプション
			table = db.getTable(table_name);
			// 現在のテーブルのカラム数
			column_number = table.getColumnCount();
			input_text = new String[column_number];
			initial_text = new String[column_number];
			column_name = new String[column_number];
			input_type = new int[column_number];
			sb = new SpannableStringBuilder[column_number];
			linearLayouts2 = new LinearLayout[column_number];
			fieldtexts = new TextView[column_number];
			List<? extends Column> Columns = table.getColumns();
			edittexts = new EditText[column_number];

			int i = 0;
			// 列見出しの設定
			for (Column column : Columns) {
				// ２次元のレイアウト
				linearLayouts2[i] = new LinearLayout(this);
				linearLayouts2[i].setOrientation(LinearLayout.VERTICAL);
				linearLayout1.addView(linearLayouts2[i]);

				// フィールドタイトル
				fieldtexts[i] = new TextView(this);
				// The Jackcess type is compared by its printed name; such columns get no SQL type
				// name in the caption.
				if (column.getType().toString().equals("COMPLEX_TYPE")) {
					fieldtexts[i].setText(column.getName() + "(" + "COMPLEX_TYPE)");
				} else {
					// Caption is the column name, the display name from toTypeName in parentheses,
					// then the Jackcess type name; a VARCHAR column of length 100 shows
					// "(text50)".
					fieldtexts[i].setText(column.getName() + "("
							+ StringUtils.toTypeName(column.getSQLType(), column.getLength()) + ")" + column.getType().toString());
				}
				linearLayouts2[i].addView(fieldtexts[i]);

				// フィールド名
				column_name[i] = column.getName();
				if (column.getType().toString().equals("COMPLEX_TYPE")) {
					// Types.NULL falls to the default branch of set_edit_text_input_type, so the
					// field still gets a plain text keyboard.
					input_type[i] = java.sql.Types.NULL;
					blnKaerichi = false;// COMPLEX_TYPEは扱えない
				} else {
					input_type[i] = column.getSQLType();
				}

				// 編集可能なフィールドの値
				edittexts[i] = new EditText(this);
				StringUtils.set_edit_text_input_type(edittexts[i], input_type[i]);
				edittexts[i].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				linearLayouts2[i].addView(edittexts[i]);

				i = i + 1;

			}
			// jackcessを閉じる（Android用）
			table = null;
			db.close();
			db = null;

		} catch (SQLException e) {
			table = null;
			// close_db tolerates db still being null when DatabaseBuilder.open itself failed.
			close_db();
			db = null;
			strHyouji = strHyouji + e.toString();

			Toast.makeText(this, e.getMessage() + e.toString(), Toast.LENGTH_LONG).show();
			if (textView1 != null) {
				textView1.setText(strHyouji + textView1.getText() + e.getMessage() + e.toString());
			}

		} catch (Exception e) {
			table = null;
			close_db();
			db = null;
			strHyouji = strHyouji + e.toString();

			Toast.makeText(this, e.getMessage() + e.toString(), Toast.LENGTH_LONG).show();
			if (textView1 != null) {
				textView1.setText(strHyouji + textView1.getText() + e.getMessage() + e.toString());
			}

		}

		// COMPLEX_TYPEが入っているので画面を閉じる
		if (!blnKaerichi) {
			Toast.makeText(this, "COMPLEX_TYPE", Toast.LENGTH_LONG).show();
			this.finish();
		}

		// 表示したいビューのインスタンスを生成して追加
		buttonSearch = new Button(this);
		buttonSearch.setText(R.string.search);
		buttonSearch.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayout1.addView(buttonSearch);
		buttonSearch.setOnClickListener(this);

		textView1 = new TextView(this);
		textView1.setText(strHyouji + "\n" + getString(R.string.search_comment));
		textView1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayout1.addView(textView1);

	}

	@Override
	public void onPause() {
		// The ad is paused before the superclass call and resumed after it, mirroring the
		// lifecycle order.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	private String strHyouji = "";// データベースの管理情報用

	// 途中で失敗したときもjackcessを閉じる。開く前に失敗したときはdbがnull
	private void close_db() {
		try {
			if (db != null) {
				db.close();
			}
		} catch (IOException e) {
			// 画面には最初のエラーを表示する
		}
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.equals(button1)) {
			// テーブルの全データ更新
			try {
				for (int i = 0; i < column_number; i++) {
					sb[i] = (SpannableStringBuilder) edittexts[i].getText();
					input_text[i] = sb[i].toString();
				}

				// レコードを複数取出し
				long lngLoop = 0;
				for (Row row : table) {
					// 更新レコードの発見
					if (lngLoop == head_margin + pos) {
						// 全カラム参照
						for (int i = 0; i < column_number; i++) {
							if (!input_text[i].equals(initial_text[i])) {
								switch (input_type[i]) {
								case java.sql.Types.INTEGER:
									row.put(column_name[i], Long.parseLong(input_text[i]));
									break;
								case java.sql.Types.BOOLEAN:
									row.put(column_name[i], Boolean.parseBoolean(input_text[i]));
									// 続けて文字列でも設定する
								case java.sql.Types.NCHAR:
								case java.sql.Types.CHAR:
								case java.sql.Types.VARCHAR:
									row.put(column_name[i], input_text[i]);
									break;
								case java.sql.Types.TIMESTAMP:
									// 日付け型
									row.put(column_name[i], java.sql.Date.valueOf(input_text[i]));
									break;
								case java.sql.Types.DECIMAL:
									row.put(column_name[i], Double.parseDouble(input_text[i]));
									break;
								case java.sql.Types.DOUBLE:
									row.put(column_name[i], Double.parseDouble(input_text[i]));
									break;
								case java.sql.Types.FLOAT:
									row.put(column_name[i], Float.parseFloat(input_text[i]));
									break;
								case java.sql.Types.SMALLINT:
									row.put(column_name[i], Integer.parseInt(input_text[i]));
									break;

								default:
									row.put(column_name[i], input_text[i]);
									break;

								}
							}
						}
						strHyouji = strHyouji + "\n";
						table.updateRow(row);// 更新実行
					}
					lngLoop = lngLoop + 1;
				}

				// jackcessを閉じる（Android用）
				table = null;

				Toast.makeText(this, "row is updated", Toast.LENGTH_LONG).show();
				// 呼び出し元に結果を返す
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();

			} catch (Exception e) {
				Toast.makeText(this, e.getMessage() + e.toString(), Toast.LENGTH_LONG).show();
				textView1.setText(textView1.getText() + e.getMessage() + e.toString());
			}

		}

		if (arg0.equals(buttonDel)) {
			try {
				// レコード抽出
				long lngLoop = 0;
				for (Row row : table) {
					// 削除レコードの発見
					if (lngLoop == head_margin + pos) {
						table.deleteRow(row);// 削除
					}
					lngLoop = lngLoop + 1;
				}

				// jackcessを閉じる（Android用）
				table = null;
				db = null;

				Toast.makeText(this, "record was deleted", Toast.LENGTH_LONG).show();

				// 呼び出し元に結果を返す
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();

			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		if (arg0.equals(buttonSearch)) {
			// Starts as a single space; if every field is empty it stays that way and the next
			// screen gets no condition.
			where_sql = " ";
			int i;
			int input_number = 0;
			for (i = 0; i < column_number; i++) {
				sb[i] = (SpannableStringBuilder) edittexts[i].getText();
				input_text[i] = sb[i].toString();
				if (!input_text[i].equals("")) {
					input_number = input_number + 1;
					// The first non-empty field adds WHERE and each later one adds "and"; a
					// VARCHAR Name of "A%" and an INTEGER Age of 3 give "  WHERE  [Name] like 'A%'
					// and [Age] = 3".
					if (input_number == 1) {
						where_sql = where_sql + " WHERE ";
					} else {
						where_sql = where_sql + " and ";
					}
					switch (input_type[i]) {
					// Text types use like with the input inside single quotes, so % and _ typed by
					// the user act as wildcards.
					case java.sql.Types.CHAR:
						where_sql = where_sql + " [" + column_name[i] + "] like '" + input_text[i] + "'";
						break;
					case java.sql.Types.LONGVARCHAR:
						where_sql = where_sql + " [" + column_name[i] + "] like '" + input_text[i] + "'";
						break;
					case java.sql.Types.VARCHAR:
						where_sql = where_sql + " [" + column_name[i] + "] like '" + input_text[i] + "'";
						break;
					// Numeric and yes/no types put the typed value after "=" without quotes,
					// exactly as entered.
					case java.sql.Types.TINYINT:// Type_TINYINT
						where_sql = where_sql + "[" + column_name[i] + "] = " + input_text[i];
						break;

					case java.sql.Types.NUMERIC: // Type_DECIMAL
						where_sql = where_sql + "[" + column_name[i] + "] = " + input_text[i];
						break;

					case java.sql.Types.DECIMAL:// Type_CURRENCY
						where_sql = where_sql + "[" + column_name[i] + "] = " + input_text[i];
						break;

					case java.sql.Types.INTEGER: // Type_LONG
						where_sql = where_sql + "[" + column_name[i] + "] = " + input_text[i];
						break;

					case java.sql.Types.SMALLINT: // Type_INT
						where_sql = where_sql + "[" + column_name[i] + "] = " + input_text[i];
						break;

					case java.sql.Types.FLOAT: // Type_FLOAT(4byte)
						where_sql = where_sql + "[" + column_name[i] + "] = " + input_text[i];
						break;

					case java.sql.Types.DOUBLE: // Type_REAL(8byte)
						where_sql = where_sql + "[" + column_name[i] + "] = " + input_text[i];
						break;

					case java.sql.Types.BOOLEAN:// Type_Yesno 0/-1
						where_sql = where_sql + "[" + column_name[i] + "] = " + input_text[i];
						break;

					// Dates are first normalized by format_timestamp, so a "yyyy/M/d" entry is
					// sent as "yyyy-MM-dd 00:00:00" in quotes.
					case java.sql.Types.TIMESTAMP:// Type_Date_Time
						// 読めない日付けはエラーを表示して、画面はそのまま
						try {
							where_sql = where_sql + " [" + column_name[i] + "] = '"
									+ StringUtils.format_timestamp(input_text[i]) + "'";
						} catch (RuntimeException e) {
							Toast.makeText(this, e.getMessage() + e.toString(), Toast.LENGTH_LONG).show();
							return;
						}
						break;

					// Every other type, such as NCHAR or binary, is matched as text with like.
					default:
						// その他は文字列として検索
						where_sql = where_sql + " [" + column_name[i] + "] like '" + input_text[i] + "'";
						break;

					}

				}
			}
			// 次画面を開く
			Intent intent = new Intent();
			// The next screen is named by package and class name, so renaming RecordActivity2
			// breaks this call.
			intent.setClassName("com.lantenix.access_viewer", "com.lantenix.access_viewer.RecordActivity2");

			intent.putExtra("db_name", db_name);
			intent.putExtra("table_name", table_name);
			intent.putExtra("where_sql", where_sql);

			// The ignore_case and hide_info options are forwarded unchanged from the intent that
			// opened this screen.
			intent.putExtra("ignore_case", ignore_case);
			intent.putExtra("hide_info", hide_info);
			startActivity(intent);
			// Finishing removes the form from the back stack, so Back from the results skips it.
			finish();


		}

	}

}
