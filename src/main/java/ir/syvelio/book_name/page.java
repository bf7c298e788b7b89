/*
 * Shows one page of the book, chosen by the page, num and scroll extras, with its title from
 * list_i and its text from page_i in the shared preferences. Text size, colour and typeface come
 * from stored preferences, and the background is bookbg.png from the private files directory. Next
 * and previous start a new instance of this screen at the neighbouring index and finish the
 * current one, instead of redrawing in place. Exit and back save the scroll offset and page index
 * that the menu's continue button later reads, then open the list. The settings dialog edits the
 * three font preferences and applies them to the open page at once.
 */
package ir.syvelio.book_name;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbetra.R;

public class page extends Activity {
	SharedPreferences settings;
	/**
	 * Zero-based page index into the list_ and page_ preference keys; it is displayed one higher.
	 */
	int pageIndex;
	int num;
	TextView txt_content;
	/**
	 * Computed once in onCreate from the page's position. The navigation buttons stay clickable
	 * and check these flags instead.
	 */
	Boolean prev,next;
	int fontColor;
	String filesPath;
	String pageText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.page);

		ContextWrapper cw = new ContextWrapper(this);
		filesPath=cw.getFilesDir().getPath();
		
		Intent iin = getIntent();
		Bundle b = iin.getExtras();
		// Unboxing assumes every caller supplies page, num and scroll as ints, as the menu, the
		// list and this screen's own buttons do.
		pageIndex = (Integer) b.get("page");
		num = (Integer) b.get("num");
		int scroll = (Integer) b.get("scroll");


		final Button next_b = (Button) findViewById(R.id.next_b);
		final Button prev_b = (Button) findViewById(R.id.prev_b);
		
		String line=settings.getString("list_" + String.valueOf(pageIndex), "");	
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(line);
		
		String content=settings.getString("page_" + String.valueOf(pageIndex), "");


		if (pageIndex == 0) {
			prev_b.setBackgroundResource(R.drawable.prev_dis);
			prev = false;
		} else {
			prev_b.setBackgroundResource(R.drawable.prevx);
			prev = true;
		}
		// With num = 5, index 0 disables previous and index 4 disables next; with a single page
		// both are disabled.
		if (pageIndex == num-1) {
			next_b.setBackgroundResource(R.drawable.next_dis);
			next = false;
		} else {
			next_b.setBackgroundResource(R.drawable.nextx);
			next = true;
		}
		
		next_b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (next) {
					Intent iinent = new Intent(page.this, page.class);
					// Incrementing the field is harmless because this instance finishes right
					// away; only the new intent's value matters.
					iinent.putExtra("page", ++pageIndex);
					iinent.putExtra("num", num );
					iinent.putExtra("scroll", 0);
					startActivity(iinent);
					finish();
				}
			}
		});
		
		prev_b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (prev) {
					Intent iinent = new Intent(page.this, page.class);
					iinent.putExtra("page", --pageIndex);
					iinent.putExtra("num", num );
					iinent.putExtra("scroll", 0);
					startActivity(iinent);
					finish();
				}
			}
		});

		TextView txt_num = (TextView) findViewById(R.id.txt_num);
		txt_num.setText(String.valueOf(pageIndex+1));

		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_content.setText(content);
		pageText = content;
		// LinkMovementMethod extends ScrollingMovementMethod, so together with the Scroller it
		// lets the text view scroll its own content.
		txt_content.setScroller(new Scroller(getBaseContext()));
		txt_content.setVerticalScrollBarEnabled(true);
		txt_content.setMovementMethod(LinkMovementMethod.getInstance());
				
		// The stored value is the settings slider position from 0 to 40, so the text is 10 to 50
		// sp; the default of 10 gives 20 sp.
		txt_content.setTextSize(settings.getInt("font_size", 10)+10);
		txt_content.setTextColor(settings.getInt("font_color", Color.BLACK));
		txt_content.scrollTo(0,scroll);
   		// The stored value is the position chosen in the settings spinner built from the fonts
   		// array, so this index-to-asset order has to match that array's order.
   		int fontIndex=settings.getInt("font_name", 0);
   		String fontName=null;
   		if ( fontIndex == 0 )
   			fontName="yekan";
   		if ( fontIndex == 1 )
   			fontName="traffic";
   		if ( fontIndex == 2 )
   			fontName="titr";
   		if ( fontIndex == 3 )
   			fontName="zar";
   		if ( fontIndex == 4 )
   			fontName="roya";
   		if ( fontIndex == 5 )
   			fontName="tabassom";
   		if ( fontIndex == 6 )
   			fontName="nazanin";
   		if ( fontIndex == 7 )
   			fontName="koodak";
   		if ( fontIndex == 8 )
   			fontName="mitra";
   		if ( fontIndex == 9 )
   			fontName="homa";
   		Typeface tf1 = Typeface.createFromAsset(getAssets(), fontName+".ttf");
		txt_content.setTypeface(tf1);
		Drawable d = Drawable.createFromPath(filesPath+"/bookbg.png");
		txt_content.setBackgroundDrawable(d);
	}
	/**
	 * Shares the whole page text as plain text through the system chooser.
	 */
	public void onShare(View v) {
		String shareBody = pageText;
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری"));
	}
	public void onExit(View v) {
		// Each commit writes whatever the editor holds at that point, so the scroll offset and
		// then the page index are saved; the menu reads both on its next start.
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("scroll", txt_content.getScrollY() );
		editor.commit();
		
		editor.putInt("page", pageIndex );
		editor.commit();
		
		 Intent iinent = new Intent(page.this, list.class);
		 startActivity(iinent);
		 finish();
	}
	public void onSetting(View v) {
		// Font size, typeface and the chosen colour stay pending in the dialog's controls and in
		// fontColor until OK saves them; closing the dialog any other way discards the changes.
		final Dialog dialog = new Dialog(this,R.style._AppTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.setting);
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		

		Spinner s = (Spinner) dialog.getWindow().findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> fontAdapter = ArrayAdapter.createFromResource(
				this, R.array.fonts, R.layout.spinner_layout);
		fontAdapter.setDropDownViewResource(R.layout.spinner_layout);
		s.setAdapter(fontAdapter);			
		final Button btn_color = (Button) dialog.getWindow().findViewById(R.id.btn_color);
		final SeekBar sk=(SeekBar) dialog.getWindow().findViewById(R.id.seekBar1);
		btn_color.setBackgroundColor(settings.getInt("font_color", Color.BLACK));
		fontColor=settings.getInt("font_color", Color.BLACK);
		s.setSelection(settings.getInt("font_name", 0));
		// Forty steps plus the fixed offset of 10 keep the text size between 10 and 50 sp.
		sk.setMax(40);
		sk.setProgress(settings.getInt("font_size", 10));
		OnSeekBarChangeListener mySeekBarChangeListener = 
			new OnSeekBarChangeListener(){

				public void onProgressChanged(SeekBar seekBar, 
						  int progress, boolean fromUser) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
		};

		sk.setOnSeekBarChangeListener(mySeekBarChangeListener);
		btn_color.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int initialValue = settings.getInt("font_color", Color.BLACK);
				
				// The picker always opens at the saved colour, not at a colour picked earlier in
				// this dialog but not yet saved.
				final ColorPickerDialog colorDialog=new ColorPickerDialog(page.this, initialValue);
				colorDialog.setAlphaSliderVisible(true);

				colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				colorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "تایید", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            // Only updates the preview button and the pending colour; nothing is
			            // written until the settings dialog's OK.
			            btn_color.setBackgroundColor(colorDialog.getColor());
			            fontColor=colorDialog.getColor();
			        }
			    });

				colorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "انصراف", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			 
			        }
			    });
			    
				colorDialog.show();
			}
		});
		Button btnDismiss1 = (Button) dialog.getWindow().findViewById(R.id.ok_b2);
		btnDismiss1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saves the three values, then reads them back and applies them just as onCreate
				// does, so the open page changes without restarting.
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("font_size", sk.getProgress() );
				editor.commit();
				
				editor.putInt("font_name", s.getSelectedItemPosition() );
				editor.commit();
				
				editor.putInt("font_color", fontColor );
				editor.commit();
				
				txt_content.setTextSize(settings.getInt("font_size", 10)+10);
				txt_content.setTextColor(settings.getInt("font_color", Color.BLACK));
		   		int fontIndex=settings.getInt("font_name", 0);
		   		String fontName=null;
		   		if ( fontIndex == 0 )
		   			fontName="yekan";
		   		if ( fontIndex == 1 )
		   			fontName="traffic";
		   		if ( fontIndex == 2 )
		   			fontName="titr";
		   		if ( fontIndex == 3 )
		   			fontName="zar";
		   		if ( fontIndex == 4 )
		   			fontName="roya";
		   		if ( fontIndex == 5 )
		   			fontName="tabassom";
		   		if ( fontIndex == 6 )
		   			fontName="nazanin";
		   		if ( fontIndex == 7 )
		   			fontName="koodak";
		   		if ( fontIndex == 8 )
		   			fontName="mitra";
		   		if ( fontIndex == 9 )
		   			fontName="homa";
		   		Typeface tf1 = Typeface.createFromAsset(getAssets(), fontName+".ttf");
				txt_content.setTypeface(tf1);
				dialog.cancel();
			}
		});
		dialog.show();
	}
	@Override
	public void onBackPressed() {
		// Same save-and-leave steps as onExit; skipping super keeps back from simply closing this
		// screen.
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("scroll", txt_content.getScrollY() );
		editor.commit();
		
		editor.putInt("page", pageIndex );
		editor.commit();
		
		 Intent iinent = new Intent(page.this, list.class);
		 startActivity(iinent);
		 finish();
	}
}
