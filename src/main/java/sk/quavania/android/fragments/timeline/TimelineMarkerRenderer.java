/*
 * Draws the map markers for performances grouped by a cluster manager. A cluster gets a hexagon in
 * the default category color with its item count drawn on it. A single performance first gets a
 * plain hexagon in its event's top-category color, and the event image is fetched by an async
 * image loader. When the load succeeds or fails, the image (or a default drawable) is clipped to a
 * smaller hexagon and centered on a new colored hexagon, leaving a colored border. The clustering
 * flag changes how clusters with more than one item are rendered.
 */
package sk.quavania.android.fragments.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;

import sk.quavania.android.R;
import sk.quavania.android.app.App;
import sk.quavania.android.app.AppCategory;
import sk.quavania.android.purchase.entities.Event.Event;
import sk.quavania.android.purchase.entities.Event.EventCategory;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.font.TypefaceCache;
import sk.quavania.library.utils.DateFormatUtils;
import app.purchase.core.PurchaseLibrary;
import app.base.BaseApplication;

public class TimelineMarkerRenderer extends DefaultClusterRenderer<Performance> {

    /**
     * Read by shouldRenderAsCluster and changed only through setClusteringEnabled; it starts as
     * true.
     */
    private boolean clusteringEnabled = true;
    private Context context;
    /**
     * Screen density factor that turns dp sizes such as 48 and 52 into pixels, e.g. 48 * 2.0 = 96
     * px.
     */
    float density;

    public TimelineMarkerRenderer(Context context, GoogleMap map,
                          ClusterManager<Performance> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns null when no events data is loaded, the event is null, or its category has no top
     * category. On success the lookup runs twice, once to test and once to return.
     */
    private EventCategory findTopCategory(Event event) {
        App app = (App) context.getApplicationContext();

        if (app.hasEventsData() && event != null && app.getEventsData().getTopCategoryForCategory(event.getCategory()) != null) {
            return app.getEventsData().getTopCategoryForCategory(event.getCategory());
        } else {
            return null;
        }
    }

    /**
     * Compares every later venue only with the first one, never with each other, using plain
     * Euclidean distance over raw longitude and latitude degrees. For example, venues at (17.1,
     * 48.1) and (17.6, 48.5) give sqrt(0.25 + 0.16) ≈ 0.64, which is under 1, so the result is
     * true.
     */
    private boolean hasNearbyVenue(Collection<Performance> performances) {

        if (performances.size() < 2)
            return false;

        ArrayList<Performance> list = new ArrayList<Performance>(performances);

        // The origin is stored negated, so adding it below is the same as subtracting the first
        // venue's coordinates.
        Double lngOrigin = 0.0 - list.get(0).getVenue().getLongitude();
        Double latOrigin = 0.0 - list.get(0).getVenue().getLatitude();

        for (Performance p : list.subList(1, list.size())) {
            Double distance = Math.sqrt(Math.pow(p.getVenue().getLongitude() + lngOrigin, 2) + Math.pow(p.getVenue().getLatitude() + latOrigin, 2));
            if (distance < 1)
                return true;
        }

        return false;
    }

    /**
     * The same offset is used for x and y, so the foreground is centered in both directions only
     * when both bitmaps are square, as the hexagon bitmaps here are. At density 2, a 104 px
     * background with a 96 px image gives an offset of 4.
     */
    private Bitmap overlayBitmap(Bitmap background, Bitmap foreground) {

        int offset = (background.getWidth() - foreground.getWidth()) / 2;
        Bitmap bmOverlay = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(background, new Matrix(), null);
        canvas.drawBitmap(foreground, offset, offset, null);

        return bmOverlay;
    }

    /**
     * Lowercases the whole URL, query included, then adds a size query. The '?' test on the
     * original string decides whether to join with '&' or start a new query with '?'.
     */
    private String buildImageUrl(String imageUrl) {
        StringBuilder stringBuilder = new StringBuilder(imageUrl.toLowerCase());

        if (imageUrl.contains("?")) {
            stringBuilder.append("&");
        } else {
            stringBuilder.append("?");
        }

        // The size asked for is 40 dp in pixels and is used for both width and height.
        int imageSize = DateFormatUtils.dpToPixels(BaseApplication.getAppContext(), 40);

        return stringBuilder.append("width=")
                .append(imageSize)
                .append("&height=")
                .append(imageSize)
                .append("&closestSize=high")
                .toString();
    }

    /**
     * Draws a filled hexagon with flat top and bottom edges in a width-by-width ARGB bitmap. The
     * left and right vertices touch the edges, and the other vertices sit at r ± r/2 horizontally
     * and r ± hL vertically. For width 96: r = 48 and hL ≈ 41.57, so the flat edges lie at y ≈
     * 6.43 and y ≈ 89.57.
     */
    private Bitmap createHexagonMarker(int width, int color) {

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Path path = new Path();
        int r = width / 2;
        float hL = (float) (Math.sqrt(3) * r / 2.0);

        path.moveTo(r - (r / 2.0f), r + hL);
        path.lineTo(r - r, r);
        path.lineTo(r - (r / 2.0f), r - hL);
        path.lineTo(r + (r / 2.0f), r - hL);
        path.lineTo(r + r, r);
        path.lineTo(r + (r / 2.0f), r + hL);
        // Going back to the first vertex closes the outline before it is filled.
        path.lineTo(r - (r / 2.0f), r + hL);

        canvas.drawPath(path, paint);

        return bitmap;
    }

    /**
     * Clusters always use the default category color and a 48 dp hexagon, whatever categories
     * their items have.
     */
    @Override
    protected void onBeforeClusterRendered(Cluster<Performance> cluster, MarkerOptions markerOptions) {

        int color = context.getResources().getColor(AppCategory.notDef.getPrimaryColor());
        String count = String.valueOf(cluster.getSize());
        Bitmap bitmap = createHexagonMarker((int)(48 * this.density), color);

        // write number to icon
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14 * this.density);
        paint.setTypeface(TypefaceCache.getTypeface(context, 9));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(context.getResources().getColor(R.color.text_white));

        Rect textBounds = new Rect();
        paint.getTextBounds(count, 0, count.length(), textBounds);

        // Shrinks the text only horizontally, and only when the count is wider than the icon. Text
        // 120 px wide on a 96 px icon gets a scale of 0.8.
        if (bitmap.getWidth() < textBounds.width())
            paint.setTextScaleX(bitmap.getWidth() / (float) textBounds.width());

        // With the text centered horizontally, putting the baseline half the text height below the
        // middle centers the digits vertically.
        canvas.drawText(count, bitmap.getWidth()/2, bitmap.getHeight()/2 + (textBounds.height()/2), paint);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    /**
     * When clustering is enabled, one-item clusters show as a plain marker and all larger ones as
     * a cluster. When it is disabled, a group shows as a cluster only if some venue lies within 1
     * degree of the first venue.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster<Performance> cluster) {

        if (clusteringEnabled && cluster.getSize() == 1)
            return false;

        if (clusteringEnabled == false)
            return hasNearbyVenue(cluster.getItems());

        if (clusteringEnabled == true)
            return true;

        return false;
    }

    /**
     * Center-crops and scales the source to a 48 dp square, then draws it through the same hexagon
     * path used for the markers. Pixels outside the path stay transparent.
     */
    public Bitmap clipToHexagon(Bitmap source){

        source = ThumbnailUtils.extractThumbnail(source, (int)(48 * this.density), (int)(48 * this.density));
        int size = Math.min(source.getWidth(), source.getHeight());

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Path path = new Path();
        int r = size / 2;

        float hL = (float) (Math.sqrt(3) * r / 2.0);

        path.moveTo(r - (r / 2.0f), r + hL);
        path.lineTo(r - r, r);
        path.lineTo(r - (r / 2.0f), r - hL);
        path.lineTo(r + (r / 2.0f), r - hL);
        path.lineTo(r + r, r);
        path.lineTo(r + (r / 2.0f), r + hL);
        path.lineTo(r - (r / 2.0f), r + hL);

        canvas.clipPath(path);

        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
                new Rect(0, 0, size, size), null);

        return bitmap;
    }

    /**
     * Only the colored 52 dp hexagon is set here; the image is added once the marker exists, in
     * onClusterItemRendered.
     */
    @Override
    protected void onBeforeClusterItemRendered(Performance performance, MarkerOptions markerOptions) {

        int color = context.getResources().getColor(AppCategory.findCategory(findTopCategory(performance.getEvent())).getPrimaryColor());
        Bitmap bitmap = createHexagonMarker((int) (52 * this.density), color);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    protected void onClusterItemRendered(final Performance performance, final Marker marker) {
        super.onClusterItemRendered(performance, marker);

        // Stays null when the performance has no event, and that null is still passed to the
        // loader.
        String imageUrl = null;

        if (performance.getEvent() != null)
            imageUrl = buildImageUrl(performance.getEvent().getImageUrl());

        // The target is a map marker, not a view, so a view-less target sized 48 dp is given to
        // the loader.
        final NonViewAware imageAware = new NonViewAware(
                new ImageSize((int)(48 * density), (int)(48 * density)),
                ViewScaleType.FIT_INSIDE);

        PurchaseLibrary.getInstance().getImageLoader().getLoader().displayImage(imageUrl, imageAware, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

                // If anything here throws IllegalArgumentException, the marker keeps the plain
                // hexagon set before rendering; other exceptions are not caught.
                try {
                    int color = context.getResources().getColor(AppCategory.findCategory(findTopCategory(performance.getEvent())).getPrimaryColor());
                    Bitmap bitmap = createHexagonMarker((int) (52 * density), color);
                    // use default image as fallback
                    bitmap = overlayBitmap(bitmap, clipToHexagon(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image)));
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } catch (IllegalArgumentException ex) {
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The loaded bitmap is cropped to 48 dp and laid on a fresh 52 dp hexagon. Any
                // exception is swallowed, so the marker keeps its earlier icon.
                try {
                    int color = context.getResources().getColor(AppCategory.findCategory(findTopCategory(performance.getEvent())).getPrimaryColor());
                    Bitmap hexagon = createHexagonMarker((int)(52 * density), color);
                    bitmap = overlayBitmap(hexagon, clipToHexagon(bitmap));
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } catch (Exception ex) {
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * Affects only later calls to shouldRenderAsCluster; markers already drawn are left as they
     * are.
     */
    public void setClusteringEnabled(boolean val) {
        clusteringEnabled = val;
    }
}
