/*
 * Static section that only inflates its layout; it has no data to bind, so refresh does nothing.
 */
package app.event.detail.sections;

import sk.quavania.android.R;

public class InformationHeaderSection extends BaseSection {
    @Override
    protected void populate() {
        setContentLayout(R.layout.event_detail_section_information_header);
    }

    @Override
    public void refresh() {

    }
}
