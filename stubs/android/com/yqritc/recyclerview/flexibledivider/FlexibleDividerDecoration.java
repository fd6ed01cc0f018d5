// Stand-in for the flexible-divider library (com.yqritc recyclerview-flexibledivider), which no
// registry serves: just the builder calls that sk.quavania.library.ui.widget.RecyclerView makes.
package com.yqritc.recyclerview.flexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Leaves a gap of the given size after each item but the last and fills it with the colour. */
abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {
    final int size;
    final Paint paint = new Paint();
    private final boolean horizontal;

    FlexibleDividerDecoration(int size, int color, boolean horizontal) {
        this.size = size;
        this.horizontal = horizontal;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1)
            return;
        if (horizontal)
            outRect.bottom = size;
        else
            outRect.right = size;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint.getAlpha() == 0)
            return;
        // This stub skips only the last child on screen, even when it is not the adapter's last
        // item; the library decides by adapter position.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (horizontal)
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            else
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
        }
    }

    static class Builder<T extends Builder<T>> {
        int size;
        int color;

        /**
         * The context is ignored here; the library's builder keeps it to read resources.
         */
        Builder(Context context) {
        }

        @SuppressWarnings("unchecked")
        public T size(int size) {
            this.size = size;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T color(int color) {
            this.color = color;
            return (T) this;
        }
    }
}
