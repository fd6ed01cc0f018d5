/*
 * Image view that reads a bounding mode and a bounding width and height from XML, and keeps them
 * for callers through getters and setters. Nothing in this class uses them to size the view.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import sk.quavania.library.ResourceIds;

@SuppressWarnings("unused")
public class ImageView extends AppCompatImageView {

    /**
     * Constant order matters, because parseAttributes maps the XML integer to a constant by its
     * ordinal: 0 is none, 1 is width, and so on up to 4 for fitShortSide.
     */
    public enum BoundingBy {
        none,
        width,
        height,
        fit,
        fitShortSide;
    }

    /**
     * Stays null when the view is built with the one-argument constructor, because that
     * constructor skips attribute parsing.
     */
    private BoundingBy boundingBy;

    private int boundingWidth;

    private int boundingHeight;

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.imageView);
        try {
            // A missing dimension defaults to 0 pixels.
            boundingWidth = a.getDimensionPixelSize(ResourceIds.imageViewBoundingWidth, 0);
            boundingHeight = a.getDimensionPixelSize(ResourceIds.imageViewBoundingHeight, 0);

            int boundingBy = a.getInt(ResourceIds.imageViewBoundingBy, 0);
            // An integer outside 0 to 4 throws ArrayIndexOutOfBoundsException here. A missing
            // attribute gives 0, which maps to none.
            this.boundingBy = BoundingBy.values()[boundingBy];
        } finally {
            // recycle runs in finally, so the TypedArray is released even when the lookup above
            // throws.
            a.recycle();
        }
    }

    public BoundingBy getBoundingBy() {
        return boundingBy;
    }

    public int getBoundingHeight() {
        return boundingHeight;
    }

    public int getBoundingWidth() {
        return boundingWidth;
    }

    public void setBoundingBy(BoundingBy boundingBy) {
        this.boundingBy = boundingBy;
    }

    public void setBoundingHeight(int boundingHeight) {
        this.boundingHeight = boundingHeight;
    }

    public void setBoundingWidth(int boundingWidth) {
        this.boundingWidth = boundingWidth;
    }
}
