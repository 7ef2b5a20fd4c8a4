/*
 * Browses the external storage tree one directory at a time and feeds the entries to a
 * FileAdpater. loadFileList lists the current path, keeping visible directories and any visible
 * files whose extension matches the optional suffix filter. Below the root it adds a back entry at
 * the top. onItemClick moves into a directory, goes back by popping dirNames, or posts
 * MSG_SELECT_FILE with the file name and path to the caller's Handler. path, dirNames and firstLvl
 * together track the current position and change together.
 */
package com.lanlevio.mobile.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanlevio.zskd.R;
import com.lanlevio.zskd.adapter.FileAdpater;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FileExplorer {
	private static final int DIALOG_LOAD_FILE = 1000;
	private static final String TAG = "F_PATH";
	public static final int MSG_SELECT_FILE = 10002;

	Context context = null;
	Handler handler = null;
	ArrayList<String> dirNames = new ArrayList<String>();
	private Boolean firstLvl = true;
	/**
	 * Browsing starts at the external storage root, where firstLvl is true and no back entry is
	 * shown.
	 */
	private File path = new File(Environment.getExternalStorageDirectory() + "");
	private String chosenFile;
	private String up = "返回上一级";
	private Item[] fileList;
	FileAdpater adapter = null;
	String suffix = null;

	public FileExplorer(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	public void loadFileList() {
		try {
			path.mkdirs();
		} catch (SecurityException e) {
			Log.e(TAG, "unable to write on the sd card ");
		}
		if (path.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					boolean accepted = true;
					File sel = new File(dir, filename);
					if (sel.isDirectory() && !sel.isHidden()) {
						// visible directories are always accepted
					} else if (sel.isFile() && !sel.isHidden()) {
						// Only the file's extension is lowercased, so filter entries must be
						// lowercase and written as ".ext;". For example, ".doc;.pdf;" accepts
						// "a.PDF" because ".pdf;" is found.
						String sf = getSuffix(sel.getName()).toLowerCase();
						// With no filter set, every visible file passes.
						if(suffix != null && suffix.length() != 0){
							// Once a filter is set, files without an extension are rejected.
							if(sf.length() <= 0 || suffix.indexOf("." + sf + ";") < 0){
								accepted = false;
							}
						}
					} else {
						accepted = false;
					}
					return accepted;
				}
			};
			String[] fList = path.list(filter);
			// A null result from list is treated as an empty directory.
			int fileCount = (fList == null) ? 0 : fList.length;
			this.fileList = new Item[fileCount];
			for (int i = 0; i < fileCount; i++) {
				fileList[i] = new Item(fList[i], R.drawable.doc_icon);
				// Convert into file path
				File sel = new File(path, fList[i]);
				if (sel.isDirectory()) {
					fileList[i].icon = R.drawable.directory_icon;
					Log.d("DIRECTORY", fileList[i].file);
				} else {
					Log.d("FILE", fileList[i].file);
				}
			}
			if (!firstLvl) {
				// Below the root, the entries shift one place right and slot 0 becomes the back
				// entry.
				Item temp[] = new Item[fileCount + 1];
				for (int i = 0; i < fileCount; i++) {
					temp[i + 1] = fileList[i];
				}
				temp[0] = new Item(up, R.drawable.directory_up);
				fileList = temp;
			}
		} else {
			Log.e(TAG, "path does not exist");
		}

		// The adapter is created once and then refreshed in place, so getAdapter returns the same
		// object after navigation.
		if (adapter == null) {
			adapter = new FileAdpater(context, fileList);
		} else {
			adapter.updateDatas(fileList);
		}

	}

	/**
	 * Returns the text after the last dot, or an empty string when there is none. For example,
	 * "a.tar.gz" gives "gz".
	 */
	private String getSuffix(String filename) {
		String suffix = "";

		int pos = filename.lastIndexOf('.');

		if (pos < 0) {

			return suffix;
		}

		return filename.substring(pos + 1);

	}

	public void setFitlerSuffix(String suffix) {
		this.suffix = suffix;
	}

	public FileAdpater getAdapter() {
		return adapter;
	}

	public void onItemClick(int position) {
		Item fileItem = (Item) adapter.getItem(position);
		chosenFile = fileItem.file;
		File sel = new File(path + "/" + chosenFile);
		if (sel.isDirectory()) {
			firstLvl = false;
			// Adds chosen directory to list
			dirNames.add(chosenFile);
			fileList = null;
			path = new File(sel + "");
			loadFileList();
			Log.d(TAG, path.getAbsolutePath());
		} else if (chosenFile.equalsIgnoreCase(up) && (!sel.exists())) {
			// Present when at any higher level
			String s = dirNames.remove(dirNames.size() - 1);
			// Reached for the back entry, whose label does not name a real file in this directory.
			// The last pushed name is cut from the path, so "/sdcard/Docs/Work" minus "Work" gives
			// "/sdcard/Docs/".
			path = new File(path.toString().substring(0, path.toString().lastIndexOf(s)));
			fileList = null;
			// An empty stack means the root is reached again, so the back entry is left out on the
			// next load.
			if (dirNames.isEmpty())
				firstLvl = true;
			loadFileList();
			Log.d(TAG, path.getAbsolutePath());
		} else {
			// Perform action with file picked
			Message msg = new Message();
			// Any other entry is a file. The caller's Handler receives its name and full path in
			// the Bundle.
			msg.what = MSG_SELECT_FILE;
			Bundle data = new Bundle();
			data.putString("chosenFile", chosenFile);
			data.putString("filePath", sel.getPath());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	public class Item {

		public String file;

		public int icon;

		public Item(String file, Integer icon) {
			this.file = file;
			this.icon = icon;
		}

		public String toString() {
			return file;
		}

	}
}
