/*
 * Serves as the main menu of a book reader whose title, author and contact details are stored in
 * the default shared preferences. onCreate reads that data, shows the title and author in the
 * bundled yekan font, and loads the menu background from the app's private files directory. The
 * list button opens the table of contents. The continue button reopens the page screen at the page
 * and scroll offset it last saved. The about button shows the book details and author.png in a
 * dialog. Exit and the back key both ask for confirmation first. Two static helpers convert
 * strings to and from Base64.
 */
package ir.syvelio.book_name;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbetra.R;

import java.io.UnsupportedEncodingException;

public class BookMakerActivity extends Activity {
	/**
	 * Page index that the page screen last saved under "page", or -1 when none was saved; it greys
	 * out the continue button and gates its click.
	 */
	int lastPage;
	String name = null;
	String email = null;
	String site = null;
	String author = null;
	String tell = null;
	String filesPath;
	SharedPreferences settings;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Window features must be requested before setContentView adds content, or Android throws,
		// so this call precedes it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		ContextWrapper cw = new ContextWrapper(this);
		filesPath=cw.getFilesDir().getPath();
		
		ScrollView mImage = (ScrollView) findViewById(R.id.scrollView1);
		Drawable d = Drawable.createFromPath(filesPath+"/menubg.png");
		mImage.setBackgroundDrawable(d);
   		
		name = settings.getString("book_name", "");
		author = settings.getString("book_author", "");
		// Contact fields default to a dash so the about dialog shows a placeholder, while title
		// and author default to empty text.
		email = settings.getString("book_email", "-");
		tell = settings.getString("book_tell", "-");
		site = settings.getString("book_site", "-");

		final TextView btn_list = (TextView) findViewById(R.id.btn_list);
		final TextView btn_continue = (TextView) findViewById(R.id.btn_continue);
		TextView btn_about = (TextView) findViewById(R.id.btn_about);
		TextView btn_exit = (TextView) findViewById(R.id.btn_exit);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		TextView txt_author = (TextView) findViewById(R.id.txt_author);

		Typeface tf1 = Typeface.createFromAsset(getAssets(), "yekan.ttf");
		btn_list.setTypeface(tf1);
		btn_continue.setTypeface(tf1);
		btn_about.setTypeface(tf1);
		btn_exit.setTypeface(tf1);
		txt_title.setTypeface(tf1);
		txt_author.setTypeface(tf1);

		txt_title.setText(name);
		txt_author.setText("نویسنده : "+author);

		btn_list.setTextColor(Color.WHITE);
		btn_about.setTextColor(Color.WHITE);
		btn_exit.setTextColor(Color.WHITE);
		lastPage = settings.getInt("page", -1);
		// Any saved index of zero or more counts as a resumable position; -1, the default for a
		// missing key, leaves the button grey but still clickable, and its listener then does
		// nothing.
		if ( lastPage >= 0 ) {
			btn_continue.setTextColor(Color.WHITE);
		} else {
			btn_continue.setTextColor(Color.GRAY);
		}
		
		btn_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent iinent = new Intent(BookMakerActivity.this, list.class);
				startActivity(iinent);
				// The menu finishes itself, so the list screen's back handler has to restart it
				// explicitly.
				finish();
			}
		});
		
		btn_about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dialog = new Dialog(BookMakerActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.about);
				Window window = dialog.getWindow();
				window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				Button btnDismiss1 = (Button) dialog.getWindow().findViewById(R.id.ok_b2);
				btnDismiss1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				
				TextView txt_book_name = (TextView) dialog.getWindow().findViewById(R.id.txt_book_name);
				txt_book_name.setText("نام کتاب : " + name);
				
				TextView txt_book_author = (TextView) dialog.getWindow().findViewById(R.id.txt_book_author);
				txt_book_author.setText("نویسنده : " + author);
				
				TextView txt_web_site = (TextView) dialog.getWindow().findViewById(R.id.txt_web_site);
				txt_web_site.setText("وب سایت : " + site);
				txt_web_site.setMovementMethod(LinkMovementMethod.getInstance());
				
				TextView txt_email = (TextView) dialog.getWindow().findViewById(R.id.txt_email);
				txt_email.setText("ایمیل : " + email);
				txt_email.setMovementMethod(LinkMovementMethod.getInstance());
				
				TextView txt_tell = (TextView) dialog.getWindow().findViewById(R.id.txt_tell);
				txt_tell.setText("تلفن تماس : " + tell);
				
				ImageView mImage = (ImageView) dialog.getWindow().findViewById(R.id.author_img);
				Drawable d = Drawable.createFromPath(filesPath+"/author.png");
				mImage.setImageDrawable(d);
				
				dialog.show();
			}
		});
		
		btn_continue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The page screen reads all three extras unconditionally, so each must be present;
				// the scroll value restores the vertical offset it saved on leaving.
				if ( lastPage > -1 ) {
					 Intent iinent = new Intent(BookMakerActivity.this, page.class);
					 iinent.putExtra("page", lastPage);
					 // page count, so the page screen can disable "next" on the last page
					 iinent.putExtra("num", settings.getInt("list_count", 0));
					 iinent.putExtra("scroll", settings.getInt("scroll", 0));
					 startActivity(iinent);
					 finish();
				}
			}
		});
		
		btn_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel only closes the dialog. OK dismisses it before finishing, so the activity
				// does not close while still owning a showing window.
				final Dialog dialog = new Dialog(BookMakerActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.exit_layout);		
				
				Button btnDismiss = (Button) dialog.getWindow().findViewById(R.id.cancel1_b);

				btnDismiss.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				Button btnDismiss1 = (Button) dialog.getWindow().findViewById(R.id.ok1_b);
				btnDismiss1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				
				dialog.show();
			}
		});
	}
	@Override
	public void onBackPressed() {
		final Dialog dialog = new Dialog(BookMakerActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exit_layout);		
		
		Button btnDismiss = (Button) dialog.getWindow().findViewById(R.id.cancel1_b);

		btnDismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button btnDismiss1 = (Button) dialog.getWindow().findViewById(R.id.ok1_b);
		btnDismiss1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		
		dialog.show();
	}
	/**
	 * getBytes() uses the platform default charset, and Base64.DEFAULT wraps lines and ends the
	 * output with a newline, so "abc" gives "YWJj\n".
	 */
	public static String encode(String text) {
		byte[] data = text.getBytes();
		String str = Base64.encodeToString(data, Base64.DEFAULT);
		return str;
	}

	/**
	 * The catch only covers an unsupported charset, and UTF-8 is always present on Android;
	 * malformed Base64 makes Base64.decode throw IllegalArgumentException, which reaches the
	 * caller.
	 */
	public static String decode(String text) {
		byte[] data;
		String str = null;
		try {
			data = Base64.decode(text, Base64.DEFAULT);
			str = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
}
