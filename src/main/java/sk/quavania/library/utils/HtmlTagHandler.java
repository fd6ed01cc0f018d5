package sk.quavania.library.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Handles the tags that TextView.repairHtml renames: "divv" is a block that starts and ends on a
 * new line, "brr" a line break.
 */
public class HtmlTagHandler implements Html.TagHandler {
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("brr")) {
            if (opening)
                output.append('\n');
        } else if (tag.equalsIgnoreCase("divv")) {
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n')
                output.append('\n');
        }
    }
}
