/*
 * Drives the page list of a new book: adding, renaming, removing and writing pages, the text
 * direction toggle, and inserting a cropped picture at the cursor. openPages leaves each test on
 * the list screen with a named book and no pages. Results are read from the preferences, where
 * list_count holds the page count and list_i and page_i hold the title and text of page i.
 */
package ir.syvelio.book_maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTest {

	void openPages() {
		startMain();
		newBook("کتاب", "علی");
		click(R.id.mnu_list);
	}

	@Test
	public void addRefusesAnEmptyTitleThenCountsAndSavesThePage() {
		openPages();
		// A blank title is refused: the count stays 0 and a message dialog is left open, which is
		// dismissed before the next add.
		add(" ");
		assertEquals(0, prefs().getInt("list_count", 0));
		assertTrue(dialog().isShowing());
		dialog().dismiss();
		add("فصل یک");
		assertEquals(1, prefs().getInt("list_count", 0));
		assertEquals("فصل یک", prefs().getString("list_0", null));
		// A new page starts with an empty text, stored rather than absent.
		assertEquals("", prefs().getString("page_0", null));
		// The count label in the android.R.id.input view shows the new total.
		assertEquals("تعداد  مطالب : 1", text(android.R.id.input));
		assertEquals(1, ((ListView) main.findViewById(R.id.list)).getCount());
	}

	@Test
	public void renameChangesTheTitle() {
		openPages();
		add("فصل یک");
		row(0, EDIT);
		EditText name = (EditText) dialog().findViewById(R.id.txt_name4);
		assertEquals("فصل یک", name.getText().toString());
		name.setText("فصل اول");
		dialog().findViewById(R.id.ok1_b).performClick();
		assertEquals("فصل اول", prefs().getString("list_0", null));
		assertEquals("فصل اول", ((ListView) main.findViewById(R.id.list)).getItemAtPosition(0));
	}

	@Test
	public void removingAMiddlePageMovesTheLaterOnesUp() {
		openPages();
		String[] titles = { "یک", "دو", "سه" };
		for (int i = 0; i < 3; i++) {
			add(titles[i]);
			write(i, "متن " + titles[i]);
		}
		// Removing row 1 of three shifts page 2's title and text into index 1 and deletes the last
		// keys, so the count drops to 2.
		row(1, REMOVE);
		dialog().findViewById(R.id.ok1_b).performClick();
		assertEquals(2, prefs().getInt("list_count", 0));
		assertEquals("یک", prefs().getString("list_0", null));
		assertEquals("سه", prefs().getString("list_1", null));
		assertEquals("متن سه", prefs().getString("page_1", null));
		assertFalse(prefs().contains("list_2"));
		assertFalse(prefs().contains("page_2"));
		assertEquals("تعداد  مطالب : 2", text(android.R.id.input));
	}

	@Test
	public void pageTextIsSavedAndItsDirectionToggles() {
		openPages();
		add("یک");
		write(0, "سلام");
		assertEquals("سلام", prefs().getString("page_0", null));

		row(0, PAGE);
		Dialog page = dialog();
		TextView text = (TextView) page.findViewById(R.id.txt_text);
		assertEquals("سلام", text.getText().toString());
		// Only the horizontal gravity bits are compared; the text starts right-aligned and each
		// btn_dir click flips it.
		assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		page.findViewById(R.id.btn_dir).performClick();
		assertEquals(Gravity.LEFT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		page.findViewById(R.id.btn_dir).performClick();
		assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	@Test
	public void insertedPictureIsCroppedSavedAndMarkedAtTheCursor() throws Exception {
		openPages();
		add("یک");
		write(0, "آغاز پایان");
		row(0, PAGE);
		Dialog page = dialog();
		EditText text = (EditText) page.findViewById(R.id.txt_text);
		// Position 5 is just after the first word and its space, so the marker goes between the
		// two words.
		text.setSelection(5);
		page.findViewById(R.id.btn_ii).performClick();

		ShadowActivity activity = shadowOf(main);
		ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
		// The started intent wraps the pick intent in EXTRA_INTENT, so the action is checked on
		// the inner one.
		Intent chosen = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, chosen.getAction());
		File picked = new File(main.getCacheDir(), "picked.png");
		picked.createNewFile();
		activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = activity.getNextStartedActivityForResult();
		// The crop request asks for a 290-pixel-wide output.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(290, crop.intent.getIntExtra("outputX", 0));
		activity.receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(290, 290, Bitmap.Config.ARGB_8888)));

		assertTrue(picked.exists());
		// The ii preference counts inserted pictures; the first one is saved as 1.png and marked
		// "[1]" in the text.
		assertEquals(1, prefs().getInt("ii", 0));
		assertTrue(new File(main.getFilesDir(), "1.png").length() > 0);
		assertEquals("آغاز [1]پایان", text.getText().toString());
		page.findViewById(R.id.btn_save).performClick();
		assertEquals("آغاز [1]پایان", prefs().getString("page_0", null));
	}
}
