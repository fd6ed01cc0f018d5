/*
 * Shows the event's about block and opens the event description in the HTML content dialog
 * activity when its holder is tapped. populate inflates the layout, looks up views and wires the
 * tap, while refresh only rewires it.
 */
package app.event.detail.sections;

import android.view.View;

import sk.quavania.android.R;
import sk.quavania.android.purchase.activities.QuavaniaHtmlContentDialogActivity;
import sk.quavania.library.ui.widget.TextView;

public class AboutSection extends BaseSection {

    private void initViews() {
        TextView about = (TextView) findViewInContent(R.id.about);

        findViewInContent(R.id.arrow);
    }

    private void setupAboutClick() {
        View aboutHolder = findViewInContent(R.id.about_holder);
        aboutHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description is read from the host when the tap happens, not when the
                // listener is created.
                QuavaniaHtmlContentDialogActivity.startFromView(AboutSection.this, getEvent().getDescription());
            }
        });
    }

    @Override
    protected void populate() {
        setContentLayout(R.layout.event_detail_section_about);

        initViews();
        setupAboutClick();
    }

    @Override
    public void refresh() {
        // Before the content view exists there is nothing to wire, so an early refresh is ignored.
        if (isFragmentReady()) {
            setupAboutClick();
        }
    }
}
