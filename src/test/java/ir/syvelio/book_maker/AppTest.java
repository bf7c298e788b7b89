package ir.syvelio.book_maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the maker as its user does and drives it through its views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The buttons of a row in the page list. */
	static final int REMOVE = 0, EDIT = 1, PAGE = 2;

	MainActivity main;

	/** Launches the splash, lets its three seconds pass and opens the main screen it starts. */
	MainActivity startMain() {
		Activity splash = Robolectric.buildActivity(splash.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		return main;
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(main);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	void click(int id) {
		main.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	void type(int id, String value) {
		((TextView) main.findViewById(id)).setText(value);
	}

	/** Runs the main looper until the background work the app started is done. */
	static void until(BooleanSupplier done) {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Waits for the message dialog, with that title, that ends a background job. */
	static void messageTitle(String expected) {
		until(() -> dialog().isShowing() && dialog().findViewById(R.id.txt_msg_title) != null
				&& text(dialog(), R.id.txt_msg_title).equals(expected));
	}

	/** Answers the file chooser that the menu item opens with the given path. */
	Intent choose(int menuItem, String path) {
		click(menuItem);
		ShadowActivity activity = shadowOf(main);
		ShadowActivity.IntentForResult chooser = activity.getNextStartedActivityForResult();
		assertEquals("com.calbetra.FileDialog", chooser.intent.getComponent().getClassName());
		activity.receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", path));
		return chooser.intent;
	}

	void newBook(String title, String author) {
		click(R.id.mnu_new);
		type(R.id.txt_name1, title);
		type(R.id.txt_author1, author);
		click(R.id.btn_ok1);
		messageTitle("کتاب جدید");
	}

	void add(String title) {
		main.onAdd(null);
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.txt_name4)).setText(title);
		dialog.findViewById(R.id.ok1_b).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Clicks a button of a row in the page list. */
	void row(int position, int button) {
		ListView list = (ListView) main.findViewById(R.id.list);
		shadowOf(list).populateItems();
		((ViewGroup) list.getChildAt(position)).getChildAt(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Inserts a picture into the open page's text, as the gallery and crop apps answer. */
	void insertPicture() {
		dialog().findViewById(R.id.btn_ii).performClick();
		ShadowActivity activity = shadowOf(main);
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(290, 290, Bitmap.Config.ARGB_8888)));
	}

	/** Opens a page's text and saves it. */
	void write(int position, String text) {
		row(position, PAGE);
		((EditText) dialog().findViewById(R.id.txt_text)).setText(text);
		dialog().findViewById(R.id.btn_save).performClick();
	}
}
