/*
 * Builds Google Maps options for drawing a site: a filled circle covering the site's radius, a
 * plain pin at its position, and a label marker whose icon is a bitmap of the site's name. The
 * label bitmap is drawn at runtime and sized from the screen density, as white text over a black
 * stroked outline. Every method is static and keeps no state apart from the two colour constants.
 */
package com.belrolio.logistics.operations;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.model.Site;

public class MapMarkers {
    private static final int fillColor = Color.parseColor("#96FF9800");
    private static final int strokeColor = Color.parseColor("#F57C00");

    public static CircleOptions siteCircleOptions(final Context context, final Site site) {
        checkNotNull(context);
        return (new CircleOptions())
                .center(site.getLatLng())
                .radius(site.getRadiusMeters())
                .fillColor(fillColor)
                .zIndex(0.0f)
                .strokeColor(strokeColor)
                .strokeWidth(5.0f);
    }

    public static MarkerOptions siteMarkerOptions(final Site site) {
        return new MarkerOptions().position(site.getLatLng());
    }

    public static MarkerOptions siteLabelMarkerOptions(final Site site) {
        // The site name is recorded as a crash key before the bitmap is built, so a crash while
        // drawing the label reports which site it was.
        Crashlytics.setString("siteName", site.getName());

        float density = ShaleApplication.getInstance().getScreenDensity();
        // Text size is 14 scaled by density; at density 2.0 the label text is 28 pixels tall.
        final Bitmap textLabelBitmap = createLabelBitmap(site.getName(), density * 14.0f);
        // An anchor of (0.5, 0) places the top-centre of the label on the site position, so the
        // text hangs below the point.
        return new MarkerOptions()
                .position(site.getLatLng())
                .icon(BitmapDescriptorFactory.fromBitmap(textLabelBitmap))
                .anchor(0.5f, 0.0f);
    }

    private static Bitmap createLabelBitmap(String text, float textSizePixels) {
        // A null name becomes an empty string. Its width is kept at least one pixel below, since
        // createBitmap throws on a zero width.
        if (text == null) {
            text = "";
        }

        final float density = ShaleApplication.getInstance().getScreenDensity();

        final Paint textPaintOutline = new Paint();
        textPaintOutline.setColor(Color.BLACK);
        textPaintOutline.setTextAlign(Paint.Align.LEFT);
        textPaintOutline.setTextSize(textSizePixels);
        textPaintOutline.setStyle(Paint.Style.STROKE);
        // The outline stroke is one density-independent pixel wide, so it keeps the same visual
        // weight on every screen.
        textPaintOutline.setStrokeWidth(density * 1.0f);

        final Paint textPaint = new Paint();
        textPaint.setTextSize(textSizePixels);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);

        // Rounds the measured width to the nearest pixel; a measured 37.6 becomes 38.
        int textWidth = Math.max(1, (int) (textPaintOutline.measureText(text) + 0.5f));
        // ascent() is negative, so its negation is the baseline's distance from the top. With an
        // ascent of -26.3 and a descent of 6.9 this gives 26, and the image height becomes
        // (int)(6.9 + 26 + 0.5) = 33.
        int textHeight = (int) (-textPaintOutline.ascent() + 0.5f);
        int imageHeight = (int) (textPaintOutline.descent()
                + textHeight
                + 0.5f);

        Bitmap imageMap = Bitmap.createBitmap(textWidth, imageHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(imageMap);
        // The outline is drawn first and the white fill over it, so the black stroke shows only
        // around the edges of the letters.
        canvas.drawText(text, 0, textHeight, textPaintOutline);
        canvas.drawText(text, 0, textHeight, textPaint);
        return imageMap;
    }
}
