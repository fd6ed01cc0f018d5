/*
 * Adds a page margin and margin color read from XML attributes to the AndroidX ViewPager, plus a
 * switch that stops swiping. When swiping is disabled, both touch hooks return false, so the pager
 * neither intercepts nor consumes the events.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import sk.quavania.library.ResourceIds;

public class ViewPager extends androidx.viewpager.widget.ViewPager {

	/**
	 * When created from code, no attributes are read, so the margin stays at the ViewPager
	 * default.
	 */
	public ViewPager(Context context) {
		super(context);
	}
	
	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttribudes(attrs);
	}
	
	private void parseAttribudes(AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		final Context context = getContext();
		final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.VIEW_PAGER_ATTRS);
		// The margin defaults to 0 px when the attribute is missing, and the color defaults to 0,
		// which gives a fully transparent drawable.
		setPageMargin(a.getDimensionPixelSize(ResourceIds.VIEW_PAGER_PAGE_MARGIN, 0));
		final int marginColor = a.getColor(ResourceIds.VIEW_PAGER_MARGIN_COLOR, 0);
		final Drawable marginDrawable = new ColorDrawable(marginColor);
		setPageMarginDrawable(marginDrawable);
		a.recycle();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here lets child views keep the gesture instead of the pager taking it.
		if (swipePagingDisabled) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipePagingDisabled) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * False by default, so swiping works until a caller disables it; it only affects touch
	 * handling, not page changes made from code.
	 */
	private boolean	swipePagingDisabled;

	public void setSwipePagingDisabled(boolean swipePagingDisabled) {
		this.swipePagingDisabled = swipePagingDisabled;
	}
}
