package com.belrolio.logistics.ui.activity.camera.camera1.preview;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * The surface showing the camera preview. It starts the preview of the camera it is given, turned
 * to match the display, and stops it when the camera is taken away.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private static final String TAG = CameraPreview.class.getSimpleName();

    private Camera camera;

    private boolean previewing;

    private boolean surfaceReady;

    public CameraPreview(Context context)
    {
        super(context);

        getHolder().addCallback(this);
    }

    public boolean isPreviewing()
    {
        return previewing;
    }

    /**
     * Stops the preview of the current camera and starts the one of the given camera; a null
     * camera (id -1) only stops it.
     */
    public void setCamera(Camera camera, int cameraId)
    {
        // Only a preview this view started is stopped.
        if (this.camera != null && previewing)
        {
            this.camera.stopPreview();
        }

        // Cleared even for a null camera, so isPreviewing reports false once the camera is taken
        // away.
        previewing = false;

        this.camera = camera;

        if (camera != null)
        {
            camera.setDisplayOrientation(displayOrientation(cameraId));

            // Without a surface yet the preview starts with none; surfaceCreated sets it once.
            if (surfaceReady)
            {
                setPreviewDisplay();
            }

            camera.startPreview();

            previewing = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Remembered so that a camera set later attaches to this surface at once.
        surfaceReady = true;

        if (camera != null)
        {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // A camera set after this starts without a display until the next surfaceCreated.
        surfaceReady = false;
    }

    private void setPreviewDisplay()
    {
        try
        {
            camera.setPreviewDisplay(getHolder());
        }
        catch (IOException e)
        {
            Log.e(TAG, "Failed to set the preview display", e);
        }
    }

    /**
     * Degrees to turn the preview so it shows upright on the current display rotation; the front
     * lens is mirrored.
     */
    private int displayOrientation(int cameraId)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();

        Camera.getCameraInfo(cameraId, info);

        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
        int degrees = rotation * 90;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // Example: sensor 270, rotation 0 gives (360 - 270) % 360 = 90; sensor 270, rotation
            // 90 gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }

        // Adding 360 keeps the result non-negative. Example: sensor 90, rotation 270 gives (90 -
        // 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }
}
