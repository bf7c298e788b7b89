/*
 * Checks the book lifecycle through the main screen: creating a book, editing its settings,
 * closing it, moving between the help and about screens, leaving the app, and which menu items are
 * refused before and after a book exists. Each test starts the app with startMain and reads
 * results from the default shared preferences, the app's files folder and the views.
 */
package ir.syvelio.book_maker;

import android.view.View;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookTest extends AppTest {

	/**
	 * The pictures a new book must have in its files folder, each checked to be non-empty.
	 */
	static final String[] DEFAULTS = { "icon.png", "icon48.png", "icon36.png", "author.png",
			"splash.png", "bookbg.png", "menubg.png" };

	@Test
	public void newBookIsRefusedWithoutAuthorThenSavedWithItsDefaultPictures() {
		startMain();
		click(R.id.mnu_new);
		type(R.id.txt_name1, "کتاب من");
		click(R.id.btn_ok1);
		// Without an author the app marks the author field with the txtborder1 background and
		// saves nothing, so no book_name key exists yet.
		assertEquals(R.drawable.txtborder1,
				shadowOf(main.findViewById(R.id.txt_author1).getBackground()).getCreatedFromResId());
		assertFalse(prefs().contains("book_name"));

		type(R.id.txt_author1, "علی");
		click(R.id.btn_ok1);
		messageTitle("کتاب جدید");
		assertTrue(text(dialog(), R.id.txt_msg_text).contains("کتاب من"));
		assertEquals("کتاب من", prefs().getString("book_name", ""));
		assertEquals("علی", prefs().getString("book_author", ""));
		assertEquals("کتاب من", text(R.id.txt_title));
		for (String name : DEFAULTS) {
			assertTrue(name, new File(main.getFilesDir(), name).length() > 0);
		}
	}

	@Test
	public void settingsSaveAllFiveAndShowTheTitle() {
		startMain();
		newBook("کتاب", "علی");
		click(R.id.mnu_config);
		// The settings screen opens filled with the saved values, which the author field shows.
		assertEquals("علی", text(R.id.txt_author1));
		type(R.id.txt_name1, "کتاب دوم");
		type(R.id.txt_author1, "رضا");
		type(R.id.txt_email1, "a@b.ir");
		type(R.id.txt_tell1, "0912");
		type(R.id.txt_site1, "b.ir");
		click(R.id.btn_ok1);
		assertEquals("کتاب دوم", prefs().getString("book_name", ""));
		assertEquals("رضا", prefs().getString("book_author", ""));
		assertEquals("a@b.ir", prefs().getString("book_email", ""));
		assertEquals("0912", prefs().getString("book_tell", ""));
		assertEquals("b.ir", prefs().getString("book_site", ""));
		// The title view follows the renamed book, and finding mnu_new shows that the main menu is
		// back.
		assertEquals("کتاب دوم", text(R.id.txt_title));
		assertNotNull(main.findViewById(R.id.mnu_new));
	}

	@Test
	public void closeDeletesTheBookAndANewOneWorksAgain() {
		startMain();
		newBook("کتاب", "علی");
		click(R.id.mnu_close);
		dialog().findViewById(R.id.ok1_b).performClick();
		messageTitle("بستن کتاب");
		// Closing removes the folder at MainActivity.appPath, clears every preference and empties
		// the title; the second newBook then shows that the default pictures are written again.
		assertFalse(new File(MainActivity.appPath).exists());
		assertTrue(prefs().getAll().isEmpty());
		assertEquals("", text(R.id.txt_title));

		newBook("کتاب تازه", "رضا");
		assertTrue(new File(main.getFilesDir(), "icon.png").exists());
		assertEquals("کتاب تازه", prefs().getString("book_name", ""));
	}

	@Test
	public void helpAndAboutReturnToTheMainScreen() {
		startMain();
		click(R.id.mnu_help);
		// A null mnu_new means the main menu layout is no longer shown.
		assertEquals(null, main.findViewById(R.id.mnu_new));
		main.onBackMenu(null);
		click(R.id.btn_help);
		assertEquals(null, main.findViewById(R.id.mnu_new));
		main.onBackPressed();
		click(R.id.mnu_about);
		assertEquals(null, main.findViewById(R.id.mnu_new));
		main.onBackPressed();
		assertNotNull(main.findViewById(R.id.mnu_new));
		assertTrue(main.findViewById(R.id.menu).isShown());
	}

	@Test
	public void backOnTheMainScreenAsksThenExits() {
		startMain();
		main.onBackPressed();
		// The first back press only shows a dialog; cancel keeps the activity, and only ok
		// finishes it and closes the dialog.
		assertFalse(main.isFinishing());
		dialog().findViewById(R.id.cancel1_b).performClick();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		dialog().findViewById(R.id.ok1_b).performClick();
		assertTrue(main.isFinishing());
		assertFalse(dialog().isShowing());
	}

	/**
	 * Each refusal shows a message dialog with the error title, which is dismissed so the next
	 * click starts from the main screen.
	 */
	void assertRefused(int menuItem) {
		click(menuItem);
		assertTrue(dialog().isShowing());
		assertEquals("خطا", text(dialog(), R.id.txt_msg_title));
		dialog().dismiss();
	}

	@Test
	public void menuItemsAreRefusedInTheWrongState() {
		startMain();
		// Before any book exists, every listed item is refused.
		for (int item : new int[] { R.id.mnu_list, R.id.mnu_config, R.id.mnu_pic, R.id.mnu_run,
				R.id.mnu_compile, R.id.mnu_save, R.id.mnu_close }) {
			assertRefused(item);
		}
		newBook("کتاب", "علی");
		// Once a book exists, new and open are refused instead.
		assertRefused(R.id.mnu_new);
		assertRefused(R.id.mnu_open);
		// with a book but no page, preview and compile are refused too
		assertRefused(R.id.mnu_run);
		assertRefused(R.id.mnu_compile);
		assertEquals(View.VISIBLE, main.findViewById(R.id.mnu_new).getVisibility());
	}
}
