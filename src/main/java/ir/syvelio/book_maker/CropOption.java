/*
 * Groups a title, an icon and an intent into one record whose fields are public and set directly.
 */
package ir.syvelio.book_maker;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence 	title;
	public Drawable 		icon;
	public Intent 			appIntent;
	
}
