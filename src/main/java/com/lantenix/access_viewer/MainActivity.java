/*
 * Builds a code-only screen for choosing a database file that Jackcess can read and for listing
 * its tables. Recently used paths live in a local SQLite history reached through MemoDao, and they
 * feed the spinner. Choosing a spinner entry records it again, and call_table then opens the file
 * and fills the list view with table names. Tapping a table starts RecordActivity2 with the path
 * and the table name. The button opens FileOpenDialog near the last path, and onFileSelected
 * records the picked file and rebuilds the spinner from the history.
 */
package com.lantenix.access_viewer;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

public class MainActivity extends Activity implements View.OnClickListener,FileOpenDialogListener{
	private TextView textview1;

	private LinearLayout linearLayout;
	private Spinner selectSpinner;
	private TextView textview_title;
	private TextView textview_risk;

	/**
	 * Empty until a spinner entry is chosen; onClick treats the empty value as a cue to start
	 * browsing at external storage.
	 */
	private String db_name = "";
	private String table_name;
	private ListView listView1;
	/**
	 * Rebuilt by call_table for each database and kept so the previous table list can be cleared
	 * first.
	 */
	ArrayAdapter<String> adapter_tablelist ;
	private Button button1;
	private MemoDao dao;

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(linearLayout);

	    // 広告ビュー作成
	    adView = new AdView(this);
	    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    adView.setAdSize(AdSize.BANNER);
	    linearLayout.addView(adView);

	    	// 広告リクエスト作成
	    AdRequest adRequest = new AdRequest.Builder().build();

	    // 広告読み込み
	    adView.loadAd(adRequest);

		textview_title = new TextView(this);
	    linearLayout.addView(textview_title);
	    textview_title.setText("Access_Viewer " + getString(R.string.versionCode) + " (" + getString(R.string.versionName) + ")"	);

	    textview_risk = new TextView(this);
	    linearLayout.addView(textview_risk);
	    textview_risk.setText(getString(R.string.own_risk))	;

		selectSpinner = new Spinner(this);
		linearLayout.addView(selectSpinner);

		button1 = new Button(this	);
	    button1.setOnClickListener(this	);
	    button1.setText(R.string.select_database);
	    linearLayout.addView(button1);

  	    textview1 = new TextView(this);
  	    linearLayout.addView(textview1);

	    listView1 = new ListView(this);
	    linearLayout.addView(listView1);

	    MyDBHelper helper = new MyDBHelper(
	            this, null, 1);
	    SQLiteDatabase db = helper.getReadableDatabase();
	    dao = new MemoDao(db);

	    int row_num = dao.get_row_num();
	    // Trims the history to the newest 300 rows once it passes 350. With 351 rows, find_old(51)
	    // picks the 51 oldest rowids, and the toast shows how many of them were actually deleted.
	    if (row_num > 350) {
		    List<MyDBEntity_rowId> list_rowid = dao.find_old(row_num-300);
		    Toast.makeText(this, String.valueOf(dao.delete_old(list_rowid))	, Toast.LENGTH_LONG).show();
	    }

	    // 最新10件取得
	    List<MyDBEntity2> entityList = dao.findAll();

	    // セレクトボックス用アダプター作成
	    ArrayAdapter adapter = new ArrayAdapter<>(
	            this,
	            android.R.layout.select_dialog_item);

	    String intentAction = getIntent().getAction();
	    Uri dataURI = getIntent().getData();

	    if(Intent.ACTION_VIEW.equals(intentAction)) {
	    	String[] fname = String.valueOf(dataURI).split("//");
	    	if(fname.length == 2) {
	    		try {
	    			String decodedfilePath = URLDecoder.decode(fname[1], "utf-8");
	    			// Added before the history so the opened file sits at position 0, the
	    			// spinner's default selection.
	    			adapter.add(decodedfilePath);
	    		} catch(UnsupportedEncodingException e) {
					Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
	    		} catch(Exception er){
					Toast.makeText(MainActivity.this, er.getMessage(), Toast.LENGTH_LONG).show();
	    		}
	    	}
	    }

	    // DBのデータをセット
	    for (MyDBEntity2 entity : entityList) {
	        // findAll gives at most 10 distinct paths, newest first.
	        adapter.add(entity.getValue());
	    }

	    // Layoutのタイプ設定
	    adapter.setDropDownViewResource(
	            android.R.layout.simple_spinner_dropdown_item);
	    // Spinnerにアダプターをセット
	    selectSpinner.setAdapter(adapter);
	    selectSpinner.setOnItemSelectedListener(
	            new android.widget.AdapterView.OnItemSelectedListener() {

	                @Override
	                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	                /////////////////////////////////////////
	                // 条件を満たしたら該当ケースの処理を実行する
	                /////////////////////////////////////////
	                db_name = selectSpinner.getSelectedItem().toString();

	                // Every selection is recorded, even when the path is already in the history.
	                dao.insert(db_name);

	                // call_table returns a table count, -2 for a missing file, or -1 for a
	                // rejected name or an open failure; only -1 reaches the toast branch.
	                int amount_of_table = call_table();
	                if (amount_of_table > 0) {
	                    textview1.setText(R.string.tap_table);
	                } else if (amount_of_table == -2)	{
						textview1.setText(getString(R.string.no_database) + db_name);
					} else if (amount_of_table == 0) {
	                	textview1.setText(R.string.no_table);
	                } else {
	                    Toast.makeText(MainActivity.this,R.string.error,Toast.LENGTH_LONG).show();
	                }
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent){
	            }
	        }
	    );

  	}
	//実際に広告を表示するにはコンストラクタ内からadView.loadAdを呼び出す

	@Override
	public void onPause()
	{
	    // The banner is paused before the activity pauses, resumed only after it resumes, and
	    // destroyed together with it in onDestroy.
	    adView.pause();

	    super.onPause();
	}

	@Override
	public void onResume()
	{
	    super.onResume();

	    adView.resume();
	}

	@Override
	public void onDestroy()
	{

	    adView.destroy();

	    super.onDestroy();
	}

    @Override
    public void onClick(View arg0) {

    	if(arg0.equals(button1))
    	{
    		String open_folder;
    		if (db_name.equals(""))	{
    			// With no database chosen yet, browsing starts at the external storage root.
    			open_folder = Environment.getExternalStorageDirectory().toString();
    		} else {
    			// Otherwise browsing starts at the deepest existing folder on the last path, so a
    			// path whose file or folders are gone still opens a real folder.
    			open_folder = get_folder_name (db_name);
    		}

    		// The dialog shows itself from its constructor, so the instance is not kept; the
    		// choice comes back through onFileSelected.
    		new FileOpenDialog( this,MainActivity.this,false, open_folder);
    	}
    }

    public String get_folder_name(String line){
	    // Collects each prefix of the path, each ending in "/", with "/" at the bottom.
	    Stack<String> mDirectorys = new Stack<String>();
        String str_tmp = "/";

        StringTokenizer token = new StringTokenizer( line,"/"	);
        mDirectorys.push(str_tmp);

        while( token.hasMoreTokens()) {
    		str_tmp=str_tmp+token.nextToken() + "/";
    		mDirectorys.push(str_tmp);
        }

        // 存在する一番深いフォルダを探す
        while(true) {
        	// Pops from the deepest prefix. For "/sdcard/db/a.mdb" the first candidate names the
        	// file itself, which is not a directory, so "/sdcard/db/" is returned if it exists.
        	str_tmp = mDirectorys.pop();
        	File folder0 = new File(str_tmp);
        	if (folder0 .exists()){
        		if( folder0.isDirectory()) {
        			break;
        		}
        	}
        }
		return str_tmp;
    }

    public int call_table() {
    	int amount_of_table = 0;
    	// Clears the old list first, so a missing or rejected choice does not leave the previous
    	// database's tables on screen.
    	if (adapter_tablelist!= null){
    		adapter_tablelist.clear();
    	}

    	File myFile = new File(db_name);
    	if(!myFile.exists())	{
    		return -2;
    	}

		// The check is on the file name alone, made before Jackcess tries to open the file.
		if( StringUtils.checkifAccessFile(db_name))	{
		    adapter_tablelist= new ArrayAdapter<>(this,android.R.layout.simple_list_item_1);
		    String strHyouji="";
		    // try-with-resources closes the Jackcess database once the names are read; the list
		    // keeps only the names.
		    try (Database db = DatabaseBuilder.open(new File(db_name))) {
		        Set <String> TableNames = db.getTableNames();

		        adapter_tablelist.clear();

		        for (String TableName : TableNames) {
		        	strHyouji+="\n" + TableName;
		            adapter_tablelist.add(TableName);
		            amount_of_table++;
		        }
		    } catch (Exception e) {
		    	strHyouji+="\n" + e.getMessage();
		        Toast.makeText(MainActivity.this, e.getMessage() + e.toString(), Toast.LENGTH_LONG).show();
		        // Prepends the error to the status text and returns -1, leaving the list empty.
		        textview1.setText(strHyouji + textview1.getText()+ e.getMessage()	 + e.toString());
		        return -1;
		    }

		    listView1.setAdapter(adapter_tablelist);
		    listView1.setOnItemClickListener(
		                new android.widget.AdapterView.OnItemClickListener() {

		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		                ListView listView = (ListView) parent;
		                /////////////////////////////////////////
		                // 条件を満たしたら該当ケースの処理を実行する
		                /////////////////////////////////////////
		                table_name = (String) listView.getItemAtPosition(pos);

		                Intent intent = new Intent();
		                // Explicit intent by class name: RecordActivity2 receives the path, the
		                // tapped table, an empty filter, and ignore_case as the string "true".
		                intent.setClassName("com.lantenix.access_viewer", "com.lantenix.access_viewer.RecordActivity2");
		                // add the parameters for the method to call
		                intent.putExtra("db_name", db_name);
		                intent.putExtra("table_name", table_name);
		                intent.putExtra("where_sql", "");
		                intent.putExtra("ignore_case", "true");
		                MainActivity.this.startActivity(intent);
		            }
		        }
		    );
		    return amount_of_table;
		} else {
		    textview1.setText(db_name + getString(R.string.db_not_access_db)) ;
		}

		// Reached only for a name StringUtils.checkifAccessFile rejects, after the status text has
		// named the file.
		return -1;

    }
    
	@Override
    public void onFileSelected(final File file) {
		// The picked file is stored here but not opened; it appears in the rebuilt spinner, newest
		// first.
		dao.insert(file.getAbsolutePath());

		// 最新10件取得
		List<MyDBEntity2> entityList = dao.findAll();

		// セレクトボックス用アダプター作成
		ArrayAdapter adapter = new ArrayAdapter<>(
		        this,
		        android.R.layout.simple_spinner_item);

		// DBのデータをセット
		for (MyDBEntity2 entity : entityList) {
		    // The new adapter holds only history entries, so a view-intent path that onCreate put
		    // first is no longer listed.
		    adapter.add(entity.getValue());
		}

		// Layoutのタイプ設定
		adapter.setDropDownViewResource(
		        android.R.layout.simple_spinner_dropdown_item);
		// Spinnerにアダプターをセット
		selectSpinner.setAdapter(adapter);
	   }
    }
