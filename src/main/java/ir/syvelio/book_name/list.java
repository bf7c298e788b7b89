/*
 * Shows the table of contents as a searchable list of page titles read from the preferences keys
 * list_0 up to list_{list_count - 1}. Typing in the search box filters the list and shows a clear
 * button while there is text. Tapping a title maps its filtered position back to the page's
 * original index and opens the page screen at the top of that page. Back returns to the menu.
 */
package ir.syvelio.book_name;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.calbetra.R;

public class list extends Activity {
	ArrayAdapter<String> adapter;
	ListView listView;
	SharedPreferences settings;
	EditText input;
	ImageButton ib;
	/**
	 * Total page count, passed unchanged to the page screen so it can tell which page is last.
	 */
	int num;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and its layout can only be
		// installed with setFeatureInt afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.list);
		
		getWindow().setFeatureInt (Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		listView = (ListView) findViewById(R.id.list);
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		input = (EditText)findViewById(android.R.id.input);
		ib = (ImageButton) findViewById(R.id.clear);
		ib.setVisibility(View.INVISIBLE);

		input.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable arg0) {
				if ( input.getText().length()!=0 ) {
					ib.setVisibility(View.VISIBLE);
				} else {
					ib.setVisibility(View.INVISIBLE);
				}
				// adapter is assigned later in onCreate, but this callback runs only on later text
				// edits, so it is set by then.
				adapter.getFilter().filter(arg0);
			}
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {	}
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
		});
		
		int count=settings.getInt("list_count", 0);
		// A count of zero gives an empty array and an empty list; a missing title key shows as an
		// empty row.
		final String[] values = new String[count];
		num=count;
		for (int i=0; i < count; i++) {
			values[i] = settings.getString("list_"+String.valueOf(i), "");
		}

		adapter = new ArrayAdapter<String>(this,
				R.layout.items, R.id.txt, values);
		// unfiltered copy, used to map a filtered item back to its page index
		final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
				this, R.layout.items, R.id.txt, values);
		listView.setAdapter(adapter);

		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Intent iinent = new Intent(list.this, page.class);
				String item = (String) parent.getItemAtPosition(position);
				// The filter keeps the order, so the n-th item with this title is the page of the
				// n-th such title in the unfiltered copy.
				int index = -1;
				// Titles A, B, A, C filtered to A show A, A; tapping position 1 advances index to
				// 0 for the first match, then past B to 2 for the second, so page 2 opens.
				for (int i = 0; i <= position; i++) {
					if (item.equals(parent.getItemAtPosition(i))) {
						do {
							index++;
						} while (!item.equals(adapter2.getItem(index)));
					}
				}
				iinent.putExtra("page", index);
				iinent.putExtra("num", num);
				// Opening from the list always starts at the top of the page, unlike the menu's
				// continue button.
				iinent.putExtra("scroll", 0);
				startActivity(iinent);
				finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		 // The menu finished itself when opening this screen, so back has to start it again.
		 Intent iinent = new Intent(list.this, BookMakerActivity.class);
		 startActivity(iinent);
		 finish();
	}
	public void onClear(View v) {
		// Emptying the text runs afterTextChanged, which also resets the filter to show every
		// title.
		input.setText("");
		ib.setVisibility(View.INVISIBLE);
	}
}
