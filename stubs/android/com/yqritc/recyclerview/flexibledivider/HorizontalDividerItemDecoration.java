// Stand-in for the flexible-divider library (not served): dividers between the rows of a list.
package com.yqritc.recyclerview.flexibledivider;

import android.content.Context;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {
    HorizontalDividerItemDecoration(Builder builder) {
        super(builder.size, builder.color, true);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
