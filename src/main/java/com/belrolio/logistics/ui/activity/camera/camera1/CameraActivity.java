/*
 * Takes a photo with the android.hardware.Camera API and returns the saved picture to the caller
 * as the activity result. Opening happens in two chained parallel AsyncTasks: OpenCameraTask picks
 * and opens a lens in the background, then PreviewSetupTask chooses a picture size and, on the
 * main thread, configures the camera and hands it to the preview. A capture tap starts autofocus
 * and a 750 ms timeout, and whichever comes first triggers takePicture, guarded by
 * pictureInProgress and the timer's cancel. onPictureTaken stops the preview, and SavePictureTask
 * rotates, re-encodes and writes the JPEG, then sets RESULT_OK with its file Uri or
 * RESULT_CANCELED and finishes. The chosen lens id is kept in shared preferences across opens.
 */
package com.belrolio.logistics.ui.activity.camera.camera1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.belrolio.logistics.R;
import com.belrolio.logistics.ui.activity.PermissionActivity;
import com.belrolio.logistics.ui.activity.camera.ExifOrientation;
import com.belrolio.logistics.ui.activity.camera.ResolutionPicker;
import com.belrolio.logistics.ui.activity.camera.camera1.preview.CameraPreview;
import com.belrolio.logistics.ui.util.Clock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * An Activity that handles all the interaction with taking a photo using the Camera API
 * dispatches events to various methods for creating UI and taking photos.
 */
public class CameraActivity extends PermissionActivity implements Camera.ErrorCallback, Camera.PictureCallback
{
    private static final String TAG = CameraActivity.class.getSimpleName();

    /**
     * Set before each takePicture call and cleared only in deliverResult. It is volatile because
     * the focus timeout reads and sets it on the scheduler thread while the main thread also uses
     * it. While it is true, neither the autofocus callback nor the timeout starts another picture.
     */
    private volatile boolean pictureInProgress = false;

    /**
     * Optional idling hook, and every use checks it for null. It is disabled while a capture or a
     * lens change is pending, and enabled again once the camera is configured, an open fails or a
     * save completes.
     */
    private ShutterLock shutterLock;

    private FloatingActionButton captureButton;
    private ImageButton toggleLensButton;
    private CameraPreview cameraPreview;
    /**
     * Written by openCamera on a background task thread and read on the main thread and on the
     * timeout thread. It is null whenever no camera is held, which the capture button and
     * configureCamera check.
     */
    private volatile Camera camera;

    private File savedImageFile;

    /**
     * The running picture-size task; onPause cancels it, so that it does not reopen the camera that
     * onPause released. The next start opens the camera again.
     */
    private PreviewSetupTask previewSetupTask;

    /**
     * Future of the latest focus timeout. A successful cancel(false) means the timeout has not
     * started, so only the autofocus path takes the picture for that tap.
     */
    private ScheduledFuture<?> pictureTimer;

    /**
     * Aids in taking photos by automatically invoking the
     * takePicture method after focus happens.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
    {
        @Override
        public void onAutoFocus(boolean success, final Camera camera)
        {
            // The success flag is ignored, so a failed focus still takes the picture, provided the
            // preview is running and no picture is already pending.
            if (cameraPreview.isPreviewing() && !pictureInProgress)
            {
                if (pictureTimer.cancel(false))
                {
                    pictureInProgress = true;

                    camera.takePicture(null, null, CameraActivity.this);
                }
            }
        }
    };

    /**
     * A value of -1 means no lens of that facing was found; for currentCameraId it means no lens
     * has been chosen yet. openCamera refills all three on each open.
     */
    private int backCameraId = -1;
    private int frontCameraId = -1;
    private int currentCameraId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        setupPreview();
        setupLensToggle();
        setupCaptureButton();
    }

    @Override
    public void onError(int error, Camera camera)
    {
        Log.e(TAG, "Camera Error: " + error);
    }

    @Override
    public void onPause()
    {
        // The setup task is cancelled before the camera is released, so its onPostExecute is
        // skipped and cannot start a new open after the pause.
        if (previewSetupTask != null)
        {
            previewSetupTask.cancel(false);
        }

        stopCamera();

        super.onPause();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        camera.stopPreview();

        // The JPEG bytes go to a parallel AsyncTask, so decoding, rotation and the file write
        // happen off the main thread.
        AsyncTaskCompat.executeParallel(new SavePictureTask(), data);
    }

    private boolean hasCamera()
    {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Schedules the focus timeout that forces a picture 750 ms after the capture tap if autofocus
     * has not already taken one. Each call makes a new single-thread
     * scheduler, shut down at once so that its thread ends after the timeout has run.
     */
    private void scheduleFocusTimeout()
    {
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

        pictureTimer = scheduler.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                // focus timeout, force picture
                if (cameraPreview.isPreviewing() && !pictureInProgress)
                {
                    pictureInProgress = true;

                    // Runs on the scheduler thread, not on the main thread.
                    camera.takePicture(null, null, CameraActivity.this);
                }
            }
        }, 750, TimeUnit.MILLISECONDS);

        scheduler.shutdown();
    }

    /**
     * Returns the first back-facing index, scanning from 0 to getNumberOfCameras() minus 1, or -1
     * if there is none. For example, with camera 0 facing front and camera 1 facing back, it
     * returns 1.
     */
    private int findBackCameraId()
    {
        int id = -1;

        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; ++i)
        {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                id = i;

                break;
            }
        }

        return id;
    }

    /**
     * Same scan as findBackCameraId, but for the front facing; it returns -1 when no front lens
     * exists.
     */
    private int findFrontCameraId()
    {
        int id = -1;

        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; ++i)
        {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                id = i;

                break;
            }
        }

        return id;
    }

    /**
     * Returns null when no camera is held, which configureCamera treats as a failed open.
     * Otherwise the index from ResolutionPicker selects the size from the supported picture sizes,
     * so that index must lie within the list.
     */
    private Camera.Size findBestPictureSize()
    {
        Camera.Size size = null;

        if (camera != null)
        {
            Camera.Parameters parameters = camera.getParameters();

            List<Camera.Size> cameraSizes = parameters.getSupportedPictureSizes();

            int bestCameraSize = ResolutionPicker.findBestSizeIndex(cameraSizes);

            size = cameraSizes.get(bestCameraSize);
        }

        return size;
    }

    private void setupCaptureButton()
    {
        captureButton = (FloatingActionButton) findViewById(R.id.fab_camera_capture);

        captureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "On Click!");

                // Taps are ignored until a camera is open and previewing. cancelAutoFocus clears
                // any focus run still pending before a new one starts, and the timeout is
                // scheduled straight after it.
                if (camera != null && cameraPreview.isPreviewing())
                {
                    Log.d(TAG, "Take Picture!");

                    if (shutterLock != null)
                    {
                        shutterLock.setEnabled(false);
                    }

                    camera.cancelAutoFocus();
                    camera.autoFocus(autoFocusCallback);

                    scheduleFocusTimeout();
                }
            }
        });
    }

    private void setupPreview()
    {
        cameraPreview = new CameraPreview(this);

        FrameLayout previewFrame = (FrameLayout) findViewById(R.id.camera_preview);

        previewFrame.addView(cameraPreview);
    }

    private void setupLensToggle()
    {
        toggleLensButton = (ImageButton) findViewById(R.id.image_button_toggle_camera_lens);

        toggleLensButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switches between back and front only when the other facing exists. With a single
                // lens the id stays the same, but the camera is still stopped and reopened below.
                if (currentCameraId == backCameraId && frontCameraId != -1)
                {
                    currentCameraId = frontCameraId;
                }
                else if (currentCameraId == frontCameraId && backCameraId != -1)
                {
                    currentCameraId = backCameraId;
                }

                final SharedPreferences preferences = getSharedPreferences("camera_shared_preference_name", MODE_PRIVATE);

                final SharedPreferences.Editor editor = preferences.edit();

                final String key = "camera_shared_preference_key";

                // Saved under the same preference file and key that openCamera reads, which is how
                // the reopen below, and later opens, pick up this lens.
                editor.putInt(key, currentCameraId).apply();

                if (shutterLock != null)
                {
                    shutterLock.setEnabled(false);
                }

                stopCamera();
                openCameraAsync();
            }
        });
    }

    /**
     * Uses the EXIF degrees to turn a landscape-decoded photo upright. For 90 and 270 it rotates
     * only when the bitmap is wider than it is tall, and the direction flips for the front lens.
     * With 90, a 4000x3000 back-lens image is rotated by 90 to 3000x4000, and a front-lens one by
     * -90. A value of 180 rotates by 180; any other value leaves the bitmap as decoded.
     */
    private Bitmap decodeRotatedBitmap(byte[] data, int orientation)
    {
        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);

        if (orientation == 90 && photo.getWidth() > photo.getHeight())
        {
            if (currentCameraId == frontCameraId)
            {
                photo = rotateBitmap(photo, -90);
            }
            else
            {
                photo = rotateBitmap(photo, 90);
            }
        }
        else if (orientation == 270 && photo.getWidth() > photo.getHeight())
        {
            if (currentCameraId == frontCameraId)
            {
                photo = rotateBitmap(photo, 90);
            }
            else
            {
                photo = rotateBitmap(photo, -90);
            }
        }
        else if (orientation == 180)
        {
            photo = rotateBitmap(photo, 180);
        }
        return photo;
    }

    /**
     * Used when no EXIF orientation was read. Only a front-lens shot taken while the configuration
     * is portrait is turned by 180 degrees; every other photo is returned as decoded.
     */
    private Bitmap decodeBitmap(byte[] data)
    {
        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (currentCameraId == frontCameraId)
            {
                photo = rotateBitmap(photo, 180);
            }
        }

        return photo;
    }

    /**
     * Only starts the open; the result arrives later in OpenCameraTask on the main thread. Without
     * a camera feature it just shows a toast, and the activity stays open with no camera.
     */
    private void openCameraAsync()
    {
        if (hasCamera())
        {
            AsyncTaskCompat.executeParallel(new OpenCameraTask(), (Void[]) null);
        }
        else
        {
            String message = "This device has no camera!";

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    private void stopCamera()
    {
        cameraPreview.setCamera(null, -1);

        releaseCamera();
    }

    /**
     * Does nothing when no camera is held, so stopCamera can run more than once in a row, as
     * onPause, the lens toggle and openCamera all call it.
     */
    private void releaseCamera()
    {
        if (camera != null)
        {
            camera.release();

            camera = null;
        }
    }

    /**
     * Second stage of opening. It reads the supported sizes off the main thread, then configures
     * the camera and attaches it to the preview in onPostExecute on the main thread.
     */
    private class PreviewSetupTask extends AsyncTask<Void, Void, Camera.Size>
    {
        @Override
        protected Camera.Size doInBackground(Void... params)
        {
            return choosePictureSize(params);
        }

        @Override
        protected void onPostExecute(Camera.Size size)
        {
            configureCamera(size);
        }

        protected Camera.Size choosePictureSize(Void... params)
        {
            return findBestPictureSize();
        }

        protected void configureCamera(Camera.Size size)
        {
            // If there is no size or the camera went away, for example after a lens change, the
            // camera is released and the open is retried from the start. After onPause this task
            // is cancelled and does not get here.
            if (size != null && camera != null)
            {
                // The picture size and error callback are set before the camera goes to the
                // preview, and the shutter is enabled again only after the camera is attached.
                Camera.Parameters parameters = camera.getParameters();

                parameters.setPictureSize(size.width, size.height);

                camera.setParameters(parameters);

                camera.setErrorCallback(CameraActivity.this);

                // enableShutterSound exists only from API 17, so older releases skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    camera.enableShutterSound(true);
                }

                cameraPreview.setCamera(camera, currentCameraId);

                if (shutterLock != null)
                {
                    shutterLock.setEnabled(true);
                }
            }
            else
            {
                if (shutterLock != null)
                {
                    shutterLock.setEnabled(false);
                }

                releaseCamera();

                openCameraAsync();
            }
        }
    }

    /**
     * Runs on the OpenCameraTask thread. Each call scans the lenses again and prefers the id saved
     * by the lens toggle; with none saved it opens the back lens, or else the front lens. It
     * returns true only when Camera.open gave a camera. Any exception is logged, reported to
     * Crashlytics and Firebase, and turned into false.
     */
    private boolean openCamera()
    {
        boolean opened = false;

        try
        {
            stopCamera();

            backCameraId = findBackCameraId();

            frontCameraId = findFrontCameraId();

            // With either facing missing there is nothing to switch to, so the toggle button is
            // hidden.
            if (backCameraId == -1 || frontCameraId == -1)
            {
                // This runs in the background task; the view is changed on the main thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        toggleLensButton.setVisibility(View.INVISIBLE);
                    }
                });
            }

            final SharedPreferences preferences =
                    getSharedPreferences("camera_shared_preference_name", MODE_PRIVATE);

            final String key = "camera_shared_preference_key";

            currentCameraId = preferences.getInt(key, -1);

            if (currentCameraId == -1)
            {
                if (backCameraId != -1)
                {
                    currentCameraId = backCameraId;

                    camera = Camera.open(currentCameraId);
                }
                else if (frontCameraId != -1)
                {
                    currentCameraId = frontCameraId;

                    camera = Camera.open(currentCameraId);
                }
                else
                {
                    String errorMessage = "Device reports camera support, but no camera is available";

                    Log.wtf(TAG, errorMessage);

                    // Thrown only to reach the catch below, which reports it and makes the method
                    // return false.
                    throw new Exception(errorMessage);
                }
            }
            else
            {
                camera = Camera.open(currentCameraId);
            }

            if (camera != null)
            {
                opened = true;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to open Camera", e);

            com.crashlytics.android.Crashlytics.logException(e);
            FirebaseCrash.report(e);
        }

        return opened;
    }

    /**
     * Builds a new bitmap through a rotation matrix with filtering on. For plus or minus 90 the
     * sides swap, so 4000x3000 becomes 3000x4000.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int degree)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, mtx, true);
    }

    /**
     * First stage of opening. When openCamera succeeds, the size task is chained and kept in
     * previewSetupTask so that onPause can cancel it. On failure the shutter is enabled again and
     * no retry is made.
     */
    private class OpenCameraTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            return openCameraInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            onCameraOpened(success);
        }

        protected Boolean openCameraInBackground(Void... params)
        {
            return openCamera();
        }

        protected void onCameraOpened(Boolean success)
        {
            if (success)
            {
                previewSetupTask = new PreviewSetupTask();

                AsyncTaskCompat.executeParallel(previewSetupTask, (Void[]) null);
            }
            else
            {
                if (shutterLock != null)
                {
                    shutterLock.setEnabled(true);
                }
            }
        }
    }

    /**
     * Writes the captured JPEG off the main thread, then reports it as the activity result on the
     * main thread and closes the activity.
     */
    private class SavePictureTask extends AsyncTask<byte[], Void, Uri>
    {
        @Override
        protected Uri doInBackground(byte[]... params)
        {
            return saveImage(params);
        }

        @Override
        protected void onPostExecute(Uri imageUri)
        {
            deliverResult(imageUri);
        }

        @Nullable
        protected Uri saveImage(byte[]... params)
        {
            Uri imageUri = null;

            try
            {
                File directory = getDir("images", Context.MODE_PRIVATE);

                // Written into the app's private "images" directory, with the Clock.now() value
                // making up part of the name.
                String filename = "sa_image_" + Clock.now() + ".jpg";

                savedImageFile = new File(directory, filename);

                FileOutputStream fileOut = new FileOutputStream(savedImageFile);

                // A value of -1 selects decodeBitmap, and any other value goes to
                // decodeRotatedBitmap. Both branches re-encode the photo as JPEG at quality 100
                // into memory before writing it.
                int orientation = ExifOrientation.readOrientation(params[0]);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                if (orientation != -1)
                {
                    decodeRotatedBitmap(params[0], orientation)
                            .compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    fileOut.write(baos.toByteArray());

                    fileOut.close();
                }
                else
                {
                    decodeBitmap(params[0])
                            .compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    fileOut.write(baos.toByteArray());

                    fileOut.close();
                }

                // Set only after the write and close succeed, so any IOException leaves the Uri
                // null and deliverResult answers RESULT_CANCELED.
                imageUri = Uri.fromFile(savedImageFile);
            }
            catch (FileNotFoundException e)
            {
                Log.e(TAG, "File not found", e);

                com.crashlytics.android.Crashlytics.logException(e);
                FirebaseCrash.report(e);
            }
            catch (IOException e)
            {
                Log.e(TAG, "Error accessing file", e);

                com.crashlytics.android.Crashlytics.logException(e);
                FirebaseCrash.report(e);
            }

            return imageUri;
        }

        protected void deliverResult(@Nullable Uri imageUri)
        {
            // Clears pictureInProgress and enables the shutter again before finishing. The result
            // intent carries the file Uri as its data only with RESULT_OK.
            pictureInProgress = false;

            if (shutterLock != null)
            {
                shutterLock.setEnabled(true);
            }

            Intent intent = new Intent();

            int resultCode = RESULT_CANCELED;

            if (imageUri != null)
            {
                intent.setData(imageUri);

                resultCode = RESULT_OK;
            }

            setResult(resultCode, intent);

            finish();
        }
    }

    @Override
    protected void onPermissionsGranted()
    {
        // The camera open is started only when the base class reports the permissions as granted.
        openCameraAsync();
    }
}
