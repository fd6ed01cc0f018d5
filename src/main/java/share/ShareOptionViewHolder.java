/*
 * Holds the icon and name views of one share chooser cell. They are looked up once by id when the
 * holder is created, so ShareOption.bind can set them directly.
 */
package share;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import sk.quavania.android.R;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;

/**
 * One cell of the share chooser: the channel's icon and name.
 */
public class ShareOptionViewHolder extends RecyclerView.ViewHolder {

    final ImageView icon;
    final TextView name;

    public ShareOptionViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null when the inflated cell has no view with this id, and bind
        // would then fail.
        icon = (ImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
    }

    public View getRoot() {
        return itemView;
    }
}
