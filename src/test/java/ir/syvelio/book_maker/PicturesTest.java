/*
 * Checks the pictures screen of a new book: each of its five picture dialogs saves either a preset
 * or a cropped gallery picture, and the saved PNGs are then measured. clearFiles runs first so
 * that only files written by these dialogs are found, and assertSize decodes just the bounds to
 * compare width and height.
 */
package ir.syvelio.book_maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PicturesTest extends AppTest {

	/** Opens the pictures screen and taps its n-th picture button (0: icon ... 4: splash). */
	Dialog openPicture(int n) {
		// Button n sits at child n + 1 of the screen's root layout, so the first child is skipped.
		ViewGroup screen = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		screen.getChildAt(n + 1).performClick();
		ShadowLooper.idleMainLooper();
		return dialog();
	}

	void assertSize(String name, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without building the bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(main.getFilesDir(), name).getPath(), options);
		assertEquals(name, width + "x" + height, options.outWidth + "x" + options.outHeight);
	}

	/** Removes the new book's default pictures, so that only what is saved stands. */
	void clearFiles() {
		for (File file : main.getFilesDir().listFiles()) {
			file.delete();
		}
	}

	@Test
	public void eachDialogSavesAPresetAtItsSize() {
		startMain();
		newBook("کتاب", "علی");
		clearFiles();
		click(R.id.mnu_pic);
		for (int n = 0; n < 5; n++) {
			Dialog dialog = openPicture(n);
			dialog.findViewById(R.id.icon2).performClick();
			dialog.findViewById(R.id.btn_save).performClick();
		}
		// Five dialogs yield seven files: the icon dialog writes three sizes, 72, 48 and 36.
		assertSize("icon.png", 72, 72);
		assertSize("icon48.png", 48, 48);
		assertSize("icon36.png", 36, 36);
		assertSize("bookbg.png", 251, 362);
		assertSize("menubg.png", 209, 300);
		assertSize("author.png", 150, 150);
		assertSize("splash.png", 256, 256);
	}

	@Test
	public void galleryPictureIsCroppedShownAndSaved() {
		startMain();
		newBook("کتاب", "علی");
		clearFiles();
		click(R.id.mnu_pic);
		Dialog dialog = openPicture(3);
		dialog.findViewById(R.id.btn_select).performClick();
		ShadowActivity activity = shadowOf(main);
		ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
		activity.receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = activity.getNextStartedActivityForResult();
		// The author dialog asks the crop for 150 pixels, its saved size.
		assertEquals(150, crop.intent.getIntExtra("outputX", 0));
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		activity.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		ImageView shown = (ImageView) dialog.findViewById(R.id.img_icon);
		// The dialog shows the cropped bitmap as received, 300 wide, while the saved file is
		// scaled to 150 by 150.
		assertEquals(300, shown.getDrawable().getIntrinsicWidth());
		dialog.findViewById(R.id.btn_save).performClick();
		assertSize("author.png", 150, 150);
	}
}
