/*
 * Runs the file chooser under Robolectric against a temporary folder and checks the rows it lists,
 * how taps move between folders and which path it returns. open starts the activity with the given
 * extras, and items reads each row's "key" text in list order. tap clicks the row whose text
 * matches, so each tap depends on the listing left by the previous step.
 */
package com.calbetra;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * setClass aims the caller's intent at FileDialog, and setup then drives the activity through
	 * create, start and resume, so getDir has already listed the start folder.
	 */
	FileDialog open(Intent intent) {
		return Robolectric.buildActivity(FileDialog.class,
				intent.setClass(RuntimeEnvironment.getApplication(), FileDialog.class))
				.setup().get();
	}

	static List<String> items(FileDialog dialog) {
		List<String> names = new ArrayList<String>();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(String.valueOf(((Map<?, ?>) list.getItemAtPosition(i)).get("key")));
		}
		return names;
	}

	static void tap(FileDialog dialog, String name) {
		shadowOf(dialog.getListView()).performItemClick(items(dialog).indexOf(name));
	}

	@Test
	public void browsesIntoAFolderAndUpThenReturnsAFile() throws Exception {
		File root = folder.getRoot();
		new File(root, "sub").mkdir();
		new File(root, "sub/book.zip").createNewFile();
		new File(root, "notes.txt").createNewFile();
		FileDialog dialog = open(new Intent().putExtra("START_PATH", root.getPath()));
		// No CAN_SELECT_DIR extra is given, so the select button is gone.
		assertEquals(View.GONE, dialog.findViewById(R.id.fdButtonSelect).getVisibility());
		// Folders come first: "sub/" precedes "notes.txt" even though "n" sorts before "s".
		assertEquals("[../, sub/, notes.txt]", items(dialog).toString());
		tap(dialog, "sub/");
		assertEquals("[../, book.zip]", items(dialog).toString());
		tap(dialog, "../");
		assertEquals("[../, sub/, notes.txt]", items(dialog).toString());
		tap(dialog, "sub/");
		tap(dialog, "book.zip");
		ShadowActivity shadow = shadowOf(dialog);
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(new File(root, "sub/book.zip").getPath(),
				shadow.getResultIntent().getStringExtra("RESULT_PATH"));
	}

	@Test
	public void filtersFilesAndReturnsTheShownFolder() throws Exception {
		File root = folder.getRoot();
		new File(root, "book.zip").createNewFile();
		new File(root, "notes.txt").createNewFile();
		FileDialog dialog = open(new Intent().putExtra("START_PATH", root.getPath())
				.putExtra("FORMAT_FILTER", new String[] { "*.zip" }).putExtra("CAN_SELECT_DIR", true));
		// With "*.zip" only book.zip is listed; "../" stays because it is added without filtering.
		assertEquals("[../, book.zip]", items(dialog).toString());
		// The select button returns currentPath, here the start folder, since no folder was
		// entered.
		dialog.findViewById(R.id.fdButtonSelect).performClick();
		assertEquals(root.getPath(), shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH"));
	}

	@Test
	public void anUnreadableFolderSaysSoAndStillGoesUp() {
		// The folder is never made, so listFiles gives null and the header shows the
		// unreadable-folder text with its path.
		File missing = new File(folder.getRoot(), "missing");
		FileDialog dialog = open(new Intent().putExtra("START_PATH", missing.getPath()));
		String path = ((TextView) dialog.findViewById(R.id.path)).getText().toString();
		assertEquals(dialog.getString(R.string.cant_read_folder, missing.getPath()), path);
		// The "../" row still exists and leads to the readable parent.
		tap(dialog, "../");
		assertEquals(dialog.getString(R.string.location, folder.getRoot().getPath()),
				((TextView) dialog.findViewById(R.id.path)).getText().toString());
	}
}
