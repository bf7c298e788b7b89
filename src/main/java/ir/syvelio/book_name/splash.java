/*
 * Shows a splash screen with the stored book title and author in the yekan font and splash.png
 * from the private files directory, then opens the menu after three seconds and finishes. The
 * delayed Runnable is kept in a field so onStop can cancel it and onRestart can post the same
 * instance again. All of this runs on the main thread through one Handler.
 */
package ir.syvelio.book_name;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetra.R;

public class splash extends Activity{

	SharedPreferences settings;
	String name = null;
	String email = null;
	String site = null;
	String author = null;
	String tell = null;
	String filesPath;
	/**
	 * Created while the activity is constructed on the main thread, so it posts to the main
	 * looper.
	 */
	Handler handler = new Handler();
	Runnable open;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		ContextWrapper cw = new ContextWrapper(this);
		filesPath=cw.getFilesDir().getPath();
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		name = settings.getString("book_name", "");
		author = settings.getString("book_author", "");

		TextView txt_title = (TextView) findViewById(R.id.txt_title1);
		TextView txt_author = (TextView) findViewById(R.id.txt_author1);
		
		txt_title.setText(name);
		txt_author.setText("نویسنده : "+author);
		Typeface tf1 = Typeface.createFromAsset(getAssets(), "yekan.ttf");

		txt_title.setTypeface(tf1);
		txt_author.setTypeface(tf1);

		ImageView mImage = (ImageView) findViewById(R.id.splash_img);
		Drawable d = Drawable.createFromPath(filesPath+"/splash.png");
		mImage.setImageDrawable(d);

		// The assignment inside the call stores the Runnable in open before it is posted, so
		// onStop can always remove that same instance.
		handler.postDelayed(open = new Runnable() {
			 
			/*
			 * Showing splash screen with a timer.
			 */
 
			@Override
			public void run() {
				// This method will be executed once the timer is over
				// Start the main menu activity
				Intent i = new Intent(splash.this, BookMakerActivity.class);
				startActivity(i);
 
				// close this activity
				finish();
			}
		}, 3000);
	}	

	// Leaving the splash puts off the menu; coming back shows the splash its three seconds again.
	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(open);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reposting the stored instance keeps it the one object that removeCallbacks in onStop
		// matches.
		handler.postDelayed(open, 3000);
	}
}
