/*
 * Picks, from a list of camera output sizes, the index of the one whose pixel area is closest to a
 * fixed target of 2073600. Both overloads, for the older Camera API and for the Lollipop Size
 * type, reduce sizes to areas and share findClosestToTargetIndex.
 */
package com.belrolio.logistics.ui.activity.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.util.Size;

import java.util.List;

public class ResolutionPicker
{
    public static int findBestSizeIndex(List<Camera.Size> sizes)
    {
        double[] areas = new double[sizes.size()];
        for (int i = 0; i < areas.length; i++)
        {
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

    public static int findClosestToTargetIndex(double[] areas)
    {
        double[] ratios = new double[areas.length];
        for (int i = 0; i < areas.length; i++)
        {
            ratios[i] = normalizeArea(areas[i]);
        }

        // Example: areas 1000000 and 2000000 give ratios of about 0.482 and 0.965 and distances of
        // 0.518 and 0.035, so index 1 wins. Ties keep the earlier index, and an empty array throws
        // on the first read.
        int minIndex = 0;
        double min = Math.abs(1 - ratios[minIndex]);
        for (int i = 1; i < ratios.length; i++)
        {
            double diff = Math.abs(1 - ratios[i]);
            if (diff < min)
            {
                min = diff;
                minIndex = i;
            }
        }

        return minIndex;
    }

    private static double normalizeArea(double area)
    {
        return area / 2073600;
    }
}
