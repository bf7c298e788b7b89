/*
 * Lets the user browse the file system and pick a path, which it hands back to the caller as the
 * activity result. onCreate reads the intent extras and shows the start folder through getDir.
 * getDir rebuilds the list rows and, through addItem, a parallel paths list whose index matches
 * each row's position. onListItemClick looks the tapped row up in paths and either lists that
 * folder or ends with returnPath, while the select button returns currentPath, the folder last
 * passed to getDir.
 */
package com.calbetra;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * File chooser. Opens at START_PATH, lists its folders and then its files (only those ending as
 * one of FORMAT_FILTER's "*.ext" patterns, when given), goes into a tapped folder or up through
 * "../", and returns a tapped file, or with CAN_SELECT_DIR the shown folder, in RESULT_PATH.
 */
public class FileDialog extends ListActivity {

	/**
	 * Intent extra keys shared with callers; RESULT_PATH also names the extra of the result
	 * intent.
	 */
	public static final String START_PATH = "START_PATH";
	public static final String FORMAT_FILTER = "FORMAT_FILTER";
	public static final String CAN_SELECT_DIR = "CAN_SELECT_DIR";
	public static final String RESULT_PATH = "RESULT_PATH";

	/**
	 * Map keys for each row, bound by the SimpleAdapter in getDir to the row's text view and image
	 * view.
	 */
	private static final String ITEM_KEY = "key";
	private static final String ITEM_IMAGE = "image";

	private TextView myPath;
	private String currentPath;
	private String[] formatFilter;
	/**
	 * Holds one path per row, in row order, so a click position indexes it directly; only addItem
	 * appends to it and only getDir clears it.
	 */
	private final ArrayList<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog_main);
		myPath = (TextView) findViewById(R.id.path);
		formatFilter = getIntent().getStringArrayExtra(FORMAT_FILTER);

		Button selectButton = (Button) findViewById(R.id.fdButtonSelect);
		if (!getIntent().getBooleanExtra(CAN_SELECT_DIR, false)) {
			selectButton.setVisibility(View.GONE);
		}
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnPath(currentPath);
			}
		});

		String startPath = getIntent().getStringExtra(START_PATH);
		// With no START_PATH extra the list opens at "/", which has no parent and so gets no "../"
		// row.
		getDir(startPath != null ? startPath : "/");
	}

	private void getDir(String dirPath) {
		currentPath = dirPath;
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		paths.clear();
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		if (dir.getParent() != null) {
			addItem(items, "../", dir.getParent(), R.drawable.folder);
		}
		// listFiles gives null for a missing or unreadable folder; the "../" row was already added
		// above, so the user can still go up.
		if (files == null) {
			myPath.setText(getString(R.string.cant_read_folder, dirPath));
		} else {
			myPath.setText(getString(R.string.location, dirPath));
			// Sorting before the two passes keeps folders ahead of files, each group in path
			// order.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					addItem(items, file.getName() + "/", file.getPath(), R.drawable.folder);
				}
			}
			for (File file : files) {
				if (!file.isDirectory() && accepts(file.getName())) {
					addItem(items, file.getName(), file.getPath(), R.drawable.file);
				}
			}
		}
		setListAdapter(new SimpleAdapter(this, items, R.layout.file_dialog_row,
				new String[] { ITEM_KEY, ITEM_IMAGE }, new int[] { R.id.fdrowtext, R.id.fdrowimage }));
	}

	private void addItem(ArrayList<HashMap<String, Object>> items, String name, String path, int image) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(ITEM_KEY, name);
		item.put(ITEM_IMAGE, image);
		items.add(item);
		paths.add(path);
	}

	private boolean accepts(String fileName) {
		if (formatFilter == null) {
			return true;
		}
		for (String filter : formatFilter) {
			// Every "*" is removed from the filter and both sides are lowercased, so "*.zip"
			// matches "Book.ZIP" but not "notes.txt"; an empty filter array accepts no file,
			// though folders still show.
			if (fileName.toLowerCase().endsWith(filter.replace("*", "").toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = new File(paths.get(position));
		if (file.isDirectory()) {
			getDir(file.getPath());
		} else {
			returnPath(file.getPath());
		}
	}

	private void returnPath(String path) {
		setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, path));
		finish();
	}
}
