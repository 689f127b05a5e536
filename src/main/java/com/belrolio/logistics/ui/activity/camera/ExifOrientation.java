/*
 * Reads a JPEG held in memory through the platform ExifInterface and maps its orientation tag to a
 * rotation in degrees.
 */
package com.belrolio.logistics.ui.activity.camera;

import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the rotation stored in a JPEG's EXIF orientation tag.
 */
public class ExifOrientation
{
    private static final String TAG = ExifOrientation.class.getSimpleName();

    /**
     * Returns 0, 90, 180 or 270 degrees, or -1 when the JPEG has no orientation tag.
     */
    public static int readOrientation(byte[] jpeg)
    {
        // -1 stays the result both for an undefined tag and when reading fails, since the catch
        // block leaves it unchanged.
        int degrees = -1;

        try
        {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));

            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED))
            {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                // NORMAL and the mirrored or transposed values all map to 0, so only the three
                // pure rotations yield a nonzero angle.
                default:
                    degrees = 0;
                    break;
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "Failed to read EXIF", e);
        }

        return degrees;
    }
}
