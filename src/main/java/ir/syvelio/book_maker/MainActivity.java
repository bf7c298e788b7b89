/*
 * Lets a user write a book on the device and export it as an installable Android app. Book state
 * lives in the default SharedPreferences: "book_name" and the author and contact keys,
 * "list_count", and the keys "list_<i>" and "page_<i>" for page titles and texts. The counter "ii"
 * numbers the pictures inserted into pages. Chosen pictures are written as PNG files into the
 * app's files directory, and the picture dialogs, doCrop and onActivityResult share the fields
 * type and mImageView to route a cropped image to the right slot. Saving zips the pictures with a
 * JSON dump of the preferences, and opening restores both. Compiling copies the template APK
 * bb2.apk (copied out of assets on first launch), swaps in a rewritten manifest and the book's
 * pictures and Base64 text files, then signs the result with ZipSigner.
 */
package ir.syvelio.book_maker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.calbetra.FileDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import kellinwood.security.zipsigner.ZipSigner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pxb.android.axml.AxmlReader;
import pxb.android.axml.AxmlVisitor;
import pxb.android.axml.AxmlWriter;
import pxb.android.axml.NodeVisitor;

public class MainActivity extends Activity {

	/**
	 * Menu buttons of activity_main; loadMain looks them up again each time, because
	 * setContentView discards the previous view tree.
	 */
	Button mnu_new, mnu_open, mnu_save, mnu_close, mnu_list, mnu_run,
			mnu_compile, mnu_config, mnu_pic, mnu_help, mnu_about, btn_ok1,
			btn_cancel1;
	/**
	 * Path of the app's internal files directory, set in onCreate. Removing "/files" gives its
	 * parent data directory, where bb2.apk and the copied asset tree go; for example
	 * "/data/data/pkg/files" becomes "/data/data/pkg".
	 */
	static String appPath;
	TextView txt_title, txt_name1, txt_author1, txt_email1, txt_tell1,
			txt_site1;
	/**
	 * subScreen is true while any screen other than activity_main is showing; onBackPressed and
	 * onKeyUp use it to decide between going back to the main screen and offering to exit.
	 */
	Boolean subScreen, saved;
	SlideHolder mSlideHolder;
	/**
	 * An empty book_name means no book is open, and the menu handlers in loadMain test that before
	 * acting. package_name comes from the compile screen, and filePath holds the last directory
	 * returned by FileDialog.
	 */
	String book_name, package_name, filePath;
	SharedPreferences settings;
	ListView listView;
	/**
	 * list_count caches the "list_count" preference and is read again before each use. dir is the
	 * page text alignment (0 right, 1 left). lastid is the list position of the page open in
	 * onPage and becomes the "page_<lastid>" key.
	 */
	int list_count, fi = 0, dir, lastid;
	/**
	 * Editor of the page dialog opened last; a cropped page image is inserted into it as a "[n]"
	 * tag.
	 */
	EditText txt_text;
	Handler handler;
	ArrayAdapter<String> adapter;
	ArrayList<String> ar;
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The whole book lives in these preferences, so the title is restored from them on every
		// start.
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		book_name = settings.getString("book_name", "");
		// Pages open right-aligned until the direction button in the page dialog flips this flag;
		// the flag is not stored, so it resets on restart.
		dir = 0;
		ContextWrapper cw = new ContextWrapper(this);
		appPath = cw.getFilesDir().getPath();

		subScreen = false;
		// The main layout must be inflated before the first-run dialog below, since the dialog
		// sits on top of this activity.
		loadMain();
		saved = false;

		// The template APK sits beside the files directory rather than inside it, so the recursive
		// delete done on book close does not remove it. It is copied from assets only when absent,
		// which also makes the welcome dialog a first-launch message.
		File file = new File(appPath.replace("/files", "") + "/bb2.apk");
		if (!file.exists()) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.help_layout);
			// Uses the same animation style as every other dialog in this activity.
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			Window window = dialog.getWindow();
			window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			Button btnDismiss1 = (Button) dialog.getWindow().findViewById(
					R.id.ok1_b);
			btnDismiss1.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			TextView txt_msg_title = (TextView) dialog.getWindow()
					.findViewById(R.id.txt_msg_title);
			TextView txt_msg_text = (TextView) dialog.getWindow().findViewById(
					R.id.txt_msg_text);
			txt_msg_title.setText("کتابساز هوشمند");
			txt_msg_text
					.setText("به کتابساز هوشمند خوش آمدید ...\n\n"
							+ "استفاده از این برنامه فقط از طریق خرید از کافه بازار مجاز می باشد و استفاده از نسخه های کپی آن مورد رضایت تولید کنندگان نمی باشد و از لحاظ عرفی ، اخلاقی و شرعی کاملا مشکل دارد .\n\n"
							+ "لطفا قبل از شروع کار با برنامه ، بخش راهنما را مطالعه نمایید .\n"
							+ "برای توسعه امکانات برنامه به کمک شما نیاز داریم ، لطفا پیشنهادات و انتقادات خود را برای ما ارسال کنید . \n\n"
							+ "پس از کار با برنامه می توانید با ارسال نظرات 5 ستاره در کافه بازار از ما حمایت کنید ... \n\n"
							+ "با تشکر\n" + "تیم نمونه\n");
			dialog.show();

			// Each stream is opened in its own try, so an error is printed and execution continues
			// with whatever stream was obtained.
			InputStream myInput = null;
			try {
				myInput = getAssets().open("bb2.apk");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			String outFileName = appPath.replace("/files", "") + "/bb2.apk";
			OutputStream myOutput = null;
			try {
				myOutput = new FileOutputStream(appPath.replace("/files", "")
						+ "/bb2.apk");
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}
			// Copies in 2 MiB chunks; the loop ends when read returns -1 at end of stream.
			byte[] buffer = new byte[2 * 1024 * 1024];
			int length;
			try {
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
				myOutput.close();
				myInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The public void (View) shape is what Android layout onClick attributes require; this toggles
	 * the slide-out menu.
	 */
	public void onMenu(View v) {
		mSlideHolder.toggle();
	}

	/**
	 * Routes a back button in a layout through the same logic as the hardware back key.
	 */
	public void onBackMenu(View v) {
		onBackPressed();
	}

	/**
	 * Starts the splash activity class from the ir.syvelio.book_name package.
	 */
	public void onRun(View v) {
		Intent iinent = new Intent(this, ir.syvelio.book_name.splash.class);
		startActivity(iinent);
	}

	/**
	 * The clicked button sits inside a list row, so its parent view is the row and gives the
	 * page's list position; the third row gives position 2 and the key "page_2".
	 */
	public void onPage(View v) {
		final int position = listView.getPositionForView((View) v.getParent());

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.page_layout);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		Button txt_name4 = (Button) dialog.getWindow().findViewById(
				R.id.txt_name4);
		txt_name4.setText(listView.getItemAtPosition(position).toString());
		// Kept in a field because the save listener and the image insertion in onActivityResult
		// run later and need the same page index.
		lastid = position;
		txt_text = (EditText) dialog.getWindow()
				.findViewById(R.id.txt_text);
		// The alignment chosen last in any page dialog carries over to the next one while the
		// activity lives.
		if (dir == 0) {
			txt_text.setGravity(Gravity.RIGHT);
		} else {
			txt_text.setGravity(Gravity.LEFT);
		}
		txt_text.setText(settings.getString(
				"page_" + String.valueOf(lastid).trim(), ""));
		Button btnDismiss = (Button) dialog.getWindow().findViewById(
				R.id.btn_save);
		Button btnDismiss2 = (Button) dialog.getWindow().findViewById(
				R.id.btn_dir);
		Button btnDismiss3 = (Button) dialog.getWindow().findViewById(
				R.id.btn_ii);
		// Writes the editor text back under the same "page_<lastid>" key it was loaded from;
		// commit writes synchronously before the dialog closes.
		btnDismiss.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("page_" + String.valueOf(lastid).trim(),
						txt_text.getText().toString());
				editor.commit();
				dialog.dismiss();
			}
		});
		// Flips both the editor's gravity and the shared dir flag, then confirms the change in a
		// small message dialog.
		btnDismiss2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dir == 0) {
					txt_text.setGravity(Gravity.LEFT);
					dir = 1;
				} else {
					txt_text.setGravity(Gravity.RIGHT);
					dir = 0;
				}
				final Dialog dialog = new Dialog(MainActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.notopen_layout);
				dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				Button btnDismiss1 = (Button) dialog.getWindow()
						.findViewById(R.id.ok1_b);
				btnDismiss1.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				TextView txt_msg_title = (TextView) dialog.getWindow()
						.findViewById(R.id.txt_msg_title);
				TextView txt_msg_text = (TextView) dialog.getWindow()
						.findViewById(R.id.txt_msg_text);
				txt_msg_title.setText("پیام");
				txt_msg_text.setText("جهت نوشتن متن تغییر داده شد !");
				dialog.show();
			}
		});
		// type 6 marks the coming crop result as a page image. The flow then runs through
		// onActivityResult PICK_FROM_FILE, doCrop at 290x290, and CROP_FROM_CAMERA, which saves
		// "<ii>.png" and inserts "[ii]" at the cursor of txt_text.
		btnDismiss3.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 6;
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				startActivityForResult(Intent.createChooser(intent,
						"Complete action using"), PICK_FROM_FILE);
			}
		});
		// Not cancelable, so the back key does not close it; the save button is the only way out.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Dialog for choosing the book's launcher icon. It previews the current icon.png, lets the
	 * user pick a photo or one of five bundled icons, and on save writes three PNG sizes that
	 * modifyAxml later packs into the hdpi, mdpi and ldpi launcher slots.
	 */
	public void onPicIcon(View v) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.page_icon_layout);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		Button btnDismiss = (Button) dialog.getWindow().findViewById(
				R.id.btn_save);
		btnDismiss.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// save icon

				File outputFile = new File(appPath, "icon.png");
				// Each size is written in its own try, so a failure in one size does not stop the
				// others; exceptions are swallowed without a message.
				try {
					FileOutputStream out = new FileOutputStream(outputFile);
					BitmapDrawable abmp = (BitmapDrawable) mImageView
							.getDrawable();
					Bitmap bmp = abmp.getBitmap();
					// Scaling ignores aspect ratio and uses no filtering, so a 300x200 photo
					// becomes 72x72 and is stretched vertically.
					bmp = Bitmap.createScaledBitmap(bmp, 72, 72, false);
					bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				} catch (Exception e) {
				}
				// The 48-pixel copy becomes res/drawable-mdpi/ic_launcher.png in the compiled APK.
				outputFile = new File(appPath, "icon48.png");
				try {
					FileOutputStream out = new FileOutputStream(outputFile);
					BitmapDrawable abmp = (BitmapDrawable) mImageView
							.getDrawable();
					Bitmap bmp = abmp.getBitmap();
					bmp = Bitmap.createScaledBitmap(bmp, 48, 48, false);
					bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				} catch (Exception e) {
				}
				// The 36-pixel copy becomes res/drawable-ldpi/ic_launcher.png in the compiled APK.
				outputFile = new File(appPath, "icon36.png");
				try {
					FileOutputStream out = new FileOutputStream(outputFile);
					BitmapDrawable abmp = (BitmapDrawable) mImageView
							.getDrawable();
					Bitmap bmp = abmp.getBitmap();
					bmp = Bitmap.createScaledBitmap(bmp, 36, 36, false);
					bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});
		// The shared preview field is pointed at this dialog, so a crop result arriving in
		// onActivityResult is shown here; every picture dialog reassigns it the same way.
		mImageView = (ImageView) dialog.findViewById(R.id.img_icon);

		// load icon

		File file = new File(appPath + "/icon.png");
		// Shows the saved icon when there is one, so Save without changes rewrites the same
		// picture.
		if (file.exists()) {
			Drawable d = Drawable.createFromPath(appPath + "/icon.png");
			mImageView.setImageDrawable(d);
		}
		Button b = (Button) dialog.findViewById(R.id.btn_select);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// type 1 makes doCrop ask for a square 72x72 crop, the size saved as icon.png.
				type = 1;
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				startActivityForResult(Intent.createChooser(intent,
						"Complete action using"), PICK_FROM_FILE);
			}
		});
		ImageView icon1 = (ImageView) dialog.findViewById(R.id.icon1);
		ImageView icon2 = (ImageView) dialog.findViewById(R.id.icon2);
		ImageView icon3 = (ImageView) dialog.findViewById(R.id.icon3);
		ImageView icon4 = (ImageView) dialog.findViewById(R.id.icon4);
		ImageView icon5 = (ImageView) dialog.findViewById(R.id.icon5);
		// The bundled choices only change the preview; nothing is written until Save.
		icon1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.icon1);
			}
		});
		icon2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.icon2);
			}
		});
		icon3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.icon3);
			}
		});
		icon4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.icon4);
			}
		});
		icon5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.icon5);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Same pattern as onPicIcon for the book background: preview bookbg.png, pick a photo (type 2)
	 * or one of five bundled backgrounds, and save one 251x362 PNG.
	 */
	public void onBookBg(View v) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.page_bookbg_layout);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		Button btnDismiss = (Button) dialog.getWindow().findViewById(
				R.id.btn_save);
		btnDismiss.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// save book background

				File outputFile = new File(appPath, "bookbg.png");
				try {
					FileOutputStream out = new FileOutputStream(outputFile);
					BitmapDrawable abmp = (BitmapDrawable) mImageView
							.getDrawable();
					Bitmap bmp = abmp.getBitmap();
					// Matches the 251x362 crop that doCrop requests for type 2, so a cropped image
					// is saved at its own size.
					bmp = Bitmap.createScaledBitmap(bmp, 251, 362, false);
					bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});
		// Redirects crop results to this dialog's preview.
		mImageView = (ImageView) dialog.findViewById(R.id.img_icon);

		// load book background

		File file = new File(appPath + "/bookbg.png");
		if (file.exists()) {
			Drawable d = Drawable.createFromPath(appPath + "/bookbg.png");
			mImageView.setImageDrawable(d);
		}
		Button b = (Button) dialog.findViewById(R.id.btn_select);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// type 2 selects the 251:362 crop in doCrop.
				type = 2;
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				startActivityForResult(Intent.createChooser(intent,
						"Complete action using"), PICK_FROM_FILE);
			}
		});
		ImageView icon1 = (ImageView) dialog.findViewById(R.id.icon1);
		ImageView icon2 = (ImageView) dialog.findViewById(R.id.icon2);
		ImageView icon3 = (ImageView) dialog.findViewById(R.id.icon3);
		ImageView icon4 = (ImageView) dialog.findViewById(R.id.icon4);
		ImageView icon5 = (ImageView) dialog.findViewById(R.id.icon5);
		icon1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.pagebg1);
			}
		});
		icon2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.pagebg2);
			}
		});
		icon3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.pagebg3);
			}
		});
		icon4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.pagebg4);
			}
		});
		icon5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.pagebg5);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Menu background dialog: preview menubg.png, pick a photo (type 3) or one of four bundled
	 * backgrounds, and save one 209x300 PNG.
	 */
	public void onMenuBg(View v) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.page_menubg_layout);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		Button btnDismiss = (Button) dialog.getWindow().findViewById(
				R.id.btn_save);
		btnDismiss.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// save menu background

				File outputFile = new File(appPath, "menubg.png");
				try {
					FileOutputStream out = new FileOutputStream(outputFile);
					BitmapDrawable abmp = (BitmapDrawable) mImageView
							.getDrawable();
					Bitmap bmp = abmp.getBitmap();
					// Matches the 209x300 crop that doCrop requests for type 3.
					bmp = Bitmap.createScaledBitmap(bmp, 209, 300, false);
					bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});
		// Redirects crop results to this dialog's preview.
		mImageView = (ImageView) dialog.findViewById(R.id.img_icon);

		// load menu background

		File file = new File(appPath + "/menubg.png");
		if (file.exists()) {
			Drawable d = Drawable.createFromPath(appPath + "/menubg.png");
			mImageView.setImageDrawable(d);
		}
		Button b = (Button) dialog.findViewById(R.id.btn_select);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// type 3 selects the 209:300 crop in doCrop.
				type = 3;
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				startActivityForResult(Intent.createChooser(intent,
						"Complete action using"), PICK_FROM_FILE);
			}
		});
		ImageView icon1 = (ImageView) dialog.findViewById(R.id.icon1);
		ImageView icon2 = (ImageView) dialog.findViewById(R.id.icon2);
		ImageView icon3 = (ImageView) dialog.findViewById(R.id.icon3);
		ImageView icon4 = (ImageView) dialog.findViewById(R.id.icon4);
		icon1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.menubg1);
			}
		});
		icon2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.menubg2);
			}
		});
		icon3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.menubg3);
			}
		});
		icon4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.menubg4);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Author picture dialog: preview author.png, pick a photo (type 4) or one of four bundled
	 * portraits, and save a 150x150 PNG.
	 */
	public void onPicAuthor(View v) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.page_authorpic_layout);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		Button btnDismiss = (Button) dialog.getWindow().findViewById(
				R.id.btn_save);
		btnDismiss.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// save author picture

				File outputFile = new File(appPath, "author.png");
				try {
					FileOutputStream out = new FileOutputStream(outputFile);
					BitmapDrawable abmp = (BitmapDrawable) mImageView
							.getDrawable();
					Bitmap bmp = abmp.getBitmap();
					// Matches the 150x150 crop that doCrop requests for type 4.
					bmp = Bitmap.createScaledBitmap(bmp, 150, 150, false);
					bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});
		// Redirects crop results to this dialog's preview.
		mImageView = (ImageView) dialog.findViewById(R.id.img_icon);

		// load author picture

		File file = new File(appPath + "/author.png");
		if (file.exists()) {
			Drawable d = Drawable.createFromPath(appPath + "/author.png");
			mImageView.setImageDrawable(d);
		}
		Button b = (Button) dialog.findViewById(R.id.btn_select);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// type 4 selects the square 150x150 crop in doCrop.
				type = 4;
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				startActivityForResult(Intent.createChooser(intent,
						"Complete action using"), PICK_FROM_FILE);
			}
		});
		ImageView icon1 = (ImageView) dialog.findViewById(R.id.icon1);
		ImageView icon2 = (ImageView) dialog.findViewById(R.id.icon2);
		ImageView icon3 = (ImageView) dialog.findViewById(R.id.icon3);
		ImageView icon4 = (ImageView) dialog.findViewById(R.id.icon4);
		icon1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.author1);
			}
		});
		icon2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.author2);
			}
		});
		icon3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.author3);
			}
		});
		icon4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.author4);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Splash picture dialog: preview splash.png, pick a photo (type 5) or one of five bundled
	 * pictures, and save a 256x256 PNG.
	 */
	public void onPicStart(View v) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.page_startpic_layout);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		Button btnDismiss = (Button) dialog.getWindow().findViewById(
				R.id.btn_save);
		btnDismiss.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// save splash picture

				File outputFile = new File(appPath, "splash.png");
				try {
					FileOutputStream out = new FileOutputStream(outputFile);
					BitmapDrawable abmp = (BitmapDrawable) mImageView
							.getDrawable();
					Bitmap bmp = abmp.getBitmap();
					// Matches the 256x256 crop that doCrop requests for type 5.
					bmp = Bitmap.createScaledBitmap(bmp, 256, 256, false);
					bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});
		// Redirects crop results to this dialog's preview.
		mImageView = (ImageView) dialog.findViewById(R.id.img_icon);

		// load splash picture

		File file = new File(appPath + "/splash.png");
		if (file.exists()) {
			Drawable d = Drawable.createFromPath(appPath + "/splash.png");
			mImageView.setImageDrawable(d);
		}
		Button b = (Button) dialog.findViewById(R.id.btn_select);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// type 5 selects the square 256x256 crop in doCrop.
				type = 5;
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				startActivityForResult(Intent.createChooser(intent,
						"Complete action using"), PICK_FROM_FILE);
			}
		});
		ImageView icon1 = (ImageView) dialog.findViewById(R.id.icon1);
		ImageView icon2 = (ImageView) dialog.findViewById(R.id.icon2);
		ImageView icon3 = (ImageView) dialog.findViewById(R.id.icon3);
		ImageView icon4 = (ImageView) dialog.findViewById(R.id.icon4);
		ImageView icon5 = (ImageView) dialog.findViewById(R.id.icon5);
		icon1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.splash1);
			}
		});
		icon2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.splash2);
			}
		});
		icon3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.splash3);
			}
		});
		icon4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.splash4);
			}
		});
		icon5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mImageView.setImageResource(R.drawable.splash5);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Renames the page in the clicked row. Only its "list_<position>" title changes; the page text
	 * under "page_<position>" stays where it is.
	 */
	public void onEdit(View v) {
		final int position = listView.getPositionForView((View) v.getParent());

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.edit_layout);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		Button btnDismiss = (Button) dialog.getWindow().findViewById(
				R.id.cancel1_b);
		btnDismiss.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btnDismiss1 = (Button) dialog.getWindow().findViewById(
				R.id.ok1_b);
		final EditText txt_name4 = (EditText) dialog.getWindow().findViewById(
				R.id.txt_name4);
		txt_name4.setText(listView.getItemAtPosition(position).toString());
		btnDismiss1.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only title is rejected, and the field blinks instead.
				if (txt_name4.getText().toString().trim().length() != 0) {
					// Looked up again because the list screen may have been inflated again since
					// listView was last set.
					listView = (ListView) findViewById(R.id.list);

					// change manager item

					SharedPreferences.Editor editor = settings.edit();
					list_count = settings.getInt("list_count", 0);
					editor.putString(
							"list_" + String.valueOf(position).trim(),
							txt_name4.getText().toString());
					editor.commit();
					// Rebuilds the whole adapter from preferences rather than patching one item,
					// so the list shows exactly what is stored.
					String[] values = new String[list_count];
					for (int i = 0; i < list_count; i++) {
						values[i] = settings.getString(
								"list_" + String.valueOf(i).trim(), "");
					}
					/**************************** set item *******************************************/
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							MainActivity.this, R.layout.items1, R.id.txt, values);
					listView.setAdapter(adapter);
					listView.setTextFilterEnabled(true);
					dialog.dismiss();
				} else {
					// Alternates the error border and the normal border in three 200 ms steps.
					// After 600 ms the field is back to the normal border and gets focus.
					txt_name4.setBackgroundResource(R.drawable.txtborder1);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							txt_name4
									.setBackgroundResource(R.drawable.txtborder);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									txt_name4
											.setBackgroundResource(R.drawable.txtborder1);
									new Handler().postDelayed(new Runnable() {
										public void run() {
											txt_name4
													.setBackgroundResource(R.drawable.txtborder);
											txt_name4.requestFocus();
										}
									}, 200);
								}
							}, 200);
						}
					}, 200);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Deletes the page in the clicked row and closes the gap by moving every later title and text
	 * down one index, so the keys stay numbered 0 to list_count-1.
	 */
	public void onRemove(View v) {
		final int position = listView.getPositionForView((View) v.getParent());

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.remove_layout);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		Button btnDismiss = (Button) dialog.getWindow().findViewById(
				R.id.cancel1_b);
		btnDismiss.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btnDismiss1 = (Button) dialog.getWindow().findViewById(
				R.id.ok1_b);
		btnDismiss1.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView = (ListView) findViewById(R.id.list);
				/**************************** remove item *******************************************/
				SharedPreferences.Editor editor = settings.edit();
				list_count = settings.getInt("list_count", 0);
				// The count is lowered first, so the loop bound below is the new count, which
				// equals the old last index.
				list_count = list_count - 1;
				editor.putInt("list_count", list_count);
				editor.commit();
				TextView input = (TextView) findViewById(android.R.id.input);
				// Updates the page-count label on the list screen.
				input.setText("تعداد  مطالب : " + String.valueOf(list_count));
				// Example: with 4 pages and row 1 removed, the new count is 3. The loop copies
				// index 2 to 1 and 3 to 2, then drops the keys at 3. Going upward reads each key
				// before it is overwritten.
				if (position != list_count) {
					for (int i = (position + 1); i <= list_count; i++) {
						editor.putString(
								"list_" + String.valueOf(i - 1).trim(),
								settings.getString(
										"list_" + String.valueOf(i).trim(), ""));
						editor.commit();
						editor.putString(
								"page_" + String.valueOf(i - 1).trim(),
								settings.getString(
										"page_" + String.valueOf(i).trim(), ""));
						editor.commit();
						// The last old index has been copied down, so its keys are removed to
						// leave no entry past the new count.
						if (i == list_count) {
							editor.remove("list_" + String.valueOf(i).trim());
							editor.commit();
							editor.remove("page_" + String.valueOf(i).trim());
							editor.commit();
						}
					}
				} else {
					// Removing the last row needs no shifting; just its two keys go.
					editor.remove("list_" + String.valueOf(list_count).trim());
					editor.commit();
					editor.remove("page_" + String.valueOf(list_count).trim());
					editor.commit();
				}
				// Rebuilds the list from the shifted keys.
				String[] values = new String[list_count];
				for (int i = 0; i < list_count; i++) {
					values[i] = settings.getString("list_"
							+ String.valueOf(i).trim(), "");
				}
				/**************************** set item *******************************************/
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						MainActivity.this, R.layout.items1, R.id.txt, values);
				listView.setAdapter(adapter);
				listView.setTextFilterEnabled(true);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Same screen as the help menu item; setting subScreen lets back return to the main screen.
	 */
	public void onHelp(View v) {
		subScreen = true;
		setContentView(R.layout.activity_help);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(book_name);
	}

	/**
	 * Appends a new page with the typed title and an empty text. With 2 pages, the count becomes 3
	 * and the keys "list_2" and "page_2" are written.
	 */
	public void onAdd(View v) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_layout);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		Button btnDismiss = (Button) dialog.getWindow().findViewById(
				R.id.cancel1_b);
		btnDismiss.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btnDismiss1 = (Button) dialog.getWindow().findViewById(
				R.id.ok1_b);
		btnDismiss1.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looked up on each click; the field lives in this dialog's own window.
				final EditText txt_name4 = (EditText) dialog.getWindow()
						.findViewById(R.id.txt_name4);
				if (txt_name4.getText().toString().trim().length() != 0) {
					listView = (ListView) findViewById(R.id.list);
					/**************************** create item *******************************************/
					list_count = settings.getInt("list_count", 0);
					list_count = list_count + 1;
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("list_count", list_count);
					editor.commit();
					TextView input = (TextView) findViewById(android.R.id.input);
					input.setText("تعداد  مطالب : " + String.valueOf(list_count));
					// The new page takes index list_count-1, the slot just past the old last page.
					editor.putString(
							"list_"
									+ String.valueOf((list_count - 1)).trim(),
							txt_name4.getText().toString());
					editor.commit();
					// The empty text is stored explicitly so the page key exists even before the
					// page is first edited.
					editor.putString(
							"page_" + String.valueOf((list_count - 1)).trim(),
							"");
					editor.commit();
					String[] values = new String[list_count];
					for (int i = 0; i < list_count; i++) {
						values[i] = settings.getString(
								"list_" + String.valueOf(i).trim(), "");
					}
					/**************************** set item *******************************************/
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							MainActivity.this, R.layout.items1, R.id.txt, values);
					listView.setAdapter(adapter);
					listView.setTextFilterEnabled(true);
					dialog.dismiss();
				} else {
					// Same three-step 200 ms border blink as in onEdit, ending with focus on the
					// field.
					txt_name4.setBackgroundResource(R.drawable.txtborder1);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							txt_name4
									.setBackgroundResource(R.drawable.txtborder);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									txt_name4
											.setBackgroundResource(R.drawable.txtborder1);
									new Handler().postDelayed(new Runnable() {
										public void run() {
											txt_name4
													.setBackgroundResource(R.drawable.txtborder);
											txt_name4.requestFocus();
										}
									}, 200);
								}
							}, 200);
						}
					}, 200);
				}
			}
		});
		dialog.show();
	}

	public void save_book() {
	}

	/**
	 * From a sub screen, the main layout is inflated again instead of closing the activity; from
	 * the main screen, exit must be confirmed.
	 */
	@Override
	public void onBackPressed() {
		if (subScreen == true) {
			subScreen = false;
			loadMain();
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.exit_layout1);
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			Button btnDismiss = (Button) dialog.getWindow().findViewById(
					R.id.cancel1_b);
			btnDismiss.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button btnDismiss1 = (Button) dialog.getWindow().findViewById(
					R.id.ok1_b);
			btnDismiss1.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Inflates the main screen and attaches a listener to each menu button. Since setContentView
	 * replaces the view tree, this runs again every time the user returns to the main screen.
	 */
	public void loadMain() {
		setContentView(R.layout.activity_main);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(book_name);
		mnu_new = (Button) findViewById(R.id.mnu_new);
		mnu_open = (Button) findViewById(R.id.mnu_open);
		mnu_save = (Button) findViewById(R.id.mnu_save);
		mnu_list = (Button) findViewById(R.id.mnu_list);
		mnu_config = (Button) findViewById(R.id.mnu_config);
		mnu_pic = (Button) findViewById(R.id.mnu_pic);
		mnu_compile = (Button) findViewById(R.id.mnu_compile);
		mnu_help = (Button) findViewById(R.id.mnu_help);
		mnu_about = (Button) findViewById(R.id.mnu_about);
		mnu_close = (Button) findViewById(R.id.mnu_close);
		mnu_run = (Button) findViewById(R.id.mnu_run);
		/**************************** event mnu_new *******************************************/
		mnu_new.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new book may be started only when none is open; otherwise an error dialog
				// explains that the open book must be closed first.
				if (book_name.equals("")) {
					loadNewBook();
				} else {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.notopen_layout);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					Button btnDismiss1 = (Button) dialog.getWindow()
							.findViewById(R.id.ok1_b);
					btnDismiss1.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView txt_msg_title = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_title);
					TextView txt_msg_text = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_text);
					txt_msg_title.setText("خطا");
					txt_msg_text.setText("قبل از ایجاد کتاب جدید ، کتاب باز باید بسته شود !");
					dialog.show();
				}
			}
		});
		/**************************** event end mnu_new *******************************************/
		/**************************** event mnu_open *******************************************/
		mnu_open.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opening is offered only with no book open. Since closing clears all preferences,
				// the restore in onActivityResult starts from an empty store after a close.
				if (book_name.equals("")) {
					// FileDialog starts in /sdcard with directories not selectable; its result
					// comes back under REQUEST_CODE_FILEOPEN_SOURCE.
					Intent intent = new Intent(MainActivity.this.getBaseContext(),
							FileDialog.class);
					intent.putExtra("START_PATH", "/sdcard");
					intent.putExtra("CAN_SELECT_DIR", false);
					startActivityForResult(intent, REQUEST_CODE_FILEOPEN_SOURCE);

				} else {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.notopen_layout);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					Button btnDismiss1 = (Button) dialog.getWindow()
							.findViewById(R.id.ok1_b);
					btnDismiss1.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView txt_msg_title = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_title);
					TextView txt_msg_text = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_text);
					txt_msg_title.setText("خطا");
					txt_msg_text.setText("قبل از  باز کردن کتاب ، کتاب قبلی باید بسته شود !");
					dialog.show();
				}
			}
		});
		/**************************** event end mnu_open *******************************************/
		/**************************** event mnu_save *******************************************/
		mnu_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (book_name.equals("")) {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.notopen_layout);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					Button btnDismiss1 = (Button) dialog.getWindow()
							.findViewById(R.id.ok1_b);
					btnDismiss1.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView txt_msg_title = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_title);
					TextView txt_msg_text = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_text);
					txt_msg_title.setText("خطا");
					txt_msg_text.setText("کتابی برای ذخیره باز نیست !");
					dialog.show();
				} else {
					// Asks FileDialog for a target with directories selectable; the result under
					// request code 100 is used as the directory that receives "<book_name>.zip".
					String[] k = { "*.bm9" };
					Intent intent = new Intent(MainActivity.this.getBaseContext(),
							FileDialog.class);
					intent.putExtra("START_PATH", "/sdcard");
					intent.putExtra("FORMAT_FILTER", k);
					intent.putExtra("CAN_SELECT_DIR", true);
					intent.putExtra("SELECTION_MODE", 0);
					startActivityForResult(intent, 100);

				}
			}
		});
		/**************************** event end mnu_save *******************************************/
		/**************************** event mnu_close *******************************************/
		mnu_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing wipes the working copy, so the user is asked first whether the book was
				// saved.
				if (!book_name.equals("")) {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.exit_layout1);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					Button btnDismiss = (Button) dialog.getWindow()
							.findViewById(R.id.cancel1_b);
					btnDismiss.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					Button btnDismiss1 = (Button) dialog.getWindow()
							.findViewById(R.id.ok1_b);
					btnDismiss1.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The title is cleared at once, before the background delete finishes.
							book_name = "";
							txt_title = (TextView) findViewById(R.id.txt_title);
							txt_title.setText(book_name);
							final ProgressDialog progDailog = ProgressDialog.show(
									MainActivity.this, "",
									"در حال بستن کتاب ... \n لطفا چند لحظه صبر کنید ...",
									true);
							// Built here on the UI thread, so the worker's sendEmptyMessage makes
							// the success dialog appear on the UI thread.
							final Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									final Dialog dialog = new Dialog(
											MainActivity.this);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.setContentView(R.layout.notopen_layout);
									dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
									Button btnDismiss1 = (Button) dialog
											.getWindow().findViewById(R.id.ok1_b);
									btnDismiss1
											.setOnClickListener(new Button.OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});
									TextView txt_msg_title = (TextView) dialog
											.getWindow().findViewById(
													R.id.txt_msg_title);
									TextView txt_msg_text = (TextView) dialog
											.getWindow().findViewById(
													R.id.txt_msg_text);
									txt_msg_title.setText("بستن کتاب");
									txt_msg_text.setText("فایل کتاب با موفقیت بسته شد !");
									dialog.show();
								}
							};
							new Thread() {
								public void run() {
									// Deletes the whole files directory, including the book's
									// pictures and data.txt. bb2.apk lives in the parent directory
									// and survives. All preferences are then cleared, so no page
									// keys from this book remain.
									File file = new File(appPath);
									deleteDir(file);
									settings.edit().clear().commit();
									handler.sendEmptyMessage(0);
									progDailog.dismiss();
								}
							}.start();
						}
					});
					TextView txt_msg_title = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_title);
					TextView txt_msg_text = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_text);
					txt_msg_title.setText("بستن کتاب");
					txt_msg_text.setText("آیا کتاب '" + book_name
							+ "' را ذخیره کرده اید ؟ \n" + " با تایید این "
							+ "پیام کلیه اطلاعات کتاب حذف می شود . \n "
							+ "اگر کتاب را ذخیره نکرده اید دکمه انصراف  را بزنید "
							+ "و کتاب را ذخیره کنید .");
					dialog.show();
				} else {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.notopen_layout);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					Button btnDismiss1 = (Button) dialog.getWindow()
							.findViewById(R.id.ok1_b);
					btnDismiss1.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView txt_msg_title = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_title);
					TextView txt_msg_text = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_text);
					txt_msg_title.setText("خطا");
					txt_msg_text.setText("هیچ کتابی باز نیست !");
					dialog.show();
				}
			}
		});
		/**************************** event end mnu_close *******************************************/
		/**************************** event mnu_list *******************************************/
		mnu_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The list, config, picture and preview screens require an open book, which is
				// marked by a non-empty book_name.
				if (!book_name.equals("")) {
					loadList();
				} else {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.notopen_layout);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					Button btnDismiss1 = (Button) dialog.getWindow()
							.findViewById(R.id.ok1_b);
					btnDismiss1.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView txt_msg_title = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_title);
					TextView txt_msg_text = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_text);
					txt_msg_title.setText("خطا");
					txt_msg_text.setText("هیچ فایل کتابی در حال حاضر باز نیست !");
					dialog.show();
				}
			}
		});
		/**************************** event end mnu_list *******************************************/
		/**************************** event mnu_config *******************************************/
		mnu_config.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!book_name.equals("")) {
					loadConfig();
				} else {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.notopen_layout);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					Button btnDismiss1 = (Button) dialog.getWindow()
							.findViewById(R.id.ok1_b);
					btnDismiss1.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView txt_msg_title = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_title);
					TextView txt_msg_text = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_text);
					txt_msg_title.setText("خطا");
					txt_msg_text.setText("هیچ فایل کتابی در حال حاضر باز نیست !");
					dialog.show();
				}
			}
		});
		/**************************** event end mnu_config *******************************************/
		/**************************** event mnu_pic *******************************************/
		mnu_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!book_name.equals("")) {
					loadPictures();
				} else {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.notopen_layout);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					Button btnDismiss1 = (Button) dialog.getWindow()
							.findViewById(R.id.ok1_b);
					btnDismiss1.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView txt_msg_title = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_title);
					TextView txt_msg_text = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_text);
					txt_msg_title.setText("خطا");
					txt_msg_text.setText("هیچ فایل کتابی در حال حاضر باز نیست !");
					dialog.show();
				}
			}
		});
		/**************************** event end mnu_pic *******************************************/
		/**************************** event mnu_run *******************************************/
		mnu_run.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!book_name.equals("")) {
					// A preview needs at least one page; the count is read from preferences, not
					// from the cached field.
					list_count = settings.getInt("list_count", 0);
					if (list_count > 0) {
						subScreen = true;
						setContentView(R.layout.activity_run);
						txt_title = (TextView) findViewById(R.id.txt_title);
						txt_title.setText(book_name);
						TextView txt_name = (TextView) findViewById(R.id.txt_name);
						txt_name.setText(book_name);
						// createFromPath returns null when icon.png cannot be decoded, and the
						// image view is then left empty.
						ImageView mImage = (ImageView) findViewById(R.id.img_icon);
						Drawable d = Drawable.createFromPath(appPath
								+ "/icon.png");
						mImage.setImageDrawable(d);
					} else {
						final Dialog dialog = new Dialog(MainActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.notopen_layout);
						dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
						Button btnDismiss1 = (Button) dialog.getWindow()
								.findViewById(R.id.ok1_b);
						btnDismiss1
								.setOnClickListener(new Button.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						TextView txt_msg_title = (TextView) dialog.getWindow()
								.findViewById(R.id.txt_msg_title);
						TextView txt_msg_text = (TextView) dialog.getWindow()
								.findViewById(R.id.txt_msg_text);
						txt_msg_title.setText("خطا");
						txt_msg_text.setText("برای مشاهده پیش نمایش کتاب باید حداقل یک مطلب وجود داشته باشد !");
						dialog.show();
					}
				} else {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.notopen_layout);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					Button btnDismiss1 = (Button) dialog.getWindow()
							.findViewById(R.id.ok1_b);
					btnDismiss1.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView txt_msg_title = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_title);
					TextView txt_msg_text = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_text);
					txt_msg_title.setText("خطا");
					txt_msg_text.setText("هیچ فایل کتابی در حال حاضر باز نیست !");
					dialog.show();
				}
			}
		});
		/**************************** event end mnu_run *******************************************/
		/**************************** event mnu_compile *******************************************/
		mnu_compile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!book_name.equals("")) {
					list_count = settings.getInt("list_count", 0);
					// Compiling likewise needs at least one page before the package name screen is
					// shown.
					if (list_count > 0) {
						subScreen = true;
						setContentView(R.layout.activity_compile);
						txt_title = (TextView) findViewById(R.id.txt_title);
						txt_title.setText(book_name);
						txt_name1 = (TextView) findViewById(R.id.txt_name1);
						txt_name1.requestFocus();

						/**************************** event btn_ok1 *******************************************/
						btn_ok1 = (Button) findViewById(R.id.btn_ok1);
						btn_cancel1 = (Button) findViewById(R.id.btn_cancel1);
						btn_ok1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (txt_name1.getText().toString().trim()
										.length() != 0) {

									// Taken as typed. It becomes the "ir.book.<name>" package in
									// the manifest and the "<name>.apk" output file name.
									package_name = txt_name1.getText()
											.toString();
									// The chosen directory comes back under
									// REQUEST_CODE_FILESAVE_APK, and onActivityResult builds the
									// APK from it.
									String[] k = { "*.apk" };
									Intent intent = new Intent(
											MainActivity.this.getBaseContext(),
											FileDialog.class);
									intent.putExtra(
											"START_PATH",
											"/sdcard");
									intent.putExtra(
											"FORMAT_FILTER",
											k);
									intent.putExtra(
											"CAN_SELECT_DIR",
											true);
									intent.putExtra(
											"SELECTION_MODE",
											0);
									startActivityForResult(intent, REQUEST_CODE_FILESAVE_APK);

								} else {
									// Same three-step 200 ms blink as the other required fields.
									txt_name1
											.setBackgroundResource(R.drawable.txtborder1);
									new Handler().postDelayed(new Runnable() {
										public void run() {
											txt_name1
													.setBackgroundResource(R.drawable.txtborder);
											new Handler().postDelayed(
													new Runnable() {
														public void run() {
															txt_name1
																	.setBackgroundResource(R.drawable.txtborder1);
															new Handler()
																	.postDelayed(
																			new Runnable() {
																				public void run() {
																					txt_name1
																							.setBackgroundResource(R.drawable.txtborder);
																					txt_name1
																							.requestFocus();
																				}
																			},
																			200);
														}
													}, 200);
										}
									}, 200);
								}
							}
						});
						/**************************** event end btn_ok *******************************************/
						/**************************** event btn_cancel1 *******************************************/
						btn_cancel1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Cancel behaves like back: subScreen is true here, so the main
								// screen is restored.
								onBackPressed();
							}
						});
						/**************************** event end btn_cancel1 *******************************************/
					} else {
						final Dialog dialog = new Dialog(MainActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.notopen_layout);
						dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
						Button btnDismiss1 = (Button) dialog.getWindow()
								.findViewById(R.id.ok1_b);
						btnDismiss1
								.setOnClickListener(new Button.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						TextView txt_msg_title = (TextView) dialog.getWindow()
								.findViewById(R.id.txt_msg_title);
						TextView txt_msg_text = (TextView) dialog.getWindow()
								.findViewById(R.id.txt_msg_text);
						txt_msg_title.setText("خطا");
						txt_msg_text.setText("برای ساخت فایل نهایی کتاب باید حداقل یک مطلب وجود داشته باشد !");
						dialog.show();
					}
				} else {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.notopen_layout);
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					Button btnDismiss1 = (Button) dialog.getWindow()
							.findViewById(R.id.ok1_b);
					btnDismiss1.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView txt_msg_title = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_title);
					TextView txt_msg_text = (TextView) dialog.getWindow()
							.findViewById(R.id.txt_msg_text);
					txt_msg_title.setText("خطا");
					txt_msg_text.setText("هیچ فایل کتابی در حال حاضر باز نیست !");
					dialog.show();
				}
			}
		});
		/**************************** event end mnu_compile *******************************************/
		/**************************** event mnu_help *******************************************/
		mnu_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Help and about screens only show the book title; back returns to the main
				// screen.
				subScreen = true;
				setContentView(R.layout.activity_help);
				txt_title = (TextView) findViewById(R.id.txt_title);
				txt_title.setText(book_name);
			}
		});
		/**************************** event end mnu_help *******************************************/
		/**************************** event mnu_about *******************************************/
		mnu_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				subScreen = true;
				setContentView(R.layout.activity_about);
				txt_title = (TextView) findViewById(R.id.txt_title);
				txt_title.setText(book_name);
			}
		});
		/**************************** event end mnu_about *******************************************/
		mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		mSlideHolder.setDirection(-1);
		mSlideHolder.open();
	}

	/**
	 * Request codes that tell FileDialog results apart in onActivityResult; saving uses the
	 * literal 100 and the picture flow uses PICK_FROM_FILE and CROP_FROM_CAMERA.
	 */
	private static final int REQUEST_CODE_FILEOPEN_SOURCE = 200;
	private static final int REQUEST_CODE_FILESAVE_APK = 300;

	// create book

	public void loadNewBook() {
		subScreen = true;
		setContentView(R.layout.activity_new);
		txt_name1 = (TextView) findViewById(R.id.txt_name1);
		txt_name1.requestFocus();
		txt_author1 = (TextView) findViewById(R.id.txt_author1);
		btn_ok1 = (Button) findViewById(R.id.btn_ok1);
		btn_cancel1 = (Button) findViewById(R.id.btn_cancel1);

		/**************************** event btn_ok1 *******************************************/

		btn_ok1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both fields must hold more than whitespace; otherwise the else branch blinks the
				// empty ones.
				if (txt_name1.getText().toString().trim().length() != 0
						&& txt_author1.getText().toString().trim().length() != 0) {
					/********************** create project file ************************************/
					book_name = txt_name1.getText().toString();
					// create book
					SharedPreferences.Editor editor = settings.edit();
					// Stored before the copy starts, so the book counts as open even while the
					// worker is still running.
					editor.putString("book_name", book_name);
					editor.commit();
					editor.putString("book_author", txt_author1.getText()
							.toString());
					editor.commit();
					File outputFile = new File(appPath, "icon.png");
					File myDir = new File(appPath);
					// The files directory may be gone after a close, since deleteDir removes the
					// directory itself.
					myDir.mkdirs();
					final ProgressDialog progDailog = ProgressDialog.show(
							MainActivity.this, "",
							"در حال ایجاد کتاب جدید ... \n لطفا چند لحظه صبر کنید ...",
							true);
					// Created on the UI thread so that onBackPressed and the dialog run there when
					// the worker signals completion.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// subScreen is still true, so this inflates the main screen again with
							// the new title.
							onBackPressed();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									txt_name1.getApplicationWindowToken(), 0);
							final Dialog dialog = new Dialog(MainActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.notopen_layout);
							dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							Button btnDismiss1 = (Button) dialog.getWindow()
									.findViewById(R.id.ok1_b);
							btnDismiss1
									.setOnClickListener(new Button.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							TextView txt_msg_title = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_title);
							TextView txt_msg_text = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_text);
							txt_msg_title.setText("کتاب جدید");
							txt_msg_text.setText("کتاب جدید با نام '"
									+ book_name + "' با موفقیت ساخته شد .");
							dialog.show();
						}
					};
					new Thread() {
						public void run() {
							// Copies the asset folder "files" into the data directory, so that
							// "files/x" lands at "<appPath>/x" and seeds the new book's working
							// directory.
							copyFileOrDir("files");
							handler.sendEmptyMessage(0);
							progDailog.dismiss();
						}
					}.start();

					/******************** end create project file **********************************/
				} else {
					// Both checks run, so two empty fields blink together. The name's runnables
					// are posted after the author's, so when both are empty the name field ends up
					// with focus.
					if (txt_author1.getText().toString().trim().length() == 0) {
						txt_author1.setBackgroundResource(R.drawable.txtborder1);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								txt_author1
										.setBackgroundResource(R.drawable.txtborder);
								new Handler().postDelayed(new Runnable() {
									public void run() {
										txt_author1
												.setBackgroundResource(R.drawable.txtborder1);
										new Handler().postDelayed(
												new Runnable() {
													public void run() {
														txt_author1
																.setBackgroundResource(R.drawable.txtborder);
														txt_author1
																.requestFocus();
													}
												}, 200);
									}
								}, 200);
							}
						}, 200);
					}
					if (txt_name1.getText().toString().trim().length() == 0) {
						txt_name1.setBackgroundResource(R.drawable.txtborder1);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								txt_name1
										.setBackgroundResource(R.drawable.txtborder);
								new Handler().postDelayed(new Runnable() {
									public void run() {
										txt_name1
												.setBackgroundResource(R.drawable.txtborder1);
										new Handler().postDelayed(
												new Runnable() {
													public void run() {
														txt_name1
																.setBackgroundResource(R.drawable.txtborder);
														txt_name1
																.requestFocus();
													}
												}, 200);
									}
								}, 200);
							}
						}, 200);
					}
				}
			}
		});
		/**************************** event end btn_ok *******************************************/
		/**************************** event btn_cancel1 *******************************************/
		btn_cancel1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		/**************************** event end btn_cancel1 *******************************************/
	}

	// list

	public void loadList() {
		subScreen = true;
		setContentView(R.layout.activity_list);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(book_name);
		/**************************** create item *******************************************/
		TextView input = (TextView) findViewById(android.R.id.input);
		listView = (ListView) findViewById(R.id.list);
		list_count = settings.getInt("list_count", 0);
		input.setText("تعداد  مطالب : " + String.valueOf(list_count));
		String[] values = new String[list_count];
		for (int i = 0; i < list_count; i++) {
			values[i] = settings.getString("list_" + String.valueOf(i).trim(),
					"");
		}
		/**************************** set item *******************************************/
		adapter = new ArrayAdapter<String>(this, R.layout.items1, R.id.txt,
				values);
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
	}

	// config

	public void loadConfig() {
		subScreen = true;
		setContentView(R.layout.activity_config);
		txt_name1 = (TextView) findViewById(R.id.txt_name1);
		txt_name1.requestFocus();
		txt_author1 = (TextView) findViewById(R.id.txt_author1);
		txt_email1 = (TextView) findViewById(R.id.txt_email1);
		txt_tell1 = (TextView) findViewById(R.id.txt_tell1);
		txt_site1 = (TextView) findViewById(R.id.txt_site1);
		/**************************** get data from settings *******************************************/
		txt_name1.setText(settings.getString("book_name", ""));
		txt_author1.setText(settings.getString("book_author", ""));
		txt_email1.setText(settings.getString("book_email", ""));
		txt_tell1.setText(settings.getString("book_tell", ""));
		txt_site1.setText(settings.getString("book_site", ""));
		/**************************** event btn_ok1 *******************************************/
		btn_ok1 = (Button) findViewById(R.id.btn_ok1);
		btn_cancel1 = (Button) findViewById(R.id.btn_cancel1);
		btn_ok1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Name and author are required; email, phone and site may be empty and are then
				// stored as "", which modifyAxml writes as "-".
				if (txt_name1.getText().toString().trim().length() != 0
						&& txt_author1.getText().toString().trim().length() != 0) {
					// Renaming here changes the title shown on the main screen, because
					// onBackPressed below calls loadMain, which reads book_name.
					book_name = txt_name1.getText().toString();
					// save config
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("book_name", book_name);
					editor.commit();
					editor.putString("book_author", txt_author1.getText()
							.toString());
					editor.commit();
					editor.putString("book_email", txt_email1.getText()
							.toString());
					editor.commit();
					editor.putString("book_tell", txt_tell1.getText()
							.toString());
					editor.commit();
					editor.putString("book_site", txt_site1.getText()
							.toString());
					editor.commit();
					onBackPressed();
					// Hides the keyboard opened by the focus request on the name field.
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							txt_name1.getApplicationWindowToken(), 0);
				} else {
					// Same paired blink as in loadNewBook, here with the author's blink posted
					// last, so it ends with focus.
					if (txt_name1.getText().toString().trim().length() == 0) {
						txt_name1.setBackgroundResource(R.drawable.txtborder1);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								txt_name1
										.setBackgroundResource(R.drawable.txtborder);
								new Handler().postDelayed(new Runnable() {
									public void run() {
										txt_name1
												.setBackgroundResource(R.drawable.txtborder1);
										new Handler().postDelayed(
												new Runnable() {
													public void run() {
														txt_name1
																.setBackgroundResource(R.drawable.txtborder);
														txt_name1
																.requestFocus();
													}
												}, 200);
									}
								}, 200);
							}
						}, 200);
					}
					if (txt_author1.getText().toString().trim().length() == 0) {
						txt_author1.setBackgroundResource(R.drawable.txtborder1);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								txt_author1
										.setBackgroundResource(R.drawable.txtborder);
								new Handler().postDelayed(new Runnable() {
									public void run() {
										txt_author1
												.setBackgroundResource(R.drawable.txtborder1);
										new Handler().postDelayed(
												new Runnable() {
													public void run() {
														txt_author1
																.setBackgroundResource(R.drawable.txtborder);
														txt_author1
																.requestFocus();
													}
												}, 200);
									}
								}, 200);
							}
						}, 200);
					}
				}
			}
		});
		/**************************** event end btn_ok *******************************************/
		/**************************** event btn_cancel1 *******************************************/
		btn_cancel1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		/**************************** event end btn_cancel1 *******************************************/
	}

	// Pic

	public void loadPictures() {
		subScreen = true;
		setContentView(R.layout.activity_pic);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(book_name);
	}

	// delete book

	public boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	// compile apk=====================================================================================================

	public void modifyAxml(byte[] orgAndroidManifestData) throws IOException {
		AxmlReader reader = new AxmlReader(orgAndroidManifestData);
		AxmlWriter writer = new AxmlWriter();

		// Only the first two element levels are wrapped. The root element's "package" attribute is
		// rewritten, and so is the "label" attribute of its "application" child; everything else
		// passes through unchanged.
		AxmlVisitor visitor = new AxmlVisitor(writer) {
			@Override
			public NodeVisitor child(String ns, String name) {
				NodeVisitor array = super.child(ns, name);
				return new NodeVisitor(array) {
					@Override
					public void attr(String ns, String name, int resourceId,
							int type, Object obj) {
						// With package_name "mybook", a "package" value of "ir.syvelio.book_maker"
						// becomes "ir.book.mybook", so each compiled book installs under its own
						// package.
						if (name.equals("package")) {
							String s = (String) obj;
							String ps = s.replace("ir.syvelio.book_maker",
									"ir.book." + package_name);
							super.attr(ns, name, resourceId, type, ps);
						} else {
							super.attr(ns, name, resourceId, type, obj);
						}
					}

					@Override
					public NodeVisitor child(String ns, String name) {
						NodeVisitor nv = super.child(ns, name);
						return name.equals("application") ? new NodeVisitor(nv) {
							@Override
							public void attr(String ns, String name,
									int resourceId, int type, Object obj) {
								if (name.equals("label")) {
									String s = (String) obj;
									// Replaces every letter "e" in the label with the book name,
									// so a template label of exactly "e" becomes the book name.
									String ps = s.replace("e", book_name);
									super.attr(ns, name, resourceId, type, ps);
								} else {
									super.attr(ns, name, resourceId, type, obj);
								}
							}
						} : new NodeVisitor(nv) {
						};
					}
				};
			}
		};

		// The reader drives the visitor chain, and the writer collects the rewritten binary XML
		// for the new manifest entry.
		reader.accept(visitor);
		byte[] data = writer.toByteArray();

		ZipEntry entry = null;

		// The template is read from the data directory where onCreate copied it; the unsigned
		// output goes into the files directory.
		ZipFile apkZip = new ZipFile(new File(appPath.replace("/files", ""),
				"/bb2.apk"));

		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(
				appPath, "/a.apk")));
		Enumeration zipFileEnum = apkZip.entries();
		// Entries matching the pattern are skipped because they are written again below, and
		// ZipOutputStream throws a ZipException on a duplicate entry name.
		while (zipFileEnum.hasMoreElements()) {
			// read the next entry from the zip file
			ZipEntry entryIn = (ZipEntry) zipFileEnum.nextElement();
			// the manifest, pictures and content written below replace the template's own
			if (entryIn.getName().matches("AndroidManifest\\.xml"
					+ "|res/drawable/(author|splash|bookbg|menubg)\\.png"
					+ "|res/drawable-[hml]dpi/ic_launcher\\.png"
					+ "|assets/(content|img)/.*"))
				continue;
			// Add the entry in output stream; a deflated one is compressed anew,
			// so its old compressed size is dropped
			entryIn.setCompressedSize(-1);
			// Stored (uncompressed) entries keep their size and CRC from the template, which
			// ZipOutputStream needs for such entries.
			zos.putNextEntry(entryIn);
			// read the entry from zip file and extract the bytes
			if (!entryIn.isDirectory())
				copy(apkZip.getInputStream(entryIn), zos);
			zos.closeEntry();
		}

		// Overwrite AndroidManifest.xml
		entry = new ZipEntry("AndroidManifest.xml");
		zos.putNextEntry(entry);
		zos.write(data);
		zos.closeEntry();

		// Overwrite author.png

		byte[] data1 = null;
		try {
			InputStream is = new FileInputStream(new File(appPath, "author.png"));
			int size = is.available();

			data1 = new byte[size];
			is.read(data1);
			is.close();
		} catch (IOException e) {
		}
		// The author picture replaces the template's res/drawable/author.png.
		entry = new ZipEntry("res/drawable/author.png");
		zos.putNextEntry(entry);
		zos.write(data1);
		zos.closeEntry();

		// Overwrite splash.png

		data1 = null;
		try {
			InputStream is = new FileInputStream(new File(appPath, "splash.png"));
			int size = is.available();

			data1 = new byte[size];
			is.read(data1);
			is.close();
		} catch (IOException e) {
		}
		entry = new ZipEntry("res/drawable/splash.png");
		zos.putNextEntry(entry);
		zos.write(data1);
		zos.closeEntry();

		// Overwrite bookbg.png

		data1 = null;
		try {
			InputStream is = new FileInputStream(new File(appPath, "bookbg.png"));
			int size = is.available();

			data1 = new byte[size];
			is.read(data1);
			is.close();
		} catch (IOException e) {
		}
		entry = new ZipEntry("res/drawable/bookbg.png");
		zos.putNextEntry(entry);
		zos.write(data1);
		zos.closeEntry();

		// Overwrite menubg.png

		data1 = null;
		try {
			InputStream is = new FileInputStream(new File(appPath, "menubg.png"));
			int size = is.available();

			data1 = new byte[size];
			is.read(data1);
			is.close();
		} catch (IOException e) {
		}
		entry = new ZipEntry("res/drawable/menubg.png");
		zos.putNextEntry(entry);
		zos.write(data1);
		zos.closeEntry();

		// Overwrite hdpi icon with icon.png

		data1 = null;
		try {
			InputStream is = new FileInputStream(new File(appPath, "icon.png"));
			int size = is.available();

			data1 = new byte[size];
			is.read(data1);
			is.close();
		} catch (IOException e) {
		}
		// The 72-pixel icon.png fills the hdpi launcher slot; icon48 and icon36 fill mdpi and ldpi
		// below.
		entry = new ZipEntry("res/drawable-hdpi/ic_launcher.png");
		zos.putNextEntry(entry);
		zos.write(data1);
		zos.closeEntry();

		// Overwrite icon48.png

		data1 = null;
		try {
			InputStream is = new FileInputStream(new File(appPath, "icon48.png"));
			int size = is.available();

			data1 = new byte[size];
			is.read(data1);
			is.close();
		} catch (IOException e) {
		}
		entry = new ZipEntry("res/drawable-mdpi/ic_launcher.png");
		zos.putNextEntry(entry);
		zos.write(data1);
		zos.closeEntry();

		// Overwrite icon36.png

		data1 = null;
		try {
			InputStream is = new FileInputStream(new File(appPath, "icon36.png"));
			int size = is.available();

			data1 = new byte[size];
			is.read(data1);
			is.close();
		} catch (IOException e) {
		}
		entry = new ZipEntry("res/drawable-ldpi/ic_launcher.png");
		zos.putNextEntry(entry);
		zos.write(data1);
		zos.closeEntry();

		// Overwrite images

		int jj = 0;
		String temp1 = null;

		list_count = settings.getInt("list_count", 0);
		for (jj = 0; jj < list_count; jj++) {
			temp1 = temp1
					+ settings.getString("page_" + String.valueOf(jj), "");
		}

		// ii is the highest picture number handed out. Example: with ii = 3 and pages containing
		// "[1]" and "[3]", only 1.png and 3.png are packed. "[1]" does not match inside "[11]",
		// because the brackets are part of the search.
		int ii = settings.getInt("ii", 0);

		for (jj = 1; jj <= ii; jj++) {
			data1 = null;

			if (temp1.indexOf("[" + String.valueOf(jj) + "]") >= 0) {
				try {
					InputStream is = new FileInputStream(new File(appPath, String.valueOf(jj) + ".png"));
					int size = is.available();

					data1 = new byte[size];
					is.read(data1);
					is.close();
				} catch (IOException e) {
					// a picture that is gone is left out
					continue;
				}
				entry = new ZipEntry("assets/img/" + String.valueOf(jj)
						+ ".png");
				zos.putNextEntry(entry);
				zos.write(data1);
				zos.closeEntry();
			}
		}

		// Overwrite config.txt

		// create text
		String t_website = "";
		String t_email = "";
		String t_tell = "";
		if (settings.getString("book_site", "").equals("")) {
			t_website = "-";
		} else {
			t_website = settings.getString("book_site", "");
		}
		if (settings.getString("book_email", "").equals("")) {
			t_email = "-";
		} else {
			t_email = settings.getString("book_email", "");
		}
		if (settings.getString("book_tell", "").equals("")) {
			t_tell = "-";
		} else {
			t_tell = settings.getString("book_tell", "");
		}

		// Base64.DEFAULT ends each encoded field with a line break and wraps long ones every 76
		// characters, so fields are separated by newlines and a field over 57 bytes spans several
		// lines.
		byte[] bytes = (encode(settings.getString("book_name", ""))
				+ encode(settings.getString("book_author", ""))
				+ encode(t_website) + encode(t_email) + encode(t_tell))
				.getBytes("UTF-8");

		entry = new ZipEntry("assets/content/config.txt");
		zos.putNextEntry(entry);
		zos.write(bytes);
		zos.closeEntry();

		// Overwrite list.txt

		list_count = settings.getInt("list_count", 0);
		String temp = encode(String.valueOf(list_count));
		for (int i = 0; i < list_count; i++) {
			if ((i + 1) != (list_count + 1)) {
				temp = temp
						+ encode(settings.getString(
								"list_" + String.valueOf(i), ""));
			} else {
				temp = temp
						+ encode(settings.getString(
								"list_" + String.valueOf(i), ""));
			}
		}

		bytes = (temp).getBytes("UTF-8");
		entry = new ZipEntry("assets/content/list.txt");
		zos.putNextEntry(entry);
		zos.write(bytes);
		zos.closeEntry();

		// Overwrite file to page

		for (int i = 0; i < list_count; i++) {
			temp = encode(settings.getString("page_" + String.valueOf(i), ""));
			bytes = temp.getBytes("UTF-8");

			entry = new ZipEntry("assets/content/" + String.valueOf(i)
					+ ".txt");
			zos.putNextEntry(entry);
			zos.write(bytes);
			zos.closeEntry();
		}

		// Finish writing the contents of the zip file
		// Close the zip file

		apkZip.close();
		zos.close();

		try {
			PrivateKey privateKey = null;
			URL privateKeyUrl = null;
			URL certUrl = null;
			URL sbtUrl = null;
			X509Certificate cert = null;
			byte[] sigBlockTemplate = null;
			ZipSigner signer = new ZipSigner();
			try {
				// The key, certificate and signature block template are loaded as class resources
				// next to this class; an error while loading is only printed, and setKeys still
				// runs.
				privateKeyUrl = this.getClass().getResource("platform.pk8");
				certUrl = this.getClass().getResource("platform.x509.pem");
				sbtUrl = this.getClass().getResource("platform.sbt");

				cert = signer.readPublicKey(certUrl);
				sigBlockTemplate = signer.readContentAsBytes(sbtUrl);
				privateKey = signer.readPrivateKey(privateKeyUrl,
						null);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
			signer.setKeys("platform", cert, privateKey, sigBlockTemplate);
			// Signs a.apk into the directory chosen in FileDialog. Errors are only printed, and
			// the handler in onActivityResult reports success by checking that this output file
			// exists.
			signer.signZip(appPath
					+ "/a.apk", filePath + "/"
					+ package_name + ".apk");

		} catch (InstantiationException un) {
			un.printStackTrace();
		} catch (IllegalAccessException un) {
			un.printStackTrace();
		} catch (ClassNotFoundException un) {
			un.printStackTrace();
		} catch (IOException un) {
			un.printStackTrace();
		} catch (GeneralSecurityException un) {
			un.printStackTrace();
		}

	}

	/**
	 * Streams until end of input through one static 4 MiB buffer, so two calls must not run at the
	 * same time.
	 */
	public static void copy(final InputStream in, final OutputStream out)
			throws IOException {
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	private static final byte[] buffer = new byte[4 * 1024 * 1024];

	// copy file

	private void copyFileOrDir(String path) {
		AssetManager assetManager = this.getAssets();
		String assets[] = null;
		try {
			assets = assetManager.list(path);
			if (assets.length == 0) {
				copyFile(path);
			} else {
				// Asset "files/a.png" maps to "<appPath parent>/files/a.png", which is
				// "<appPath>/a.png".
				String fullPath = appPath.replace("/files", "") + "/"
						+ path;
				File dir = new File(fullPath);
				if (!dir.exists())
					dir.mkdir();
				for (int i = 0; i < assets.length; ++i) {
					copyFileOrDir(path + "/" + assets[i]);
				}
			}
		} catch (IOException ex) {
			Log.e("tag", "I/O Exception", ex);
		}
	}

	/**
	 * Copies one asset to the same relative path under the data directory in 4 MiB chunks; any
	 * exception is logged and the copy is abandoned.
	 */
	private void copyFile(String filename) {
		AssetManager assetManager = this.getAssets();
		InputStream in = null;
		OutputStream out = null;
		String newFileName = null;
		try {
			in = assetManager.open(filename);
			newFileName = appPath.replace("/files", "") + "/"
					+ filename;
			out = new FileOutputStream(newFileName);

			byte[] buffer = new byte[1024*1024*4];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}

	}

	// end copy file

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (subScreen == false) {
				mSlideHolder.toggle();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * mImageView is the preview of whichever picture dialog opened last, and mImageCaptureUri is
	 * the image URI handed to the crop intent.
	 */
	private ImageView mImageView;
	private Uri mImageCaptureUri;
	private static final int PICK_FROM_CAMERA = 1;
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_FILE = 3;

	// ImageView panel

	private void doCrop() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mImageCaptureUri, "image/*");

		intent.putExtra("crop", "true");

		if (type == 1) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 72);
			intent.putExtra("outputY", 72);
		}
		if (type == 2) {
			intent.putExtra("aspectX", 251);
			intent.putExtra("aspectY", 362);
			intent.putExtra("outputX", 251);
			intent.putExtra("outputY", 362);
		}
		if (type == 3) {
			intent.putExtra("aspectX", 209);
			intent.putExtra("aspectY", 300);
			intent.putExtra("outputX", 209);
			intent.putExtra("outputY", 300);
		}
		if (type == 4) {
			intent.putExtra("aspectX", 150);
			intent.putExtra("aspectY", 150);
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
		}
		if (type == 5) {
			intent.putExtra("aspectX", 256);
			intent.putExtra("aspectY", 256);
			intent.putExtra("outputX", 256);
			intent.putExtra("outputY", 256);
		}
		if (type == 6) {
			intent.putExtra("aspectX", 290);
			intent.putExtra("aspectY", 290);
			intent.putExtra("outputX", 290);
			intent.putExtra("outputY", 290);
		}

		// return-data makes the cropped bitmap come back in the result extras under "data", which
		// the CROP_FROM_CAMERA case reads.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, CROP_FROM_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, crop or file dialog leaves everything unchanged.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		// Saves the book to "<filePath>/<book_name>.zip" on a worker thread. The handler then
		// tests that the zip exists to choose between the error and success dialogs.
		case 100:
			filePath = data.getStringExtra("RESULT_PATH");
			if (!filePath.trim().equals("")) {
				final ProgressDialog progDailog = ProgressDialog
						.show(MainActivity.this,
								"",
								"در حال ذخیره کتاب ... \n لطفا چند لحظه صبر کنید ...",
								true);
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						File file = new File(filePath + "/" + book_name
								+ ".zip");
						if (!file.exists()) {
							final Dialog dialog = new Dialog(MainActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.notopen_layout);
							dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							Button btnDismiss1 = (Button) dialog.getWindow()
									.findViewById(R.id.ok1_b);
							btnDismiss1
									.setOnClickListener(new Button.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							TextView txt_msg_title = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_title);
							TextView txt_msg_text = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_text);
							txt_msg_title.setText("خطا");
							txt_msg_text.setText("امکان ذخیره کتاب در مسیر انتخاب شده وجود ندارد . \n لطفا مسیر دیگری را انتخاب کنید .");
							dialog.show();
						} else {
							final Dialog dialog = new Dialog(MainActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.notopen_layout);
							dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							Button btnDismiss1 = (Button) dialog.getWindow()
									.findViewById(R.id.ok1_b);
							btnDismiss1
									.setOnClickListener(new Button.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							TextView txt_msg_title = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_title);
							TextView txt_msg_text = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_text);
							txt_msg_title.setText("ذخیره کتاب");
							txt_msg_text.setText("فایل کتاب با نام '"
									+ book_name
									+ ".zip' در مسیر انتخاب شده ذخیره شد .");
							dialog.show();
						}
					}
				};
				new Thread() {
					public void run() {
						// Every preference, including page texts, titles and the counters, is
						// dumped as one JSON object into data.txt, which is packed with the
						// pictures.
						Map<String, ?> prefsMap = settings.getAll();
						JSONObject jsonObject = new JSONObject(prefsMap);
						String jsonString = jsonObject.toString();
						try {
							File myFile = new File(appPath, "data.txt");
							myFile.createNewFile();
							FileOutputStream fOut = new FileOutputStream(myFile);
							OutputStreamWriter myOutWriter = new OutputStreamWriter(
									fOut);
							myOutWriter.append(jsonString);
							myOutWriter.close();
							fOut.close();
						} catch (Exception e) {
						}
						String[] filesList = { appPath + "/author.png",
								appPath + "/bookbg.png",
								appPath + "/icon.png", appPath + "/icon36.png",
								appPath + "/icon48.png",
								appPath + "/menubg.png",
								appPath + "/splash.png", appPath + "/data.txt" };
						// and the pictures inserted in pages, 1.png to ii.png
						int ii = settings.getInt("ii", 0);
						// The array grows by ii slots, filled from the end. With the 8 base files
						// and ii = 2, index 9 gets 1.png and index 8 gets 2.png.
						filesList = Arrays.copyOf(filesList, filesList.length + ii);
						for (int jj = 1; jj <= ii; jj++) {
							filesList[filesList.length - jj] = appPath + "/"
									+ String.valueOf(jj) + ".png";
						}
						ZipManager zipManager = new ZipManager();
						zipManager.zip(filesList, filePath + "/" + book_name
								+ ".zip");

						handler.sendEmptyMessage(0);
						progDailog.dismiss();
					}
				}.start();
			}
			break;

		// Opens a saved book by unzipping it into the files directory, then restoring the
		// preferences from data.txt on a worker thread.
		case REQUEST_CODE_FILEOPEN_SOURCE:
			filePath = data.getStringExtra("RESULT_PATH");
			if (!filePath.trim().equals("")) {
				final ProgressDialog progDailog = ProgressDialog
						.show(MainActivity.this,
								"",
								"در حال باز کردن کتاب ... \n لطفا چند لحظه صبر کنید ...",
								true);
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Success is judged by icon.png being present after the unzip, not by the
						// JSON parse.
						File file = new File(appPath, "/icon.png");
						if (!file.exists()) {
							final Dialog dialog = new Dialog(MainActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.notopen_layout);
							dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							Button btnDismiss1 = (Button) dialog.getWindow()
									.findViewById(R.id.ok1_b);
							btnDismiss1
									.setOnClickListener(new Button.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							TextView txt_msg_title = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_title);
							TextView txt_msg_text = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_text);
							txt_msg_title.setText("خطا");
							txt_msg_text.setText("امکان باز کردن این کتاب  وجود ندارد . \n لطفا کتاب دیگری را انتخاب کنید .");
							dialog.show();
						} else {
							final Dialog dialog = new Dialog(MainActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.notopen_layout);
							dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							Button btnDismiss1 = (Button) dialog.getWindow()
									.findViewById(R.id.ok1_b);
							btnDismiss1
									.setOnClickListener(new Button.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							TextView txt_msg_title = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_title);
							TextView txt_msg_text = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_text);
							txt_msg_title.setText("باز کردن کتاب");
							// load data
							book_name = settings.getString("book_name", "");
							txt_title = (TextView) findViewById(R.id.txt_title);
							txt_title.setText(book_name);
							txt_msg_text.setText("کتاب '" + book_name
									+ "' با موفقیت باز شد .");
							dialog.show();
						}
					}
				};
				new Thread() {
					public void run() {
						ZipManager zipManager = new ZipManager();
						zipManager.unzip(filePath, appPath + "/");
						File file = new File(appPath, "data.txt");
						// Read text from file
						StringBuilder text = new StringBuilder();

						try {
							BufferedReader br = new BufferedReader(
									new FileReader(file));
							String line;

							// Lines are joined with newlines; a JSON dump written in one piece
							// gives a single line.
							while ((line = br.readLine()) != null) {
								text.append(line);
								text.append('\n');
							}
							br.close();
						} catch (IOException e) {
						}
						Map<String, Object> dataHashMap = new HashMap<String, Object>();
						try {
							JSONObject jObject = new JSONObject(String
									.valueOf(text));
							JSONArray names = jObject.names();
							for (int i = 0; i < names.length(); i++) {
								String key = names.getString(i);
								dataHashMap.put(key, jObject.opt(key));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Only String and Integer values are written back. org.json returns
						// Integer for whole numbers that fit in an int, so list_count and ii
						// survive, while other types are dropped.
						for (Map.Entry<String, Object> dataS : dataHashMap
								.entrySet()) {
							if (dataS.getValue() instanceof String) {
								final SharedPreferences.Editor editor = settings
										.edit();
								editor.putString(dataS.getKey(), (String) dataS
										.getValue());
								editor.commit();
							}
							if (dataS.getValue() instanceof Integer) {
								final SharedPreferences.Editor editor = settings
										.edit();
								editor.putInt(dataS.getKey(), (Integer) dataS
										.getValue());
								editor.commit();
							}
						}
						handler.sendEmptyMessage(0);
						progDailog.dismiss();
					}
				}.start();
			}
			break;
		// Builds the APK on a worker thread from the binary manifest in asset a.xml. On success
		// the handler returns to the main screen.
		case REQUEST_CODE_FILESAVE_APK:
			filePath = data.getStringExtra("RESULT_PATH");
			if (!filePath.trim().equals("")) {
				final ProgressDialog progDailog = ProgressDialog
						.show(MainActivity.this,
								"",
								"در حال ساختن کتاب ... \n لطفا چند لحظه صبر کنید ...",
								true);
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						File file = new File(filePath + "/" + package_name
								+ ".apk");
						if (!file.exists()) {
							final Dialog dialog = new Dialog(MainActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.notopen_layout);
							dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							Button btnDismiss1 = (Button) dialog.getWindow()
									.findViewById(R.id.ok1_b);
							btnDismiss1
									.setOnClickListener(new Button.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							TextView txt_msg_title = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_title);
							TextView txt_msg_text = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_text);
							txt_msg_title.setText("خطا");
							txt_msg_text.setText("امکان ایجاد کتاب در مسیر انتخاب شده وجود ندارد . \n لطفا مسیر دیگری را انتخاب کنید .");
							dialog.show();
						} else {
							final Dialog dialog = new Dialog(MainActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.notopen_layout);
							dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							Button btnDismiss1 = (Button) dialog.getWindow()
									.findViewById(R.id.ok1_b);
							btnDismiss1
									.setOnClickListener(new Button.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							TextView txt_msg_title = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_title);
							TextView txt_msg_text = (TextView) dialog
									.getWindow()
									.findViewById(R.id.txt_msg_text);
							txt_msg_title.setText("ایجاد کتاب");
							txt_msg_text.setText("فایل apk کتاب با نام '"
									+ package_name
									+ ".apk' در مسیر انتخاب شده ذخیره شد .\n این فایل به راحتی روی همه گوشی ها قابل نصب است !");
							dialog.show();
							subScreen = false;
							loadMain();
						}
					}
				};
				new Thread() {
					public void run() {
						// read the template manifest from assets
						byte[] t = null;
						try {
							// The whole asset is read at once into an array sized by available().
							InputStream stream = getAssets().open("a.xml");
							int size = stream.available();
							Log.i("ZZ", String.valueOf(size));
							byte[] buffer = new byte[size];
							stream.read(buffer);
							stream.close();
							t = buffer;
						} catch (IOException e) {
						}
						try {
							// All APK assembly and signing happens inside modifyAxml; an I/O error
							// is only printed, and the handler's file check reports the failure.
							modifyAxml(t);
						} catch (IOException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(0);
						progDailog.dismiss();
					}
				}.start();
			}
			break;
		case PICK_FROM_FILE:
			// doCrop reads this URI while building its intent, so the URI is cleared only after
			// that call.
			mImageCaptureUri = data.getData();
			doCrop();
			// the picked picture is the user's own: the crop's result deletes none
			mImageCaptureUri = null;

			break;
		// Crops whatever URI mImageCaptureUri currently holds.
		case PICK_FROM_CAMERA:
			doCrop();

			break;

		case CROP_FROM_CAMERA:
			// The "data" bitmap is present because doCrop set return-data.
			Bundle extras = data.getExtras();

			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				// For the picture dialogs the crop only updates the preview; the file is written
				// when that dialog's save button is pressed.
				if (type != 6) {
					mImageView.setImageBitmap(photo);
				} else {

					// Page images take consecutive numbers: with ii at 4 this writes 5.png and
					// inserts "[5]". Numbers are not reused, even when a tag is deleted from the
					// text.
					int ii = settings.getInt("ii", 0);
					ii = ii + 1;
					final SharedPreferences.Editor editor = settings.edit();
					editor.putInt("ii", ii);
					editor.commit();

					// save page image

					File outputFile = new File(appPath, String.valueOf(ii)
							+ ".png");
					try {
						FileOutputStream out = new FileOutputStream(outputFile);
						Bitmap bmp = photo;
						// Scaling to the bitmap's own size yields an unscaled copy, which is then
						// stored as PNG.
						bmp = Bitmap.createScaledBitmap(bmp, photo.getWidth(),
								photo.getHeight(), false);
						bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
					} catch (Exception e) {
					}
					String a = "[" + String.valueOf(ii) + "]";

					// A missing selection reports -1, which is clamped to 0 so the tag goes at the
					// start. A reversed selection is ordered by min and max, and any selected text
					// is replaced by the tag.
					int start = Math.max(txt_text.getSelectionStart(), 0);
					int end = Math.max(txt_text.getSelectionEnd(), 0);
					txt_text.getText().replace(Math.min(start, end),
							Math.max(start, end), a, 0, a.length());
				}
			}

			// Deletes the crop source only when a URI is still set; the PICK_FROM_FILE case clears
			// it so that a picked photo is kept.
			if (mImageCaptureUri != null) {
				File f = new File(mImageCaptureUri.getPath());
				if (f.exists())
					f.delete();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Base64 of the string's bytes in the platform default charset. The DEFAULT flag adds line
	 * breaks, which the config and list files rely on to separate fields.
	 */
	public static String encode(String str) {
		return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
	}

	/**
	 * Reverses encode assuming UTF-8 bytes; it returns null only if UTF-8 is reported unsupported.
	 */
	public static String decode(String str) {
		try {
			return new String(android.util.Base64.decode(str,
					android.util.Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Which slot the next crop result fills: 1 icon, 2 book background, 3 menu background, 4
	 * author picture, 5 splash, 6 page image. Each picker button sets it before starting the
	 * picker.
	 */
	int type;

}
