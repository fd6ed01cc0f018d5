/*
 * Lists every locality from Locality.getAll as a tappable row showing its flag and name. Choosing
 * one stores it in the App, clears the event and static data held for the previous locality,
 * launches StartActivity and closes this screen. The logo and background images are set in onStart
 * and released in onStop, so they are only held while the screen is visible.
 */
package sk.quavania.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import sk.quavania.android.R;
import sk.quavania.android.app.App;
import sk.quavania.library.Locality;
import sk.quavania.library.base.BaseAppCompatActivity;
import sk.quavania.library.ui.widget.ImageView;

public class SelectLocalityActivity extends BaseAppCompatActivity {

    ImageView appLogo;
    ImageView appBackground;
    ViewGroup holder;

    /**
     * Inflated with the parent for layout params but not attached; addLocalityOptions adds it to
     * the holder.
     */
    private View createLocalityOption(final Locality locality, ViewGroup parent) {
        View cell = getLayoutInflater().inflate(R.layout.select_locality_activity_option, parent, false);
        AppCompatImageView image = (ImageView)cell.findViewById(R.id.image);
        TextView title = (sk.quavania.library.ui.widget.TextView)cell.findViewById(R.id.title);
        image.setImageResource(locality.getFlagLargeResId());
        title.setText(locality.getNameResId());
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLocality(locality);
            }
        });
        return cell;
    }

    private void addLocalityOptions() {
        Locality []localities = Locality.getAll();
        for (Locality locality : localities) {
            View cell = createLocalityOption(locality, holder);
            holder.addView(cell);
        }
    }

    private App getApp() {
        return (App) getApplicationContext().getApplicationContext();
    }

    /**
     * Pri kliku ci tapnuti na locality sa zavola pri vybrani locality
     */

    private void selectLocality(Locality locality) {
        getApp().setLocality(locality);
        getApp().clearEventsData();
        getApp().clearStaticData();
        StartActivity.start(this, true);
        finish();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SelectLocalityActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_locality_activity_main);
        appLogo = (ImageView) findViewById(R.id.app_logo);
        appBackground = (ImageView)findViewById(R.id.app_background);
        holder = (ViewGroup) findViewById(R.id.holder);
        addLocalityOptions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        appLogo.setImageResource(R.drawable.app_logo_shadow_big);
        appBackground.setImageResource(R.drawable.app_background);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the drawables while stopped frees the large images until onStart sets them
        // again.
        appBackground.setImageDrawable(null);
        appLogo.setImageDrawable(null);
    }

}
