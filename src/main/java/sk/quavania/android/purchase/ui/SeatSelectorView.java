/*
 * A VenueLayout holds one kind of content, and the view keeps a centre point in layout units plus
 * a zoom. onDraw maps layout units to the screen by moving to the view's middle, scaling by zoom
 * times screen density and shifting by minus the centre. Touches go the other way: toLayout turns
 * a touch point into layout units, and onTap tests it against seats, SVG sector labels and sector
 * polygons, in that order. Scroll moves the centre and pinch changes the zoom. setVenueLayout must
 * be called before drawing or touch handling does anything, and without a listener taps do
 * nothing.
 */
package sk.quavania.android.purchase.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SvgElements;

import java.util.ArrayList;
import java.util.List;

import sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout.VenueLayoutSpecialPoint;

/**
 * A zoomable venue map: an SVG plan, a venue picture with sector outlines, or plain seats with row
 * labels. Taps on seats, sector labels and sector outlines go to the SeatSelectionListener. The zoom
 * is the size of one layout unit in dp; it goes no lower than the zoom that fits the whole layout.
 */
public class SeatSelectorView extends View {

    /**
     * Coordinates are in layout units; a seat whose isExists is false is neither drawn nor hit by
     * a tap.
     */
    public interface SeatInfo {
        int getId();
        int getX();
        int getY();
        String getRow();
        String getLabel();
        int getColor();
        boolean isAvailable();
        boolean isSelected();
        boolean isExists();
    }

    /**
     * The points form a closed polygon in layout units, used for the fill, for the tap test and
     * for the bounds when there is no picture.
     */
    public interface SectorData {
        ArrayList<Point> getPoints();
        int getId();
    }

    /**
     * onSeatSelected fires on every seat tap and onSeatTapped only when the view is not view-only;
     * a false result from onSectorNameSelected makes onTap call onSectorSelected, while the result
     * of onSectorIdSelected is not read.
     */
    public interface SeatSelectionListener {
        void onSeatSelected(SeatInfo seat);
        void onSeatTapped(SeatInfo seat);
        void onSectorSelected(String sectorName);
        boolean onSectorNameSelected(String sectorName);
        boolean onSectorIdSelected(int sectorId);
        void onImageSetSelected(String setName);
        void onSelectionCleared();
    }

    /**
     * Each constructor sets up one mode: an SVG plan with optional seats, a bitmap with sector
     * polygons, or seats with named special points; the outer view reads these fields directly.
     */
    public static class VenueLayout {
        private SVG svgDocument;
        private Object svgSectors;
        private Bitmap image;
        private List<? extends SectorData> sectors;
        private List<? extends SeatInfo> seats;
        private List<VenueLayoutSpecialPoint> specialPoints;
        private boolean showStage;
        private boolean imageSetsLoaded;

        public VenueLayout(SVG svgDocument, List<? extends SeatInfo> seats) {
            this.svgDocument = svgDocument;
            this.seats = seats;
            if (svgDocument != null) {
                // Only this constructor sets the sector group, so label hits are tested only for
                // SVG plans.
                svgSectors = SvgElements.byId(svgDocument, "_svg_sektory");
            }
        }

        public VenueLayout(Bitmap image, List<? extends SectorData> sectors) {
            this.image = image;
            this.sectors = sectors;
        }

        public VenueLayout(List<? extends SeatInfo> seats, List<VenueLayoutSpecialPoint> specialPoints) {
            this.seats = seats;
            this.specialPoints = specialPoints;
        }

        public void setShowStage(boolean showStage) {
            this.showStage = showStage;
        }

        public void setImageSetsLoaded(boolean imageSetsLoaded) {
            this.imageSetsLoaded = imageSetsLoaded;
        }

        public SVG getSvgDocument() {
            return svgDocument;
        }

        /**
         * The sector layer: the SVG's "_svg_sektory" group, or the outlines drawn over the venue
         * picture; null for plain seats.
         */
        public Object getSectorLayer() {
            return svgDocument != null ? svgSectors : sectors;
        }

        public List<? extends SeatInfo> getSeatList() {
            return seats;
        }

        /**
         * An SVG uses its viewBox when present, else its document width and height; a picture uses
         * its pixel size; polygons and seats are unioned into a rect that starts at (0,0,0,0), so
         * the origin is always inside it.
         */
        RectF bounds() {
            RectF r = new RectF();
            if (svgDocument != null) {
                RectF box = svgDocument.getDocumentViewBox();
                r.set(0, 0, svgDocument.getDocumentWidth(), svgDocument.getDocumentHeight());
                if (box != null) {
                    r.set(box);
                }
            } else if (image != null) {
                r.set(0, 0, image.getWidth(), image.getHeight());
            } else if (sectors != null) {
                for (SectorData sector : sectors) {
                    for (Point p : sector.getPoints()) {
                        r.union(p.x, p.y);
                    }
                }
            }
            if (svgDocument == null && image == null && seats != null) {
                for (SeatInfo seat : seats) {
                    r.union(seat.getX(), seat.getY());
                }
                if (specialPoints != null) {
                    for (VenueLayoutSpecialPoint p : specialPoints) {
                        r.union(p.getX(), p.getY());
                    }
                }
                // Example: seats at (10,20) and (200,120) give 0..200 by 0..120, padded by 16 to
                // -16..216 by -16..136; a stage moves the top to -64, leaving room for the band
                // onDraw paints there.
                r.inset(-SEAT_RADIUS * 2, -SEAT_RADIUS * 2);
                if (showStage) {
                    r.top -= SEAT_RADIUS * 6;
                }
            }
            // With no content the rect stays empty, and 100 by 100 units keeps the zoom maths from
            // dividing by zero.
            if (r.width() <= 0 || r.height() <= 0) {
                r.set(0, 0, 100, 100);
            }
            return r;
        }
    }

    /**
     * Size of a seat dot in layout units, and the unit for padding, the stage band, label text and
     * tap reach.
     */
    private static final float SEAT_RADIUS = 8;
    /**
     * Highest zoom in dp per layout unit, unless the fit zoom is larger.
     */
    private static final float MAX_ZOOM = 8f;

    private VenueLayout venueLayout;
    private SeatSelectionListener listener;
    private boolean viewOnly;
    /**
     * Below zero until the layout is first shown: the layout then fits the view.
     */
    private float zoom = -1;
    /**
     * Layout point shown at the middle of the view; null until a layout is set.
     */
    private PointF center;
    /**
     * Every drawing step shares this Paint, so each one sets its own style and colour first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    public SeatSelectorView(Context context) {
        this(context, null);
    }

    public SeatSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(toLayout(e.getX(), e.getY()), false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onTap(toLayout(e.getX(), e.getY()), true);
            }

            // dx and dy are the previous position minus the current one, so the content follows
            // the finger: at scale 3 a 30 px drag to the left moves the centre 10 units right.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (center != null) {
                    center.offset(dx / scale(), dy / scale());
                    invalidate();
                }
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: fit zoom 0.5 and current zoom 6 with factor 1.5 give 9, which setZoom
                // stores as 8.
                setZoom(getCurrentZoom() * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setSeatSelectorListener(SeatSelectionListener listener) {
        this.listener = listener;
    }

    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    /**
     * Shows the layout whole.
     */
    public void setVenueLayout(VenueLayout venueLayout) {
        this.venueLayout = venueLayout;
        // Any earlier position and zoom are dropped; zoom -1 means fit.
        RectF bounds = venueLayout.bounds();
        center = new PointF(bounds.centerX(), bounds.centerY());
        zoom = -1;
        invalidate();
    }

    public VenueLayout getVenueLayout() {
        return venueLayout;
    }

    public void refreshLayout() {
        invalidate();
    }

    public float getCurrentZoom() {
        // Until a pinch or zoomTo stores a value, the zoom follows fitZoom, so a resized view
        // still fits the whole layout.
        return zoom < 0 ? fitZoom() : zoom;
    }

    /**
     * Centres the view on a point of the layout at the given zoom.
     */
    public void zoomTo(PointF point, float zoom) {
        // Copying means later changes to the caller's object do not move the view.
        center = new PointF(point.x, point.y);
        setZoom(zoom);
    }

    /**
     * Gives the seat in layout units, the form zoomTo takes.
     */
    public PointF getSeatPoint(SeatInfo seat) {
        return new PointF(seat.getX(), seat.getY());
    }

    private void setZoom(float zoom) {
        // The bounds are fit zoom and max(8, fit zoom). With fit 0.9, 0.5 becomes 0.9 and 12
        // becomes 8; a layout that only fits above 8 stays at its fit zoom.
        this.zoom = Math.max(fitZoom(), Math.min(Math.max(MAX_ZOOM, fitZoom()), zoom));
        invalidate();
    }

    /**
     * Example: a 1080x1920 px view at density 3 and bounds 400x300 gives min(2.7, 6.4) / 3 = 0.9
     * dp per unit.
     */
    private float fitZoom() {
        RectF bounds = venueLayout.bounds();
        float density = getResources().getDisplayMetrics().density;
        // Before the view is measured both sizes are 0; this fallback makes each ratio equal
        // density, so the result is 1.
        float width = getWidth() > 0 ? getWidth() : bounds.width() * density;
        float height = getHeight() > 0 ? getHeight() : bounds.height() * density;
        return Math.min(width / bounds.width(), height / bounds.height()) / density;
    }

    /**
     * Screen pixels per layout unit.
     */
    private float scale() {
        return getCurrentZoom() * getResources().getDisplayMetrics().density;
    }

    /**
     * This reverses the onDraw transform. Example: a view 1000 px wide, scale 2 and centre x 150
     * turn a touch at x 700 into 150 + 200 / 2 = 250.
     */
    private PointF toLayout(float x, float y) {
        float scale = scale();
        return new PointF(center.x + (x - getWidth() / 2f) / scale, center.y + (y - getHeight() / 2f) / scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (venueLayout == null) {
            return false;
        }
        // Every event goes to both detectors; returning true keeps the rest of the gesture coming,
        // while false without a layout lets events pass on.
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    /**
     * A seat comes first, then a sector label of the SVG plan (a long press there opens the
     * sector's image set when the sets have arrived), then a sector outline on the venue picture;
     * a tap on nothing clears the selection.
     */
    private void onTap(PointF p, boolean longPress) {
        if (listener == null) {
            return;
        }
        // Example: zoom 1 gives a reach of 16 units and zoom 4 gives 8; reach never drops below
        // one seat radius.
        float reach = Math.max(SEAT_RADIUS, SEAT_RADIUS * 2 / getCurrentZoom());
        if (venueLayout.seats != null && !longPress) {
            SeatInfo nearest = null;
            float best = reach;
            for (SeatInfo seat : venueLayout.seats) {
                float d = (float) Math.hypot(seat.getX() - p.x, seat.getY() - p.y);
                // The nearest existing seat within reach wins; because of <=, a later seat at the
                // same distance replaces an earlier one.
                if (seat.isExists() && d <= best) {
                    best = d;
                    nearest = seat;
                }
            }
            if (nearest != null) {
                listener.onSeatSelected(nearest);
                if (!viewOnly) {
                    listener.onSeatTapped(nearest);
                }
                invalidate();
                return;
            }
        }
        if (venueLayout.svgSectors != null) {
            // The first label whose box holds the point wins; with reach 16 the box spans
            // -16..+128 across and -32..+8 down from the label's point.
            for (Object child : SvgElements.children(venueLayout.svgSectors)) {
                String name = SvgElements.text(child);
                PointF at = SvgElements.position(child);
                // A label's point is the start of its baseline; the text runs to the right of it.
                if (name == null || at == null || p.x < at.x - reach || p.x > at.x + reach * 8
                        || p.y < at.y - reach * 2 || p.y > at.y + reach / 2) {
                    continue;
                }
                // A long press on a label does nothing until setImageSetsLoaded(true), but it
                // still ends the search.
                if (longPress) {
                    if (venueLayout.imageSetsLoaded) {
                        listener.onImageSetSelected(name);
                    }
                } else if (!listener.onSectorNameSelected(name)) {
                    listener.onSectorSelected(name);
                }
                return;
            }
        }
        if (venueLayout.sectors != null) {
            // The first polygon that holds the point wins.
            for (SectorData sector : venueLayout.sectors) {
                if (sector.getPoints() != null && contains(sector.getPoints(), p)) {
                    listener.onSectorIdSelected(sector.getId());
                    return;
                }
            }
        }
        // Reached when nothing is hit, including a long press that misses every label and polygon.
        listener.onSelectionCleared();
    }

    /**
     * Casts a ray to the right of p and flips at each edge crossing. For square
     * (0,0),(10,0),(10,10),(0,10) and p (5,5), only edge x=10 lies right of p, so the result is
     * inside. The span test skips horizontal edges, so b.y - a.y is never zero; an empty list
     * gives false.
     */
    private static boolean contains(List<Point> points, PointF p) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            Point a = points.get(i), b = points.get(j);
            if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (float) (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        if (venueLayout == null) {
            return;
        }
        float scale = scale();
        // The translate, scale and translate steps put the centre at the view's middle, with one
        // layout unit equal to scale pixels.
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(scale, scale);
        canvas.translate(-center.x, -center.y);
        RectF bounds = venueLayout.bounds();
        if (venueLayout.svgDocument != null) {
            // bounds is used as the viewport, so layout units match the SVG's own units.
            venueLayout.svgDocument.renderToCanvas(canvas, bounds);
        }
        if (venueLayout.image != null) {
            // Drawn at the origin, so one pixel equals one layout unit, as in bounds.
            canvas.drawBitmap(venueLayout.image, 0, 0, null);
        }
        if (venueLayout.sectors != null && venueLayout.svgDocument == null) {
            paint.setStyle(Paint.Style.FILL);
            // A translucent fill lets the picture show through the sectors.
            paint.setColor(0x553F51B5);
            for (SectorData sector : venueLayout.sectors) {
                List<Point> points = sector.getPoints();
                if (points == null || points.isEmpty()) {
                    continue;
                }
                Path path = new Path();
                path.moveTo(points.get(0).x, points.get(0).y);
                for (Point point : points) {
                    path.lineTo(point.x, point.y);
                }
                path.close();
                canvas.drawPath(path, paint);
            }
        }
        // Only plain seat layouts get a stage: a grey band 24 units tall at the top, inset one
        // radius on each side.
        if (venueLayout.showStage && venueLayout.svgDocument == null && venueLayout.image == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            canvas.drawRect(bounds.left + SEAT_RADIUS, bounds.top, bounds.right - SEAT_RADIUS, bounds.top + SEAT_RADIUS * 3, paint);
        }
        // Text size is in layout units, so labels grow with the zoom.
        paint.setTextSize(SEAT_RADIUS * 1.5f);
        if (venueLayout.specialPoints != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            for (VenueLayoutSpecialPoint p : venueLayout.specialPoints) {
                if (p.getName() != null) {
                    // Text is centred by the Paint, here 16 units left of the point and 4 below
                    // it.
                    canvas.drawText(p.getName(), p.getX() - SEAT_RADIUS * 2, p.getY() + SEAT_RADIUS / 2, paint);
                }
            }
        }
        // Seats are drawn last, so they sit on top of everything else.
        if (venueLayout.seats != null) {
            for (SeatInfo seat : venueLayout.seats) {
                if (!seat.isExists()) {
                    continue;
                }
                paint.setStyle(Paint.Style.FILL);
                // The OR makes the colour opaque; seats that are neither available nor selected
                // are light grey.
                paint.setColor(seat.isAvailable() || seat.isSelected() ? seat.getColor() | 0xFF000000 : Color.LTGRAY);
                canvas.drawCircle(seat.getX(), seat.getY(), SEAT_RADIUS, paint);
                if (seat.isSelected()) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(SEAT_RADIUS / 3);
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(seat.getX(), seat.getY(), SEAT_RADIUS, paint);
                }
            }
        }
        // Restoring stops the transform from leaking into later drawing.
        canvas.restore();
    }
}
