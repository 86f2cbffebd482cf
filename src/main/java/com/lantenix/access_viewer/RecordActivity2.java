/*
 * Builds its screen in code from the intent's extras, then read_records runs "SELECT * FROM
 * [table]" plus where_sql through UCanAccess and adds one list item per row. A tapped item starts
 * UpdateActivity for a result with the item's index as the record position, and onActivityResult
 * re-runs read_records on RESULT_OK. The search button hands the same database, table and options
 * to SearchActivity. The ad banner is paused, resumed and destroyed along with the activity's own
 * lifecycle.
 */
package com.lantenix.access_viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * Records of one table, read through UCanAccess with the query that UpdateActivity counts
 * positions in. The search button opens SearchActivity; tapping a record opens UpdateActivity,
 * and the list is read again when it updated or deleted the record.
 */
public class RecordActivity2 extends Activity implements View.OnClickListener {

	private String db_name;
	private String table_name;
	private String where_sql;
	private String ignore_case;// 大小文字の区別オプション (true/false)
	private Boolean hide_info;// 基本情報を表示しない場合true

	private LinearLayout linearLayout;
	private TextView textView1;
	private Button buttonSearch;
	private ListView listView1;
	private ArrayAdapter<String> adapter_records;

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		db_name = intent.getStringExtra("db_name");
		table_name = intent.getStringExtra("table_name");
		// Appended verbatim after the bracketed table name, so it must be empty or begin with a
		// space, e.g. " WHERE age > 40".
		where_sql = intent.getStringExtra("where_sql");
		// Passed as text into the UCanAccess URL as ignorecase=..., so it is expected to read
		// "true" or "false".
		ignore_case = intent.getStringExtra("ignore_case");
		hide_info = intent.getBooleanExtra("hide_info", false);

		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Views are added top to bottom in this order: banner, info text, search button, record
		// list.
		setContentView(linearLayout);

		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.BANNER);
		linearLayout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());

		textView1 = new TextView(this);
		// The text view is still added when hide_info is set; it just stays empty.
		if (!hide_info) {
			textView1.setText("database_name:" + db_name + "\ntable_name:" + table_name + "\nwhere_sql:" + where_sql);
		}
		linearLayout.addView(textView1);

		buttonSearch = new Button(this);
		buttonSearch.setText(R.string.search);
		buttonSearch.setOnClickListener(this);
		linearLayout.addView(buttonSearch);

		adapter_records = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		listView1 = new ListView(this);
		listView1.setAdapter(adapter_records);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// UpdateActivity parses pos and head_margin from strings
				Intent intent = new Intent(RecordActivity2.this, UpdateActivity.class);
				intent.putExtra("db_name", db_name);
				intent.putExtra("table_name", table_name);
				intent.putExtra("where_sql", where_sql);
				intent.putExtra("ignore_case", ignore_case);
				// The list has no header rows and holds rows in query order, so the item index
				// equals the row's position in the same unordered query, hence an empty order_by
				// and a margin of 0.
				intent.putExtra("order_by", "");
				intent.putExtra("pos", String.valueOf(pos));
				intent.putExtra("head_margin", "0");
				startActivityForResult(intent, 0);
			}
		});
		linearLayout.addView(listView1);

		read_records();
	}

	/**
	 * Fills the list with one item a record, its values separated by ", ".
	 */
	private void read_records() {
		// Cleared first so that a re-read after an update or delete replaces the items instead of
		// appending to them.
		adapter_records.clear();
		try {
			// Loads the driver class so that DriverManager can resolve the jdbc:ucanaccess URL.
			Class.forName("net.ucanaccess.jdbc.UcanaccessDriver");
			try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + db_name + ";ignorecase=" + ignore_case);
					ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM [" + table_name + "]" + where_sql)) {
				int column_number = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					// A NULL first column shows as "null" instead of failing in the StringBuilder;
					// e.g. a row Alice, 30, ... becomes "Alice, 30, ...".
					StringBuilder record = new StringBuilder(String.valueOf(rs.getString(1)));
					for (int i = 2; i <= column_number; i++) {
						record.append(", ").append(rs.getString(i));
					}
					adapter_records.add(record.toString());
				}
			}
		} catch (Exception e) {
			// Any failure (driver, path, SQL) ends up here as a long toast; items added before the
			// failure stay in the list.
			Toast.makeText(this, e.getMessage() + e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UpdateActivity answers RESULT_OK after an update or a delete
		if (resultCode == RESULT_OK) {
			read_records();
		}
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.equals(buttonSearch)) {
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("db_name", db_name);
			intent.putExtra("table_name", table_name);
			intent.putExtra("ignore_case", ignore_case);
			intent.putExtra("hide_info", hide_info);
			// Started without a result, so nothing comes back here and the list is not re-read.
			startActivity(intent);
		}
	}

	@Override
	public void onPause() {
		// The banner pauses before the activity does and resumes after it, mirroring the lifecycle
		// order.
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
}
