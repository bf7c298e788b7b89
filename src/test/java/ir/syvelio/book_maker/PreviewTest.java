/*
 * Follows the preview of a one-page book from the main screen through the reader's splash to its
 * menu, checking that each screen shows the book's title, author and pictures.
 */
package ir.syvelio.book_maker;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PreviewTest extends AppTest {

	@Test
	public void previewOpensTheReaderMenuAfterItsSplash() {
		startMain();
		newBook("کتاب", "علی");
		click(R.id.mnu_list);
		add("یک");
		main.onBackPressed();
		click(R.id.mnu_run);
		assertEquals("کتاب", text(R.id.txt_name));
		assertNotNull(((ImageView) main.findViewById(R.id.img_icon)).getDrawable());
		ViewGroup screen = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// The last child of the preview screen's root layout is the control that starts the
		// reader.
		screen.getChildAt(screen.getChildCount() - 1).performClick();

		Intent intent = shadowOf(main).getNextStartedActivity();
		// Robolectric only records started intents, so each one is used to build the next activity
		// by hand.
		Activity splash = Robolectric.buildActivity(ir.syvelio.book_name.splash.class, intent).setup().get();
		assertEquals("کتاب", ((TextView) splash.findViewById(R.id.txt_title1)).getText().toString());
		assertEquals("نویسنده : علی", ((TextView) splash.findViewById(R.id.txt_author1)).getText().toString());
		assertNotNull(((ImageView) splash.findViewById(R.id.splash_img)).getDrawable());
		// Three seconds of looper time let the splash start the menu activity.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		intent = shadowOf(splash).getNextStartedActivity();
		Activity menu = Robolectric.buildActivity(ir.syvelio.book_name.BookMakerActivity.class, intent).setup().get();
		assertEquals("کتاب", ((TextView) menu.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("نویسنده : علی", ((TextView) menu.findViewById(R.id.txt_author)).getText().toString());
	}
}
