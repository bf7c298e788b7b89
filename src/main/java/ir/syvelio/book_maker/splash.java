package ir.syvelio.book_maker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class splash extends Activity {
	String p;
	SharedPreferences settings;
	String name = null; 
	String email = null;
	String site = null; 
	String author = null; 
	String tell = null;
	Handler handler = new Handler();
	Runnable open;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 // Must come before setContentView, or requesting the feature throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
				// show the splash for three seconds, then open the main screen
				handler.postDelayed(open = new Runnable() {

					@Override
					public void run() {
						Intent iinent = new Intent(splash.this,
								MainActivity.class);
						startActivity(iinent);
						// Takes the splash off the back stack so Back from the main screen doesn't
						// return here.
						finish();
					}
				}, 3000);
	}

	// Leaving the splash puts off the main screen; coming back shows the splash its three
	// seconds again.
	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(open);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		handler.postDelayed(open, 3000);
	}
    }
