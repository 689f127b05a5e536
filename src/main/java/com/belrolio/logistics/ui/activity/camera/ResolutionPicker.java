package com.belrolio.logistics.ui.activity.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.util.Size;

import java.util.List;

/**
 * Picks the size whose pixel area is closest to a fixed reference area.
 */
public class ResolutionPicker
{
    /**
     * The list must not be empty: findClosestToTargetIndex reads element 0 unconditionally.
     */
    public static int findBestSizeIndex(List<Camera.Size> sizes)
    {
        double[] areas = new double[sizes.size()];
        for (int i = 0; i < areas.length; i++)
        {
            // The product is computed in int before widening to double. This is fine for camera
            // sizes, but very large dimensions would overflow.
            areas[i] = sizes.get(i).height * sizes.get(i).width;
        }

        return findClosestToTargetIndex(areas);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int findBestSizeIndex(Size[] sizes)
    {
        double[] areas = new double[sizes.length];
        for (int i = 0; i < areas.length; i++)
        {
            areas[i] = sizes[i].getHeight() * sizes[i].getWidth();
        }

        return findClosestToTargetIndex(areas);
    }

    /**
     * Returns the index of the area whose ratio to the reference is nearest 1. On a tie, the
     * earliest index wins because the comparison is strict. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int findClosestToTargetIndex(double[] n)
    {
        double[] normalizedN = new double[n.length];
        for (int i = 0; i < n.length; i++)
        {
            normalizedN[i] = normalizeArea(n[i]);
        }

        int min_index = 0;
        double min = Math.abs(1 - normalizedN[min_index]);
        for (int i = 1; i < normalizedN.length; i++)
        {
            // Distance is taken on the ratio, so undershoot and overshoot count equally. For
            // example, ratios 0.5 and 1.5 both give a difference of 0.5.
            double diff = Math.abs(1 - normalizedN[i]);
            if (diff < min)
            {
                min = diff;
                min_index = i;
            }
        }

        return min_index;
    }

    private static double normalizeArea(double x)
    {
        // An area equal to 2073600 maps to 1.0 and scores a distance of 0. An area of 1036800 maps
        // to 0.5.
        return x / 2073600;
    }
}
