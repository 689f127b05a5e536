/*
 * Tests CameraActivity against SensorCamera, a Robolectric shadow of Camera. The shadow counts
 * cameras open through held, sets previewing once a preview starts, and answers takePicture with
 * the static jpeg bytes. The @Before method sets up one back camera with the needed permissions
 * and resets the shadow's static state, which would otherwise carry over between tests. One test
 * captures a rotated JPEG and checks the saved, upright result. The other test holds background
 * work in a paused executor to check that the camera is held while the screen is resumed and
 * released while it is paused.
 */
package com.belrolio.logistics.ui.activity.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.ui.activity.camera.camera1.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The photo of a site action (J9): CameraActivity takes it with the device's back camera and
 * returns the saved JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.SensorCamera.class)
public class CameraActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A phone with only a back camera, the three permissions granted. */
    @Before
    public void backCameraOnly() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a single camera, id 0, facing back, so the device offers no front lens to
        // switch to.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
        // These fields are static on the shadow, so they are reset before each test.
        SensorCamera.previewing = false;
        SensorCamera.held.set(0);
    }

    @Test
    public void capturesAndSavesTheUprightJpeg() throws Exception {

        // A landscape picture whose EXIF says it is turned by 90 degrees.
        File file = File.createTempFile("sensor", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 × 30 bitmap, wider than high, is compressed to JPEG at quality 90 into the
            // temporary file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // EXIF orientation ROTATE_90 marks the picture as turned a quarter turn. Once the saved
        // image is upright, width and height swap.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        SensorCamera.jpeg = Files.readAllBytes(file.toPath());

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertTrue(AppTest.waitUntil(() -> SensorCamera.previewing));
        // Counts scheduled-executor threads that are waiting before the capture, as a baseline for
        // the focus timeout check.
        long timers = timerThreads();
        activity.findViewById(R.id.fab_camera_capture).performClick();
        assertTrue(AppTest.waitUntil(activity::isFinishing));
        // The focus timeout's thread ends once it has run.
        assertTrue(AppTest.waitUntil(() -> timerThreads() <= timers));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        File image = new File(uri.getPath());
        assertEquals(app.getDir("images", Context.MODE_PRIVATE), image.getParentFile());
        assertTrue(image.getName().startsWith("sa_image_"));
        byte[] bytes = Files.readAllBytes(image.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The stored 40 × 30 picture rotated by 90 degrees becomes 30 wide and 40 high, which
        // shows the saved file is upright.
        assertEquals(30, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }

    @Test
    public void theCameraOpensBehindTheShownScreenAndIsHeldOnlyWhileItShows() {
        // The camera's work off the main thread runs when the test says so.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        View toggle = controller.get().findViewById(R.id.image_button_toggle_camera_lens);
        // Running the queued work opens the camera, so exactly one camera is held.
        background.runAll();
        // The one lens leaves nothing to toggle; the screen hides the toggle on its own thread.
        assertEquals(1, SensorCamera.held.get());
        // The toggle is still visible until the main looper runs the screen's hide step.
        assertEquals(View.VISIBLE, toggle.getVisibility());
        AppTest.idle();
        assertEquals(View.INVISIBLE, toggle.getVisibility());

        // The driver leaves the screen while the picture size is being chosen.
        controller.pause();
        // After pausing, the background and main queues are drained so the release runs. The held
        // count must drop to zero.
        settle(background);
        assertEquals(0, SensorCamera.held.get());
        // A full stop, restart, start and resume must reopen exactly one camera and start its
        // preview again.
        controller.stop().restart().start().resume();
        settle(background);
        assertEquals(1, SensorCamera.held.get());
        assertTrue(SensorCamera.previewing);
    }

    private static void settle(PausedExecutorService background) {
        // Three rounds of running background tasks and then idling the main looper let work that
        // hands off between the two threads finish.
        for (int i = 0; i < 3; i++) {
            background.runAll();
            AppTest.idle();
        }
    }

    /** Threads of scheduled executors waiting for their next task. */
    private static long timerThreads() {
        // A stack frame in ScheduledThreadPoolExecutor's DelayedWorkQueue marks a
        // scheduled-executor worker thread waiting for work.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().endsWith("ScheduledThreadPoolExecutor$DelayedWorkQueue"))).count();
    }

    /** The back camera: its sensor gives this JPEG; counts the cameras open. */
    @Implements(Camera.class)
    public static class SensorCamera extends ShadowCamera {
        /**
         * Set by the test before capture. takePicture hands these exact bytes to the JPEG
         * callback.
         */
        static byte[] jpeg;
        /**
         * Volatile because it is set on the thread that starts the preview and polled from the
         * test thread by waitUntil.
         */
        static volatile boolean previewing;
        /**
         * Atomic because camera open and release can run on background and main threads. It is
         * incremented in open and decremented in release.
         */
        static final AtomicInteger held = new AtomicInteger();

        @Implementation
        protected static Camera open(int cameraId) {
            // The count is raised before delegating, so every open through this shadow adds one.
            held.incrementAndGet();
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void release() {
            super.release();
            // The count is lowered only after the real release has run.
            held.decrementAndGet();
        }

        @RealObject
        private Camera camera;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            previewing = true;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback callback) {
            // The shutter and raw callbacks are ignored. Only the JPEG callback runs,
            // synchronously on the calling thread, with the test's bytes.
            callback.onPictureTaken(jpeg, camera);
        }
    }
}
