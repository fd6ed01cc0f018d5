/*
 * Builds centered custom toasts with an icon and a message, in an info and a warning variant. Each
 * factory inflates the shared toast layout through createLayout, sets the icon, and returns a
 * toast that the caller still has to show.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import sk.quavania.library.DrawableIds;
import sk.quavania.library.ViewIds;
import sk.quavania.library.LayoutIds;

public class Toast extends android.widget.Toast {

	public Toast(Context context) {
		super(context);
	}
	
	/**
	 * The inflated layout must contain views with the ids icon and text, or the casts and setters
	 * here fail.
	 */
	private static View createInfoLayout(Context context, String text) {
		final View view = createLayout(context, text);
		((ImageView)view.findViewById(ViewIds.icon)).setImageResource(DrawableIds.info);		
		return view;
	}
	
	private static View createLayout(Context context, String text) {
		// Inflated without a parent because the toast itself hosts the view.
		final View view = LayoutInflater.from(context).inflate(LayoutIds.toast, null);
		((android.widget.TextView)view.findViewById(ViewIds.text)).setText(text);
		return view;
	}

	private static View createWarningLayout(Context context, String text) {
		final View view = createLayout(context, text);
		((ImageView)view.findViewById(ViewIds.icon)).setImageResource(DrawableIds.warning);		
		return view;
	}
	
	public static Toast makeInfoText(Context context, int resId) {
		// The resource text is converted to a String, so any styling in it is dropped.
		return makeInfoText(context, context.getText(resId).toString());
	}
	
	public static Toast makeWarningText(Context context, int resId) {
		return makeWarningText(context, context.getText(resId).toString());
	}

	public static Toast makeInfoText(Context context, String message) {
		final Toast result = new Toast(context);
		result.setGravity(Gravity.CENTER, 0, 0);
		// 0 equals Toast.LENGTH_SHORT, while the warning variant uses 1, which equals LENGTH_LONG,
		// so warnings stay visible longer.
		result.setDuration(0);
		result.setView(createInfoLayout(context, message));
		return result;
	}
	
	public static Toast makeWarningText(Context context, String message) {
		final Toast result = new Toast(context);
		result.setGravity(Gravity.CENTER, 0, 0);
		result.setDuration(1);
		result.setView(createWarningLayout(context, message));
		return result;
	}

}
