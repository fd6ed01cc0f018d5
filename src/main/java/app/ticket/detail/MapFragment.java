/*
 * Ticket detail section showing a static map image of the venue, which opens the maps app when
 * tapped. The section is laid out only when an API key is found in the application's manifest
 * meta-data. loadMap waits for the image view's first layout and clamps its size. It then builds a
 * Static Maps URL with a red marker at the venue and hands it to the library's image loader.
 */
package app.ticket.detail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.ViewIds;

import sk.quavania.library.ui.widget.ImageView;

public class MapFragment extends TicketDetailSectionFragment {

    ImageView mapImage;

    /**
     * Returns the value stored under the maps API key meta-data name, or null when the package
     * lookup fails.
     */
    private String getMapsApiKey() {
        try {
            ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            String value = ai.metaData.getString("com.google.android.maps.v2.API_KEY");

            return value;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * E.g. 640 by 320 at 1.5, 2.25 gives size=640x320, zoom 17 and a red marker at 1.5,2.25, where
     * %7C is an encoded vertical bar. Styles then hide administrative, point-of-interest and
     * transit features, and the key comes last.
     */
    private String buildStaticMapUrl(String mapsApiKey, int width, int height, float latitude, float longitude) {
        // style
        final String mapsStyle = "&style=feature:administrative|visibility:off&style=feature:poi|visibility:off&style=feature:transit|visibility:off";
        // set size
        final String mapsSize = width + "x" + height;
        // set zoom
        final String mapsZoom = "17";
        final String urlMarker = latitude + "," + longitude;
        final String mapsMarker = "&markers=color:red%7C" + urlMarker;

        return "https://maps.googleapis.com/maps/api/staticmap?size=" + mapsSize + "&zoom=" + mapsZoom + mapsMarker + mapsStyle + "&key=" + mapsApiKey;
    }

    /**
     * The geo URI centres on the venue and labels the query with the encoded name, e.g. a space
     * becomes %20. The intent is limited to the maps app's package; if that app is not installed,
     * the exception is caught and nothing opens.
     */
    private void openMapsApp(float latitude, float longitude, String name) {
        // show venue location on Google Maps
        String uri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + Uri.encode(name) + ")";
        Intent gmmIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        gmmIntent.setPackage("com.google.android.apps.maps");
        try {
            startActivity(gmmIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadMap(final String mapsApiKey, final ImageView imageView, final float latitude, final float longitude, final String name) {
        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on the first callback so the URL is built only once.
                // removeOnGlobalLayoutListener exists from Jelly Bean on, and older versions use
                // the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // E.g. a 1080 by 540 view (ratio 0.5) requests 640 by 320, and a 200 by 150 view
                // (ratio 0.75) requests 320 by 240.
                float aspectRatio = ((float) imageView.getHeight()) / imageView.getWidth();
                int width = imageView.getWidth();
                int height = imageView.getHeight();

                // keep the requested width between 320 and 640, preserving the aspect ratio
                if (width > 640) {
                    height = (int) (aspectRatio * 640);
                    width = 640;
                } else if (width < 320) {
                    height = (int) (aspectRatio * 320);
                    width = 320;
                }

                String imageUrl = buildStaticMapUrl(mapsApiKey, width, height, latitude, longitude);
                PurchaseLibrary.getInstance().loadImage(imageUrl, imageView);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMapsApp(latitude, longitude, name);
            }
        });
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        final String mapsApiKey = getMapsApiKey();
        // Without a non-empty key no layout is set and mapImage stays null.
        if (mapsApiKey != null && mapsApiKey.length() > 0) {
            setContentLayout(LayoutIds.ticketDetailMap);
            mapImage = (ImageView) findContainerView(ViewIds.mapImage);

            loadMap(mapsApiKey, mapImage, getTicketPackage().getVenue().getLatitude(), getTicketPackage().getVenue().getLongitude(), getTicketPackage().getVenue().getName());
        }
    }
}
