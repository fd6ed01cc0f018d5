/*
 * Shows a string resource in a TextView with one placeholder replaced by link text, and makes that
 * part tappable. The four public overloads all funnel into setClickable. Those taking a link
 * string also take a colour, which is painted over the link. Those taking a link resource resolve
 * it with getString and add no colour span.
 */
package sk.quavania.library.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Puts link text in place of a placeholder of a string resource and makes that part clickable.
 */
public class SpanUtils {

    public static void setClickableText(Context context, TextView view, int textRes, String linkText,
                                        String placeholder, ClickableSpan span, int linkColor) {
        setClickable(context, view, textRes, linkText, placeholder, span, linkColor);
    }

    public static void setClickableSpan(Context context, TextView view, int textRes, String linkText,
                                        String placeholder, ClickableSpan span, int linkColor) {
        setClickable(context, view, textRes, linkText, placeholder, span, linkColor);
    }

    public static void setClickableSpan(Context context, TextView view, int textRes, int linkTextRes,
                                        String placeholder, ClickableSpan span) {
        // A null colour means no ForegroundColorSpan is added, so the link's look is left to the
        // ClickableSpan and the view.
        setClickable(context, view, textRes, context.getString(linkTextRes), placeholder, span, null);
    }

    public static void setClickablePart(Context context, TextView view, int textRes, int linkTextRes,
                                        String placeholder, ClickableSpan span) {
        setClickable(context, view, textRes, context.getString(linkTextRes), placeholder, span, null);
    }

    private static void setClickable(Context context, TextView view, int textRes, String linkText,
                                     String placeholder, ClickableSpan span, Integer linkColor) {
        String text = context.getString(textRes);
        // The start is searched in the text before replacement. The replace leaves text before the
        // first placeholder unchanged, so the index stays valid. For "Read %s now" with "%s" and
        // "terms", the span covers 5 to 10.
        int start = text.indexOf(placeholder);
        // Without a placeholder in the text, or without link text, the resource text is shown as
        // is and no movement method is set.
        if (start < 0 || linkText == null) {
            view.setText(text);
            return;
        }
        // replace swaps every occurrence of the placeholder, but only the first one gets the
        // spans.
        SpannableString spannable = new SpannableString(text.replace(placeholder, linkText));
        int end = start + linkText.length();
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (linkColor != null)
            spannable.setSpan(new ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
        // Taps reach the ClickableSpan only with LinkMovementMethod set.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
