/*
 * Drives the reader's list, splash, page, menu and settings screens under Robolectric, using a
 * three-page book written to the default shared preferences before each test. Each test checks the
 * intents a screen starts and the values it saves. start() brings an activity to resumed through
 * setup(), and page() opens one page with the page, num and scroll extras. text() reads a TextView
 * and next() reads the next started intent. findSeekBar walks a dialog's view tree to reach the
 * colour picker's sliders.
 */
package ir.syvelio.book_name;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbetra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/**
	 * This is the default preferences file the activities read and write, so tests seed the book
	 * here and check saved values here.
	 */
	SharedPreferences prefs;

	@Before
	public void book() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The book has list_count 3, with list_i giving titles and page_i giving texts for i from
		// 0 to 2. commit() writes synchronously, so an activity started next sees them.
		prefs.edit().putString("book_name", "کتاب").putString("book_author", "علی")
				.putInt("list_count", 3).putString("list_0", "آغاز").putString("list_1", "میانه")
				.putString("list_2", "پایان").putString("page_0", "متن آغاز")
				.putString("page_1", "متن میانه").putString("page_2", "متن پایان").commit();
	}

	/**
	 * setClass points the intent at type whatever it held before, and setup() takes the activity
	 * through create, start and resume.
	 */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type,
				intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/**
	 * num 3 matches list_count, and scroll 0 opens the page at its top.
	 */
	static page page(int index) {
		return start(page.class, new Intent().putExtra("page", index).putExtra("num", 3)
				.putExtra("scroll", 0));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call gives the next one,
	 * or null when nothing more was started.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listFiltersAndOpensTheTappedPage() {
		// list_1 and list_2 now share the title "پایان", so filtering on it leaves two rows out of
		// three.
		prefs.edit().putString("list_1", "پایان").commit();
		list list = start(list.class, new Intent());
		ListView items = (ListView) list.findViewById(R.id.list);
		assertEquals(3, items.getCount());
		View clear = list.findViewById(R.id.clear);
		((EditText) list.findViewById(android.R.id.input)).setText("پایان");
		assertEquals(View.VISIBLE, clear.getVisibility());
		// The filter applies asynchronously. Each round runs pending main-looper tasks and
		// advances the clock 10 ms, for up to 100 rounds, about one second, until the count
		// reaches 2.
		for (int i = 0; i < 100 && items.getCount() != 2; i++) {
			ShadowLooper.idleMainLooper();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertEquals(2, items.getCount());
		// two pages share the title: the later one is tapped
		shadowOf(items).performItemClick(1);
		Intent opened = next(list);
		assertEquals(page.class.getName(), opened.getComponent().getClassName());
		// Filtered row 1 opens page index 2, not 1, so the extra is the page's place in the book
		// rather than in the filtered list.
		assertEquals(2, opened.getIntExtra("page", -1));
		assertEquals(3, opened.getIntExtra("num", -1));

		// A fresh list starts with an empty filter, so the earlier "پایان" filter has no effect
		// here.
		list = start(list.class, new Intent());
		((EditText) list.findViewById(android.R.id.input)).setText("x");
		list.onClear(null);
		assertEquals("", text(list, android.R.id.input));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.clear).getVisibility());
		list.onBackPressed();
		assertEquals(BookMakerActivity.class.getName(), next(list).getComponent().getClassName());
	}

	@Test
	public void splashLeftEarlyOpensTheMenuOnlyOnceItIsBack() {
		// The splash is paused and stopped before its three seconds pass, so the timer's end must
		// start nothing.
		ActivityController<splash> splash = Robolectric.buildActivity(splash.class).setup().pause().stop();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(next(splash.get()));
		// Once restarted and resumed, another three seconds opens the menu activity.
		splash.restart().resume();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(BookMakerActivity.class.getName(), next(splash.get()).getComponent().getClassName());
	}

	@Test
	public void pagesStopAtTheEndsAndShowTheirNumber() {
		page first = page(0);
		assertEquals("آغاز", text(first, R.id.txt_title));
		assertEquals("متن آغاز", text(first, R.id.txt_content));
		// The shown number is index plus one: page 0 shows "1" and page 2 shows "3".
		assertEquals("1", text(first, R.id.txt_num));
		// The first page uses the disabled previous drawable, and clicking it starts no intent.
		// Next opens index 1.
		assertEquals(R.drawable.prev_dis, shadowOf(first.findViewById(R.id.prev_b).getBackground()).getCreatedFromResId());
		first.findViewById(R.id.prev_b).performClick();
		assertNull(next(first));
		first.findViewById(R.id.next_b).performClick();
		assertEquals(1, next(first).getIntExtra("page", -1));

		page last = page(2);
		assertEquals("3", text(last, R.id.txt_num));
		assertEquals(R.drawable.next_dis, shadowOf(last.findViewById(R.id.next_b).getBackground()).getCreatedFromResId());
		last.findViewById(R.id.next_b).performClick();
		assertNull(next(last));
		last.findViewById(R.id.prev_b).performClick();
		assertEquals(1, next(last).getIntExtra("page", -1));
	}

	@Test
	public void exitSavesThePlaceAndContinueResumesIt() {
		BookMakerActivity menu = start(BookMakerActivity.class, new Intent());
		// With no saved place, continue is gray and clicking it starts nothing.
		assertEquals(Color.GRAY, ((TextView) menu.findViewById(R.id.btn_continue)).getCurrentTextColor());
		menu.findViewById(R.id.btn_continue).performClick();
		assertNull(next(menu));

		page middle = page(1);
		// The content is scrolled to y 40 before exit, so onExit stores page 1 and scroll 40 and
		// then opens the list.
		middle.findViewById(R.id.txt_content).scrollTo(0, 40);
		middle.onExit(null);
		assertEquals(list.class.getName(), next(middle).getComponent().getClassName());
		assertEquals(1, prefs.getInt("page", -1));
		assertEquals(40, prefs.getInt("scroll", -1));

		menu = start(BookMakerActivity.class, new Intent());
		// Once a place is saved, continue turns white and reopens page 1 at scroll 40 with num 3.
		assertEquals(Color.WHITE, ((TextView) menu.findViewById(R.id.btn_continue)).getCurrentTextColor());
		menu.findViewById(R.id.btn_continue).performClick();
		Intent resumed = next(menu);
		assertEquals(1, resumed.getIntExtra("page", -1));
		assertEquals(40, resumed.getIntExtra("scroll", -1));
		assertEquals(3, resumed.getIntExtra("num", -1));
	}

	@Test
	public void settingsSaveAndApplySizeFontAndPickedColour() {
		page page = page(0);
		page.onSetting(null);
		Dialog settings = ShadowDialog.getLatestDialog();
		((Spinner) settings.findViewById(R.id.spinner)).setSelection(2);
		((SeekBar) settings.findViewById(R.id.seekBar1)).setProgress(20);
		settings.findViewById(R.id.btn_color).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first SeekBar found depth-first is the picker's alpha slider, even when it is
		// hidden. Its parent holds the swatch at child 0 and the alpha, red, green and blue
		// sliders at children 1 to 4, hence i + 1.
		ViewGroup sliders = (ViewGroup) ((SeekBar) findSeekBar(picker.getWindow().getDecorView())).getParent();
		int[] argb = { 255, 200, 10, 20 };
		for (int i = 0; i < 4; i++) {
			((SeekBar) sliders.getChildAt(i + 1)).setProgress(argb[i]);
		}
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pending main-looper work runs so the picked colour reaches the settings dialog before ok
		// is pressed.
		ShadowLooper.idleMainLooper();
		settings.findViewById(R.id.ok_b2).performClick();

		int colour = Color.argb(255, 200, 10, 20);
		// Progress 20 is stored as font_size 20 but shows as 30 sp (20 + 10), and spinner index 2
		// is stored as font_name 2 and applies titr.ttf.
		assertEquals(20, prefs.getInt("font_size", -1));
		assertEquals(2, prefs.getInt("font_name", -1));
		assertEquals(colour, prefs.getInt("font_color", 0));
		TextView content = (TextView) page.findViewById(R.id.txt_content);
		assertEquals(colour, content.getCurrentTextColor());
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30,
				page.getResources().getDisplayMetrics()), content.getTextSize(), 0.01);
		assertTrue(shadowOf(content.getTypeface()).getFontDescription().getFamilyName().endsWith("titr.ttf"));
	}

	/**
	 * Searches pre-order, depth-first, returning the first SeekBar met or null if the tree has
	 * none.
	 */
	static View findSeekBar(View view) {
		if (view instanceof SeekBar)
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findSeekBar(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void aboutShowsTheBookAndExitAsksFirst() {
		// Only the email is set, so the about dialog shows it and shows "-" for the unset web
		// site.
		prefs.edit().putString("book_email", "a@b.ir").commit();
		BookMakerActivity menu = start(BookMakerActivity.class, new Intent());
		assertEquals("کتاب", text(menu, R.id.txt_title));
		menu.findViewById(R.id.btn_about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("نام کتاب : کتاب", ((TextView) about.findViewById(R.id.txt_book_name)).getText().toString());
		assertEquals("ایمیل : a@b.ir", ((TextView) about.findViewById(R.id.txt_email)).getText().toString());
		assertEquals("وب سایت : -", ((TextView) about.findViewById(R.id.txt_web_site)).getText().toString());
		about.findViewById(R.id.ok_b2).performClick();

		// Back opens an exit question. Cancel keeps the activity running, while ok, reached
		// through back or the exit button, finishes it and dismisses the dialog.
		menu.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel1_b).performClick();
		assertFalse(menu.isFinishing());
		menu.findViewById(R.id.btn_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok1_b).performClick();
		assertTrue(menu.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		menu = start(BookMakerActivity.class, new Intent());
		menu.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok1_b).performClick();
		assertTrue(menu.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareHandsThePageTextToAChooser() {
		page page = page(1);
		page.onShare(null);
		Intent chooser = next(page);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND intent in EXTRA_INTENT carrying page_1's text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("متن میانه", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void base64TextRoundTripsPersian() {
		String text = "سلام دنیا";
		// encode's output ends in a line break, and decode turns that same form back into the
		// original text.
		assertEquals("2LPZhNin2YUg2K/ZhtuM2Kc=\n", BookMakerActivity.encode(text));
		assertEquals(text, BookMakerActivity.decode(BookMakerActivity.encode(text)));
	}
}
