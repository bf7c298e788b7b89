/*
 * Runs the start-up path through the shared fixture: a splash stopped before its three-second
 * delay opens nothing, then the main screen opens with its menu shown, bb2.apk is copied next to
 * the files directory at the asset's size, and the welcome dialog appears only once across two
 * starts.
 */
package ir.syvelio.book_maker;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

	@Test
	public void startOpensMenuCopiesTemplateAndWelcomesOnce() throws Exception {
		// a splash left before its three seconds opens nothing
		Activity left = Robolectric.buildActivity(splash.class).setup().pause().stop().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(left).getNextStartedActivity());
		startMain();
		View menu = main.findViewById(R.id.menu);
		assertTrue(menu.isShown());
		File bb2 = new File(main.getFilesDir().getParentFile(), "bb2.apk");
		assertEquals(new File("src/main/assets/bb2.apk").length(), bb2.length());
		Dialog welcome = dialog();
		assertTrue(welcome.isShowing());
		assertEquals("کتابساز هوشمند", text(welcome, R.id.txt_msg_title));

		// onMenu hides the shown menu, and the menu key's key-up then brings the same view back.
		main.onMenu(null);
		assertEquals(View.GONE, menu.getVisibility());
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(menu.isShown());

		welcome.dismiss();
		startMain();
		// After the welcome is dismissed, a second start must leave dialog() giving that same
		// dialog, so no new welcome is shown.
		assertSame(welcome, dialog());
	}
}
