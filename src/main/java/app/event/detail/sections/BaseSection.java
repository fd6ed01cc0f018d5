/*
 * Base fragment for the event detail sections. The hosting activity supplies the event and
 * performances through SectionHost, and each subclass builds its views in populate and rebinds
 * them in refresh. onAttach takes the host from the context and onContentReady then triggers
 * populate, so the data getters work only once a host is attached or set through setHost.
 */
package app.event.detail.sections;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import sk.quavania.android.app.AppBaseFragment;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;

public abstract class BaseSection extends AppBaseFragment {

    protected SectionHost host;

    protected abstract void populate();

    public abstract void refresh();

    public Event getEvent() {
        return host.getEvent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host activity without SectionHost fails at attach time instead of at the first data
        // access.
        if (!(context instanceof SectionHost)) {
            throw new RuntimeException("Activity must implement EventSectionFragmentCallback");
        }

        host = (SectionHost) context;
    }

    @Override
    public void onContentReady(Bundle savedState) {
        super.onContentReady(savedState);

        populate();
    }

    public ArrayList<Performance> getPerformances() {
        return host.getPerformances();
    }

    public void setHost(SectionHost host) {
        this.host = host;
    }

    public interface SectionHost {
        public Event getEvent();

        public ArrayList<Performance> getPerformances();

        public void setPerformances(ArrayList<Performance> performances);

        public Date[] getExhibitDates();

        public long getTimestamp();
    }
}
