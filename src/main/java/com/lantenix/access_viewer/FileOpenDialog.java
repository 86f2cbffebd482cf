/*
 * Lets the user walk the file system through a chain of list dialogs and hands back one chosen
 * file. The constructor turns the start path into a stack of its ancestors and opens the deepest
 * one. openDirectory keeps directories and names accepted by StringUtils.checkifAccessFile in
 * aFileList and shows them with this object as the click handler. onClick maps the tapped row back
 * onto aFileList, so the labels and aFileList must stay in the same order, shifted by one when the
 * stack is non-empty and a parent row heads the list. Going down pushes the current directory;
 * going up pops it.
 */
package com.lantenix.access_viewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.Stack;
import java.util.StringTokenizer;

class FileOpenDialog  implements DialogInterface.OnClickListener {

	private FileOpenDialogListener mListener;
	private Context mParent = null;
	private String mCurrDirectory = null;
	private File[] mFileList;
	private File[] aFileList;
	private File mLastSelectedItem;
	private int mSelectedItemIndex = -1;
	/**
	 * Ancestor paths of the shown directory, nearest on top; whether it is empty decides both
	 * whether a parent row is shown and whether onClick shifts the index.
	 */
	private Stack<String> mDirectorys = new Stack<String>();
	private boolean mOpenDirectory;

	public FileOpenDialog( Context parent,FileOpenDialogListener listener, boolean openDirectory,String open_dir ) {
		this.mParent = parent;
		this.mListener = listener;
		this.mOpenDirectory = openDirectory;
		String str_tmp = "/";

		mDirectorys.push(str_tmp);
		StringTokenizer token = new StringTokenizer( open_dir,"/"	);
		while( token.hasMoreTokens()) {
			str_tmp=str_tmp+token.nextToken() + "/";

			mDirectorys.push(str_tmp);
		}

		// For "/sdcard/Download" the stack holds "/", "/sdcard/" and "/sdcard/Download/"; popping
		// the last one opens it and leaves its two ancestors for the parent row.
		String dir = mDirectorys.pop();
		openDirectory(dir);
	}

	public void onClick( DialogInterface dialog, int which ) {
	    mSelectedItemIndex = which;
	    if( aFileList != null ) {
	    	int selectedItemIndex = mSelectedItemIndex;
	        // 先頭は親ディレクトリ項目
	        if( mDirectorys.size() > 0 ) {
	            // With a parent row at index 0, tapping row 3 selects aFileList[2].
	            selectedItemIndex--;
	        }
	        if( selectedItemIndex < 0) {
	        	// Going up discards the current directory; the popped ancestor becomes current
	        	// without being pushed back.
	        	String dir = mDirectorys.pop();
	            openDirectory( dir );
	        } else {
	            mLastSelectedItem = aFileList[selectedItemIndex];
	            if( mLastSelectedItem.isDirectory() ) {
	                // The current directory is saved before descending so the parent row can
	                // return to it.
	                mDirectorys.push(mCurrDirectory);
	                openDirectory(mLastSelectedItem.getAbsolutePath());
	            } else {
	                mListener.onFileSelected(mLastSelectedItem);
	            }
	        }
	    }
	}

	public void openDirectory( String dir ) {
	    // Any failure, including a denied listing, is shown in a toast instead of a dialog.
	    try {
	        if( this.mOpenDirectory) {
	            FileFilter dirFilter = new FileFilter() {
	                public boolean accept(File pathname) {
	                    return pathname.isDirectory();
	                }

	            };
	            mFileList = new File(dir).listFiles(dirFilter);
	        } else {
	            mFileList = new File(dir).listFiles();
	            // An unreadable directory lists as null, so fall back to the nearest ancestor.
	            // With no ancestor left, pop throws and the catch below shows it.
	            if (mFileList == null){
	            	String dir_tmp = mDirectorys.pop();
	            	openDirectory(dir_tmp);
	            	return;
	            }

	            // Two passes: the first counts matching entries so aFileList gets its exact size,
	            // and the second fills it in listing order.
	            int AccessCount = 0;
	            for(File currFile : mFileList ) {
	            	if( currFile.isDirectory()) {
	            		AccessCount++;
		            } else {
						if (StringUtils.checkifAccessFile(currFile.getName())) {
		            		AccessCount++;
		            	}
		            }
	            }
	            aFileList = new File[AccessCount];
	            AccessCount = 0;
	            for(File currFile : mFileList ) {
		            if( currFile.isDirectory() ) {
		            	aFileList[AccessCount] = currFile;
		            	AccessCount++;
		            } else {
		            	if( StringUtils.checkifAccessFile(currFile.getName())) {
		            		aFileList[AccessCount] = currFile;
		            		AccessCount++;
			            }
			        }
	            }

	        }

	        // Set only after a listing succeeded, so a directory that failed to list is never the
	        // one pushed on a later descent.
	        mCurrDirectory    = dir;
	        int itemCount = 0;
	        String fileNameList[] = null;

	        // Uses the same stack test as onClick, so the parent row and the index shift always
	        // appear together.
	        if( mDirectorys.size() > 0 ){
	            fileNameList = new String[aFileList.length + 1];
	            String parent = mParent.getString(R.string.parent_directory);
	            fileNameList[itemCount] = "<" + parent + ">";
	            itemCount++;
	        } else {
	            fileNameList = new String[aFileList.length];
	        }

	        // aFileList already holds only directories and accepted names, so every element gets a
	        // label and label i plus the offset matches aFileList[i].
	        for( File currFile : aFileList ) {
	            if( currFile.isDirectory() ) {
	                fileNameList[itemCount] = currFile.getName() + "/";
	                itemCount++;
	            } else {
	            	if( StringUtils.checkifAccessFile(currFile.getName())) {
		                fileNameList[itemCount] = currFile.getName();
		                itemCount++;
	            	}
	            }
	        }

	        // Each directory gets a new dialog; choosing an item from a setItems list closes it,
	        // so only the newest dialog stays open.
	        new AlertDialog.Builder(mParent)
	            .setTitle(dir)
	            .setItems(fileNameList,this)
	            .show();

	    } catch(SecurityException e) {
	        // The exception text itself is what the user sees.
	        Toast.makeText(mParent, e.toString(), Toast.LENGTH_LONG).show();
	    } catch(Exception e) {
	        Toast.makeText(mParent, e.toString(), Toast.LENGTH_LONG).show();
	    }
	}
}
