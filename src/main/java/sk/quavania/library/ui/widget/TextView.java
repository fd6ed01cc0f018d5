/*
 * Renders HTML as styled text with clickable links and sets the typeface from a layout attribute.
 * setTextHtml first rewrites the markup with repairHtml and parses it with Html.fromHtml. It then
 * passes each URLSpan through makeLinkClickable, which swaps it for a ClickableSpan that reports
 * the URL to the registered OnLinkClickListener and adds styling. onTouchEvent maps a touch to a
 * text offset and fires the clickable span under the finger on ACTION_UP. The nested TouchableSpan
 * and LinkTouchMovementMethod offer a separate pressed-state link handling that works on any
 * TextView through its movement method.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

import sk.quavania.library.ResourceIds;
import sk.quavania.library.font.TypefaceCache;
import sk.quavania.library.utils.UrlImageGetter;
import sk.quavania.library.utils.HtmlTagHandler;
import sk.quavania.library.utils.DateFormatUtils;

public class TextView extends AppCompatTextView {
	
	/**
	 * Receives the URL of a tapped link; while it is null, the ClickableSpans made by
	 * makeLinkClickable do nothing on click.
	 */
	private OnLinkClickListener	onLinkClickListener;

	public interface OnLinkClickListener {
		public void onLinkClick(final String url);
	}

	/**
	 * No attribute set is available here, so the view keeps the default typeface.
	 */
	public TextView(Context context) {
		super(context);
	}
	
	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context, attrs);
	}
	
	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttributes(context, attrs);
	}

	private void parseAttributes(Context context, AttributeSet attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.TEXT_VIEW_ATTRS);
		// The font type flag defaults to 0 when the attribute is absent; the TypedArray is
		// recycled right after because only this integer is needed.
		final int fontTypeFlag = a.getInt(ResourceIds.TEXT_VIEW_FONT_TYPE, 0);
		a.recycle();
		setTypeface(TypefaceCache.getTypeface(context, fontTypeFlag));
	}

	private String repairHtml(String html) {
		html = html.trim();
		// Removes each style block up to the next "</style>", including its contents, so CSS text
		// is not rendered.
		while (html.contains("<style type=\"text/css\">")) {
			final int startIndex = html.indexOf("<style type=\"text/css\">");
			// Searching from startIndex finds the close tag of this block; if none exists the loop
			// stops and the unclosed block stays in the text, which also keeps the loop from
			// running forever.
			final int endIndex = html.indexOf("</style>", startIndex);
			if (endIndex < 0) {
				break;
			}
			// 8 is the length of "</style>", so the cut also drops the closing tag; for example
			// "a<style type=\"text/css\">x</style>b" becomes "ab".
			html = html.substring(0, startIndex)+html.substring(endIndex+8);
		}
		// The reluctant .*? removes each marked region on its own rather than everything from the
		// first BEGIN to the last END; each region becomes a single space.
		html = html.replaceAll("<!-- BUBBLE_LINK_BEGIN -->.*?<!-- BUBBLE_LINK_END -->", " ");
		html = html.replaceAll("<!-- BUBBLE_CONTENT_BEGIN -->.*?<!-- BUBBLE_CONTENT_END -->", " ");
		// Together with the next line, "</a>" becomes "&nbsp;&rsaquo;&nbsp;</a>&nbsp;&nbsp; ". The
		// second pattern matches the result of the first, so swapping them changes the output.
		html = html.replaceAll("</a>", "&nbsp;&rsaquo;&nbsp;</a>");
		html = html.replaceAll("</a>", "</a>&nbsp;&nbsp; ");
		// Example: "<a href=x>Go</a>" becomes "&nbsp;&nbsp; <a
		// href=x>Go&nbsp;&rsaquo;&nbsp;</a>&nbsp;&nbsp; " after these three replacements.
		html = html.replaceAll("<a ", "&nbsp;&nbsp; <a ");
		// Must run before the later "small" pattern, otherwise "x-small" would become "x-14px".
		html = html.replaceAll("x-small", "12px");
		html = html.replaceAll("<small>", "<span style=\"font-size: 12px;\">");
		html = html.replaceAll("</small>", "</span>");
		// The lookahead needs non-angle characters and then ">", so it rewrites "small" inside
		// tags, such as style="font-size: small" into style="font-size: 14px"; text followed by a
		// later "<" is left alone.
		html = html.replaceAll("small(?=[^<>]*>)", "14px");
		// Renaming div and br, keeping any slash so "</div>" becomes "</divv>", stops
		// Html.fromHtml from handling them itself; it passes unknown tags to the HtmlTagHandler
		// instead.
		html = html.replaceAll("<(/?)div", "<$1divv");
		html = html.replaceAll("<br", "<brr");
		
		// Collapses every whitespace run, line breaks included, into one space; because it runs
		// last, the spaces inserted above also end up single.
		html = html.replaceAll("\\s+", " ");
		
		return html;
	}
	
	/**
	 * Shared by all instances and filled on first use by getMoveThreshold; 0 means it has not been
	 * read yet.
	 */
	static float moveTreshold;
	/**
	 * Raw coordinates of the last ACTION_DOWN that landed on a link, used as the origin for the
	 * slop checks on ACTION_MOVE.
	 */
	float touchDownX;
	float touchDownY;

	private float getMoveThreshold() {
		if (moveTreshold == 0) {
			moveTreshold = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
		return moveTreshold;
	}
	
	/**
	 * Start, end and flags are read before removeSpan because a removed span no longer reports its
	 * position. Setting LinkMovementMethod lets the view pass touches to spans; it is set again
	 * for every link with the same shared instance.
	 */
	protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
		final int start = strBuilder.getSpanStart(span);
		final int end = strBuilder.getSpanEnd(span);
		final int flags = strBuilder.getSpanFlags(span);
		setMovementMethod(LinkMovementMethod.getInstance());
		final ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (TextView.this.onLinkClickListener != null) {
                	TextView.this.onLinkClickListener.onLinkClick(span.getURL());
                }
            }
        };
    	strBuilder.setSpan(clickable, start, end, flags);
    	strBuilder.removeSpan(span);
    	// URLs containing "#" get 20 px added to the line top and bottom, a size of 16 converted
    	// by toPixels, a background color and a foreground color. Other links get an
    	// underline-free URL span plus a foreground color.
    	if (span.getURL().contains("#")) {
        	MyLineHightSpan mylineHeightSpan = new MyLineHightSpan(20);
        	final AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DateFormatUtils.toPixels(getContext(), 16.0F));
        	final BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(0XFFF5F5F5);
    		strBuilder.setSpan(mylineHeightSpan, start, end, flags);
    		strBuilder.setSpan(absoluteSizeSpan, start, end, flags);
    		strBuilder.setSpan(backgroundColorSpan, start, end, flags);
    		strBuilder.setSpan(new ForegroundColorSpan(0XFFFF0000), start, end, flags);
    	} else {
    		strBuilder.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, flags);
    		strBuilder.setSpan(new ForegroundColorSpan(0XFF000000), start, end, flags);
    	}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Copies the current text on every event only to query its spans; the copy is never set
		// back.
		final SpannableStringBuilder strBuilder = new SpannableStringBuilder(getText());
		final ClickableSpan[] links = strBuilder.getSpans(0, getText().length(), ClickableSpan.class);
		if (links.length > 0) {
			int action = event.getAction();
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Converts view coordinates to layout coordinates by removing padding and adding
			// scroll; for example x=120 with total left padding 16 and scrollX 0 gives 104, which
			// getOffsetForHorizontal maps to a character on the line under y.
			x -= getTotalPaddingLeft();
			y -= getTotalPaddingTop();
			x += getScrollX();
			y += getScrollY();
			final Layout layout = getLayout();
			final int line = layout.getLineForVertical(y);
			final int off = layout.getOffsetForHorizontal(line, x);
			// A zero-width query at off also returns spans that start or end exactly there; when
			// several overlap, link[0] wins.
			ClickableSpan[] link = strBuilder.getSpans(off, off, ClickableSpan.class);
			if (link.length != 0) {
				ClickableSpan span = link[0];
				if (action == MotionEvent.ACTION_DOWN) {
					touchDownX = event.getX();
					touchDownY = event.getY();
				}
				// Only ACTION_UP triggers the click, but every action over a link returns true, so
				// super never sees these events.
				if (action == MotionEvent.ACTION_UP) {
					span.onClick(this);
				}
				if (action == MotionEvent.ACTION_MOVE) {
					// Movement beyond the touch slop is measured but not acted upon.
					if (Math.abs(Math.abs(event.getX()) - Math.abs(touchDownX)) > getMoveThreshold()) {
					}
					if (Math.abs(Math.abs(event.getY()) - Math.abs(touchDownY)) > getMoveThreshold()) {
					}
				}
				return true;
			}
		}
		// Touches away from links, or on text with no clickable spans, get the standard TextView
		// handling.
		return super.onTouchEvent( event );
	}

	public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
		this.onLinkClickListener = onLinkClickListener;
	}

	public void setTextHtml(String html) {
		// A null argument leaves the current text unchanged.
		if (html == null) {
			return;
		}

		html = repairHtml(html);
		
		final CharSequence htmlStr = Html.fromHtml(html, new UrlImageGetter(this, getContext()), new HtmlTagHandler());
        final SpannableStringBuilder strBuilder = new SpannableStringBuilder(htmlStr);
		// The spans are collected once before the loop, so spans added by makeLinkClickable,
		// including URLSpanNoUnderline, are not visited again.
		final URLSpan[] urls = strBuilder.getSpans(0, htmlStr.length(), URLSpan.class);
		boolean hasUrlSpan = false;
		for (URLSpan span : urls) {
			makeLinkClickable(strBuilder, span);
			hasUrlSpan = true;
		}

		setText(strBuilder);

		// Links are only turned on when at least one URL was converted; this method never turns
		// them off for later text without links.
		if (hasUrlSpan) {
			setLinksClickable(true);
		}
	}

	/**
	 * The underline is cleared after the base URLSpan styling runs, so the order inside
	 * updateDrawState matters.
	 */
	private class URLSpanNoUnderline extends URLSpan {

		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * A link span whose color follows a pressed flag; setPressed only stores the flag, so the new
	 * color appears at the next redraw.
	 */
	public abstract class TouchableSpan extends ClickableSpan {
		private boolean mIsPressed;
		private int mNormalTextColor;
		private int mPressedTextColor;

		public TouchableSpan(int normalTextColor, int pressedTextColor) {
			mNormalTextColor = normalTextColor;
			mPressedTextColor = pressedTextColor;
		}

		public void setPressed(boolean isSelected) {
			mIsPressed = isSelected;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Pushes fm.top up and fm.bottom down by height pixels on each line the span covers; with 20
	 * the extents grow by 40 in total.
	 */
	private static class MyLineHightSpan implements LineHeightSpan {
	    private final int height;

	    MyLineHightSpan(int height) {
	        this.height = height;
	    }

	    @Override
	    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
	        fm.top -= height;
	        fm.bottom += height;
	    }

	}
	
	/**
	 * Tracks one pressed TouchableSpan per gesture: ACTION_DOWN presses and selects it, moving off
	 * it releases it, and any other action ends the gesture.
	 */
	public class LinkTouchMovementMethod extends LinkMovementMethod {
		private TouchableSpan mPressedSpan;

		private TouchableSpan getPressedSpan(android.widget.TextView textView, Spannable spannable, MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			x -= textView.getTotalPaddingLeft();
			y -= textView.getTotalPaddingTop();
			x += textView.getScrollX();
			y += textView.getScrollY();

			final Layout layout = textView.getLayout();
			final int line = layout.getLineForVertical(y);
			final int off = layout.getOffsetForHorizontal(line, x);

			// Only TouchableSpan instances count, and null is returned when none covers the
			// offset.
			final TouchableSpan[] link = spannable.getSpans(off, off, TouchableSpan.class);
			TouchableSpan touchedSpan = null;
			if (link.length > 0) {
				touchedSpan = link[0];
			}
			return touchedSpan;
		}

		@Override
		public boolean onTouchEvent(android.widget.TextView view, Spannable buffer, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mPressedSpan = getPressedSpan(view, buffer, event);
				if (mPressedSpan != null) {
					mPressedSpan.setPressed(true);
					Selection.setSelection(buffer, buffer.getSpanStart(mPressedSpan), buffer.getSpanEnd(mPressedSpan));
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				TouchableSpan touchedSpan = getPressedSpan(view, buffer, event);
				// Moving back onto the span does not press it again, so the press is lost for the
				// rest of the gesture.
				if (mPressedSpan != null && touchedSpan != mPressedSpan) {
					mPressedSpan.setPressed(false);
					mPressedSpan = null;
					Selection.removeSelection(buffer);
				}
			} else {
				// Covers ACTION_UP and ACTION_CANCEL alike; LinkMovementMethod is only called
				// while a span is still pressed, and it performs the click on ACTION_UP.
				if (mPressedSpan != null) {
					mPressedSpan.setPressed(false);
					super.onTouchEvent(view, buffer, event);
				}
				mPressedSpan = null;
				Selection.removeSelection(buffer);
			}
			// Every event is reported as handled, whether or not it hit a span.
			return true;
		}

	}

}
