/*
 * Callback through which the file picker returns the chosen non-directory file.
 */
package com.lantenix.access_viewer;

import java.io.File;

interface FileOpenDialogListener {
	void onFileSelected(final File file);
}
