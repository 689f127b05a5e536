/*
 * Draws a blue circular marker icon with a count in white centered text for a Google Map, sizing
 * both text and circle by screen density.
 */
package com.belrolio.logistics.operations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrolio.logistics.ShaleApplication;

public class MarkerIconFactory {
  public static MarkerOptions createCountMarker(long count, LatLng countLocation) {
    float density = ShaleApplication.getInstance().getScreenDensity();
    Bitmap markerBitmap = createCountBitmap(
        count > 9999 ? "9999+" : count + "", 14 * density);
    // Anchored at the horizontal center of the icon's top edge, so the circle hangs just below the
    // position.
    return new MarkerOptions()
        .position(countLocation)
        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(markerBitmap))
        .anchor(0.5f, 0f);
  }

  private static Bitmap createCountBitmap(String text, float textSize) {
    Paint jobCountTextPaint = new Paint();
    jobCountTextPaint.setTextSize(textSize);
    jobCountTextPaint.setColor(Color.WHITE);
    jobCountTextPaint.setTextAlign(Paint.Align.CENTER);

    float textWidth = jobCountTextPaint.measureText(text);
    Paint circlePaint = new Paint();
    circlePaint.setColor(Color.parseColor("#2196F3"));

    // The circle's diameter is the text width plus 16 scaled by density: 40-pixel text at density
    // 2 gives 72 pixels.
    int markerSize = (int) (textWidth + 16 * ShaleApplication.getInstance().getScreenDensity());
    Bitmap countBitmap = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(countBitmap);
    int markerCenter = markerSize / 2;

    canvas.drawCircle(markerCenter, markerCenter, markerSize / 2, circlePaint);
    // Text is centered horizontally by the CENTER align and placed with its baseline one descent
    // below the middle.
    canvas.drawText(text, markerCenter, markerCenter + jobCountTextPaint.descent(),
        jobCountTextPaint);
    return countBitmap;
  }
}
