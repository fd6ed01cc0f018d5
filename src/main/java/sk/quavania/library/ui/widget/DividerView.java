/*
 * Draws a single dashed line through the centre of the view, horizontally or vertically. Dash
 * length, gap, stroke thickness, colour and orientation are read from attributes in the
 * constructor and built into one Paint that every onDraw reuses.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import sk.quavania.library.ResourceIds;

public class DividerView extends View {

    public static int ORIENTATION_HORIZONTAL = 0;
    public static int ORIENTATION_VERTICAL = 1;

    private Paint mPaint;
    private int orientation;

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults in pixels: 5 px gap (width), 5 px dash (width2), 3 px stroke, in black.
        int width = 5;
        int width2 = 5;
        int dashHeight = 3;
        int color = Color.BLACK;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                ResourceIds.ATTR_SET_H, 0, 0);
        try {
            width = a.getDimensionPixelSize(ResourceIds.FLAG_LOWER_J, width);
            width2 = a.getDimensionPixelSize(ResourceIds.FLAG_LOWER_K, width2);
            dashHeight = a.getDimensionPixelSize(ResourceIds.FLAG_LOWER_L, dashHeight);
            color = a.getColor(ResourceIds.FLAG_LOWER_I, color);
            orientation = a.getInt(ResourceIds.FLAG_LOWER_M, ORIENTATION_HORIZONTAL);
        } finally {
            a.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dashHeight);
        // The interval array is dash then gap, so width2 sets the drawn length and width the space
        // between dashes; with the defaults this is 5 px on and 5 px off.
        mPaint.setPathEffect(new DashPathEffect(new float[]{width2, width}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (orientation == ORIENTATION_HORIZONTAL) {
            float y = getHeight() * 0.5f;
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        } else {
            float x = getWidth() * 0.5f;
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }

    }
}
