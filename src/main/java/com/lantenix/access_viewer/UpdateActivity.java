/*
 * Edits or deletes one row of a table in an Access database file, chosen by the calling screen
 * through intent extras. onCreate uses Jackcess to read the table's columns and builds one
 * labelled EditText per column. It then opens the file through the UCanAccess JDBC driver, runs
 * the caller's SELECT, moves the cursor to the chosen row and fills the fields. The update and
 * delete handlers rerun the same query, stored in str_sql, on an updatable result set and walk to
 * the same row again, so they rely on the arrays, password and query that onCreate sets. On
 * success they return RESULT_OK and close the screen. An AdMob banner sits above the scrolling
 * form.
 */
package com.lantenix.access_viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

public class UpdateActivity extends Activity implements View.OnClickListener {
	/**
	 * Opened again by onCreate, by the update handler and by the delete handler; each path closes
	 * it before it ends.
	 */
	Connection connUpdate;
	private ResultSet rs;
	private EditText[] edittexts; // 入力用のEditText
	private Button button1;
	private Button buttonDel;
	/**
	 * Appended verbatim right after the bracketed table name, so it must be empty or begin with
	 * its own leading space and WHERE keyword.
	 */
	private String where_sql;
	/**
	 * An empty string means no ORDER BY clause; a missing extra (null) would throw at the equals
	 * check in onCreate.
	 */
	private String order_by;
	private TextView textView1;
	private Table table;
	private String db_name = "unknown";
	private String table_name = "unknown";
	private String str_sql;
	private int column_number; // カラム数
	private String[] input_text; // 入力値を格納するStringの配列
	/**
	 * Holds the text shown when the row was loaded, so onClick can write back only the columns the
	 * user changed.
	 */
	private String[] initial_text; // 変更前の値を格納するStringの配列
	private String[] column_name; // カラム名を格納するStringの配列
	private int[] input_type; // 入力値のタイプを格納するintの配列
	/**
	 * Read from the file through Jackcess and reused in every JDBC URL, because the UCanAccess
	 * connections need it to open a protected file.
	 */
	private String db_password;
	private TextView[] fieldtexts;
	private SpannableStringBuilder[] sb;
	private LinearLayout linearLayout1;
	private ScrollView scrollview;
	private LinearLayout[] linearLayouts2;
	/**
	 * Zero-based index of the chosen row within the caller's visible list; head_margin is the
	 * count of rows skipped before that list.
	 */
	private int pos = 0;
	private long head_margin = 0L;
	private String ignore_case;
	private AdView adView;
	private LinearLayout linearLayout;

	private TextView textrowid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 起動元から渡された値を受け取る
		Intent intent = getIntent();
		db_name = intent.getStringExtra("db_name");
		table_name = intent.getStringExtra("table_name");
		where_sql = intent.getStringExtra("where_sql");
		ignore_case = intent.getStringExtra("ignore_case");
		order_by = intent.getStringExtra("order_by");
		// Both numbers arrive as strings; a missing or non-numeric extra throws here before any
		// layout exists.
		pos = Integer.parseInt(intent.getStringExtra("pos"));
		head_margin = Long.parseLong(intent.getStringExtra("head_margin"));
		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(linearLayout);

		//広告のインスタンス生成
		adView = new AdView(this);
		// マイアプリのIDを"ca-app-〜"に設定。
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		// 広告サイズをバナーに
		adView.setAdSize(AdSize.BANNER);

		// 広告をレイアウトに追加
		linearLayout.addView(adView);
		// 正規の広告を要求する
		AdRequest adRequest = new AdRequest.Builder().build();
		// 広告ロード
		adView.loadAd(adRequest);

		// Everything below the ad banner goes into this scrolling column, so long tables stay
		// reachable.
		scrollview = new ScrollView(this);
		linearLayout.addView(scrollview);
		linearLayout1 = new LinearLayout(this);
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		scrollview.addView(linearLayout1);

		textView1 = new TextView(this);
		// strHyouji is still the empty string here; the summary text replaces it once the row has
		// loaded.
		textView1.setText(strHyouji);
		textView1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout1.addView(textView1);
		// テーブル情報から入力欄を作り、select文で選択されたレコードの値を表示する
		try {
			Database db = DatabaseBuilder.open(new File(db_name));
			// DISPLAY order makes the fields follow the column order seen in Access rather than
			// the stored order.
			db.setColumnOrder(Table.ColumnOrder.DISPLAY);
			table = db.getTable(table_name);
			// ucanaccessのupdateResultSetのために、データベースのパスワードを取得する
			db_password = db.getDatabasePassword();
			column_number = table.getColumnCount();
			input_text = new String[column_number];
			initial_text = new String[column_number];
			column_name = new String[column_number];
			input_type = new int[column_number];
			sb = new SpannableStringBuilder[column_number];
			linearLayouts2 = new LinearLayout[column_number];
			fieldtexts = new TextView[column_number];
			// Total rows in the whole table, regardless of where_sql; shown as "All records".
			lngRecordCount = table.getRowCount();
			List<? extends Column> Columns = table.getColumns();
			edittexts = new EditText[column_number];
			// アクティビティの画面を作る
			int i = 0;
			textrowid = new TextView(this);
			linearLayout1.addView(textrowid);
			// i indexes every per-column array in step, so column_name, input_type and edittexts
			// always refer to the same column.
			for (Column column : Columns) {
				linearLayouts2[i] = new LinearLayout(this);
				linearLayouts2[i].setOrientation(LinearLayout.VERTICAL);
				linearLayout1.addView(linearLayouts2[i]);

				fieldtexts[i] = new TextView(this);
				fieldtexts[i].setText(column.getName() + "("
						+ column.getSQLType() + ")");
				// Replaces the label set on the line above with a readable type name built from
				// the SQL type and the column length.
				fieldtexts[i].setText(column.getName() + "("
						+ StringUtils.toTypeName(column.getSQLType(), column.getLength()) + ")");
				linearLayouts2[i].addView(fieldtexts[i]);
				column_name[i] = column.getName();
				input_type[i] = column.getSQLType();
				edittexts[i] = new EditText(this);
				StringUtils.set_edit_text_input_type(edittexts[i], input_type[i]);
				edittexts[i].setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				linearLayouts2[i].addView(edittexts[i]);
				i++;
			}
			// The Jackcess handle is closed before the JDBC connection opens the same file.
			table = null;
			db.close();

			Class.forName("net.ucanaccess.jdbc.UcanaccessDriver");
			connUpdate = DriverManager.getConnection("jdbc:ucanaccess://"
					+ db_name + ";password=" + db_password + ";ignorecase="
					+ ignore_case);
			Statement s = connUpdate.createStatement(
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			if (order_by.equals("")) {
				str_sql = "SELECT * FROM [" + table_name + "]" + where_sql;
			} else {
				str_sql = "SELECT * FROM [" + table_name + "]" + where_sql
						+ " ORDER BY " + order_by;
			}
			rs = s.executeQuery(str_sql);
			// rsのcursorを選択されたレコードまで進める。そのためにループを使う
			long j;
			// Advances pos + 1 + head_margin times from before the first row. For example, pos 2
			// and head_margin 10 give 13 calls, which leaves the cursor on result row 13.
			for (j = 0L; j < pos + 1 + head_margin; j++) {
				rs.next();
			}
			// getRow is the 1-based position within this result set, not a key stored in the
			// table.
			textrowid.setText("rowId: " + rs.getRow()); //rsにおけるposの代わりにrow_idを表示したい。
			for (i = 0; i < column_number; i++) {
				// Binary columns get no text, so their initial_text stays null.
				if (input_type[i] != Types.BINARY) {
					if (rs.getString(column_name[i]) != null) {
						edittexts[i].setText(rs.getString(column_name[i]));
						initial_text[i] = rs.getString(column_name[i]);
					} else {
						// A SQL NULL is shown as the literal text "null". If that text is left as
						// it is, the column counts as unchanged and is not written.
						edittexts[i].setText("null");
						initial_text[i] = "null";
					}
				}
			}
			// 残りの行を数えて、選択されたレコード数を求める
			while (rs.next()) {
				j++;
			}
			rs.close();
			connUpdate.close();

			strHyouji = "database_name:" + db_name + "\n" + "table_name:"
					+ table_name + "\n" + "All records:" + lngRecordCount
					+ "\n" + "where_sql:" + where_sql + "\n" + "ignore_case:" + ignore_case + "\n"
					+ "order_by:" + order_by + "\n" + "Selected records:" + j
					+ "\n" + "offset:" + head_margin + "\n" + "position:"+ (pos+1) + "\n\n";
			textView1.setText(strHyouji);
		}catch (Exception e) {
			strHyouji = strHyouji + "\n" + e.getMessage();
			Toast.makeText(this, e.getMessage() + e.toString(), Toast.LENGTH_LONG).show();
			textView1.setText(strHyouji + e.getMessage() + e.toString());
			try {
				if (rs != null) {
					rs.close();
				}
				// If the failure came before the connection opened, connUpdate is null. The inner
				// catch then reports the original exception e.
				connUpdate.close();
			} catch (Exception e1) {
				Toast.makeText(this, e.getMessage() + e.toString(), Toast.LENGTH_LONG).show();
			}
		}
		// try-catchはここまで
		button1 = new Button(this);
		button1.setText(R.string.update);
		button1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout1.addView(button1);
		button1.setOnClickListener(this);
		// Both buttons start disabled, and a disabled Button delivers no clicks to onClick.
		button1.setEnabled(false);
		
		buttonDel = new Button(this);
		buttonDel.setText(R.string.delete);
		buttonDel.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout1.addView(buttonDel);
		buttonDel.setOnClickListener(this);
		buttonDel.setEnabled(false);
	}

    // Quit、Resume、Pause時に呼ばれる
    @Override
    public void onPause(){
        // Forwards the activity's lifecycle to the banner so it stops loading while the screen is
        // hidden.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy(){
        adView.destroy();
        super.onDestroy();
    }

	/**
	 * Field initializers run before onCreate, so this is already "" when the header TextView is
	 * first filled.
	 */
	private String strHyouji = "";
	private long lngRecordCount;

	@Override
	public void onClick(View view) {
		if (view.equals(button1)) {
			try {
				int i;
				for (i = 0; i < column_number; i++) {
					// Copies every field's current text into input_text before any database work,
					// so the comparison below uses a single snapshot.
					sb[i] = (SpannableStringBuilder) edittexts[i].getText();
					input_text[i] = sb[i].toString();
				}
				Class.forName("net.ucanaccess.jdbc.UcanaccessDriver");
				// Unlike the connection in onCreate, this URL passes no ignorecase setting.
				connUpdate = DriverManager
						.getConnection("jdbc:ucanaccess://" + db_name
								+ ";password=" + db_password);
				Statement s = connUpdate.createStatement(
						ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_UPDATABLE);
				// Reruns the stored query and walks the same number of steps, so it reaches the
				// same row only if the result order has not changed since the screen loaded.
				rs = s.executeQuery(str_sql);
				// rsのcursorを選択されたレコードまで進める。
				for (long j = 0L; j < pos + 1 + head_margin; j++) {
					rs.next();
				}
				// 現在修正しようとしているレコードをrsのカーソルが指す

				i = 0;
				int same_column_num = 0;
				for (i = 0; i < column_number; i++) {
					// Binary columns have a null initial_text, so they never match. No switch case
					// handles them, so nothing is written for them.
					if (input_text[i].equals(initial_text[i])) {
						same_column_num++;
					} else {
						// Types without a case here are skipped silently even when their text was
						// edited.
						switch (input_type[i]) {
						case Types.TIMESTAMP:
							// Timestamp.valueOf accepts only the JDBC escape form (year-month-day
							// hour:minute:second), so the text is normalised first. A parse
							// failure lands in the catch below.
							rs.updateTimestamp(column_name[i],
									Timestamp.valueOf(StringUtils.format_timestamp(input_text[i])));
							break;
						case Types.VARCHAR:
						case Types.LONGVARCHAR:
							rs.updateString(column_name[i], input_text[i]);
							break;
						case Types.TINYINT:
						case Types.SMALLINT:
							// TINYINT and SMALLINT are written as int and INTEGER as long.
							// Non-numeric text throws NumberFormatException and aborts the whole
							// update.
							rs.updateInt(column_name[i],
									Integer.parseInt(input_text[i]));
							break;
						case Types.INTEGER:
							rs.updateLong(column_name[i],
									Long.parseLong(input_text[i]));
							break;
						case Types.FLOAT:
							rs.updateFloat(column_name[i],
									Float.parseFloat(input_text[i]));
							break;
						case Types.DOUBLE:
						case Types.DECIMAL:
						case Types.NUMERIC:
							rs.updateDouble(column_name[i],
									Double.parseDouble(input_text[i]));
							break;
						case Types.BOOLEAN:
							// Any text other than "true", ignoring case, is stored as false.
							rs.updateBoolean(column_name[i],
									Boolean.parseBoolean(input_text[i]));
							break;
						}
					}
				}

				// Sends all the column changes made above to the file in one row update.
				rs.updateRow();
				rs.close();
				connUpdate.close();
				// The number shown is columns minus unchanged columns, and binary columns count as
				// changed. With 6 columns, one binary and two edited, it appends 3.
				Toast.makeText(this, "row is updated"
						+ (column_number - same_column_num),
						Toast.LENGTH_LONG).show();
				// updateが起こったことをRESULT_OKで呼び出し元に返す
				Intent data = new Intent();
				// RESULT_OK tells the caller the row changed.
				setResult(RESULT_OK, data);
				finish();
			} catch (Exception e) {
				// On failure the activity stays open with the user's edits intact so they can
				// correct the input.
				Toast.makeText(this, e.getMessage() + e.toString(), Toast.LENGTH_LONG).show();
				textView1.setText(e.getMessage() + e.toString());
				try {
					rs.close();
					connUpdate.close();
				} catch (SQLException er) {
					Toast.makeText(this, er.getMessage() + er.toString(), Toast.LENGTH_LONG).show();
				}
			}
		}
		if (view.equals(buttonDel)) {
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
			alertDlg.setTitle("delete confirm");
			alertDlg.setMessage("Are you sure to delete this record?");
			// Deletion runs only after the user presses "Delete" in this confirmation dialog.
			alertDlg.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Class.forName("net.ucanaccess.jdbc.UcanaccessDriver");
						connUpdate = DriverManager
								.getConnection("jdbc:ucanaccess://" + db_name + ";password=" + db_password);
						Statement s = connUpdate.createStatement(
								ResultSet.TYPE_FORWARD_ONLY,
								ResultSet.CONCUR_UPDATABLE);
						rs = s.executeQuery(str_sql);
						// rsのcursorを選択されたレコードまで進める。
						for (long j = 0L; j < pos + 1 + head_margin; j++) {
							rs.next();
						}
						// Removes the row under the cursor, located by the same pos + 1 +
						// head_margin walk that the update handler uses.
						rs.deleteRow();
						rs.close();
						connUpdate.close();
						// deleteが起こったことをRESULT_OKで呼び出し元に返す
						Intent data = new Intent();
						setResult(RESULT_OK, data);
						finish();
					} catch (Exception e) {
						textView1.setText(e.getMessage());
						try {
							rs.close();
							connUpdate.close();
						} catch (Exception er) {
							textView1.setText(er.getMessage());
						}
					}
				}
			});
			// Cancel only dismisses the dialog; the connection is never opened.
			alertDlg.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 何もしない
						}
					});
			alertDlg.create().show();
		} // deleteif終わり
	}  // onclick終わり
}
