package share;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import sk.quavania.android.R;
import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.ui.widget.TextView;

/**
 * A cell of the share chooser grid: the channel's icon and name.
 */
public class ShareOptionViewHolder extends RecyclerView.ViewHolder {
    View root;
    ImageView icon;
    TextView title;

    public ShareOptionViewHolder(View itemView) {
        super(itemView);
        root = itemView;
        icon = (ImageView) itemView.findViewById(R.id.icon);
        title = (TextView) itemView.findViewById(R.id.title);
    }

    public View getRoot() {
        return root;
    }
}
