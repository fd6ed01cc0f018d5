/*
 * Dialog that shares the app itself, an event or a performance through a ShareOption.
 * readArguments works out the source from the intent extras or saved state. onCreate then either
 * shows a two-column grid of all options or, when a channel was given, shares through it at once
 * behind a loading layout. Both paths end in shareVia, which calls the method matching the source
 * and closes the activity.
 */
package sk.quavania.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import share.ShareOption;
import share.ShareOptionViewHolder;

import java.util.ArrayList;

import sk.quavania.android.R;
import sk.quavania.android.app.AppDialogActivity;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.ui.WrapGridLayoutManager;

public class ShareActivity extends AppDialogActivity {

    Event event;
    Performance performance;
    ShareOption.Channel shareThrough;
    /**
     * Stays app when neither an event nor a performance is passed.
     */
    ShareSource source = ShareSource.app;

    private RecyclerView shareRecyclerView;
    private ArrayList<ShareOption> shareOptions;
    private ShareAdapter shareAdapter;

    private void initRecycler() {
        shareRecyclerView = (RecyclerView) findViewById(R.id.share_recycler_view);
        // Two-column grid of share options.
        WrapGridLayoutManager layoutManager = new WrapGridLayoutManager(this, 2);
        shareRecyclerView.setLayoutManager(layoutManager);
        shareRecyclerView.setHasFixedSize(true);
        shareOptions = ShareOption.getAll(this);
        shareAdapter = new ShareAdapter();
        shareRecyclerView.setAdapter(shareAdapter);
        shareAdapter.notifyDataSetChanged();
    }

    /**
     * shareThrough is read only from the intent, never from saved state. A performance extra is
     * checked after an event extra, so if both are present the performance wins.
     */
    private void readArguments(Bundle savedInstanceState) {
        Bundle extras;
        if (savedInstanceState == null) {
            if (getIntent() == null || getIntent().getExtras() == null)
                return;
            extras = getIntent().getExtras();
            if (extras.containsKey("shareThrough"))
                shareThrough = ShareOption.Channel.valueOf(extras.getString("shareThrough"));
        }
        else
            extras = savedInstanceState;
        if (extras.containsKey("event")) {
            source = ShareSource.event;
            event = (Event) extras.getParcelable("event");
        }
        if (extras.containsKey("performance")) {
            source = ShareSource.my_performance;
            performance = (Performance) extras.getParcelable("performance");
        }
    }

    /**
     * Each source calls its own ShareOption method; the activity finishes right after the share
     * call in every case.
     */
    private void shareVia(ShareOption by) {
        switch (source) {
            case app:
                by.shareApp(this);
                break;
            case event:
                by.shareEvent(this, event);
                break;
            case my_performance:
                by.sharePerformance(this, performance);
                break;
        }
        finish();
    }

    /**
     * Always passes both the event and a channel, so an activity started this way skips the grid
     * and shares at once.
     */
    public static void start(Activity activity, Event event, ShareOption.Channel shareThrough) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("event", event);
        intent.putExtra("shareThrough", shareThrough.name());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);
        setTitle(R.string.share_chooser_title);
        // Without a channel the user picks one from the grid; with one, sharing begins during
        // onCreate.
        if (shareThrough == null) {
            setContentView(R.layout.share_activity_main);
            initRecycler();
        }
        else {
            setContentView(R.layout.loading);
            shareVia(ShareOption.forChannel(shareThrough));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the object for the current source, under the key readArguments reads, so the
        // source is rebuilt on recreation.
        switch (source) {
            case app:
                break;
            case event:
                outState.putParcelable("event", event);
                break;
            case my_performance:
                outState.putParcelable("performance", performance);
                break;
        }
    }

    /**
     * Each cell is filled by its ShareOption and shares through it when tapped.
     */
    private class ShareAdapter extends RecyclerView.Adapter<ShareOptionViewHolder> {
        @Override
        public ShareOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cell = getLayoutInflater().inflate(R.layout.share_item, parent, false);
            return new ShareOptionViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(ShareOptionViewHolder holder, int position) {
            final ShareOption shareOption = shareOptions.get(position);
            shareOption.bind(holder);
            holder.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareVia(shareOption);
                }
            });
        }

        @Override
        public int getItemCount() {
            return shareOptions == null ? 0 : shareOptions.size();
        }
    }

    /**
     * Chooses which ShareOption method shareVia calls.
     */
    private enum ShareSource {
        app,
        event,
        my_performance,
    }
}
