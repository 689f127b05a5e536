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

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.R;
import com.belrolio.logistics.ui.activity.camera.camera1.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The photo of a site action (J9): CameraActivity takes it with the device's back camera and
 * returns the saved JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.SensorCamera.class)
public class CameraActivityTest {

    @Test
    public void capturesAndSavesTheUprightJpeg() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);

        // A landscape picture whose EXIF says it is turned by 90 degrees.
        File file = File.createTempFile("sensor", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        SensorCamera.jpeg = Files.readAllBytes(file.toPath());

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertTrue(AppTest.waitUntil(() -> SensorCamera.previewing));
        activity.findViewById(R.id.fab_camera_capture).performClick();
        assertTrue(AppTest.waitUntil(activity::isFinishing));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        File image = new File(uri.getPath());
        assertEquals(app.getDir("images", Context.MODE_PRIVATE), image.getParentFile());
        assertTrue(image.getName().startsWith("sa_image_"));
        byte[] bytes = Files.readAllBytes(image.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(30, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }

    /** The back camera: its sensor gives this JPEG. */
    @Implements(Camera.class)
    public static class SensorCamera extends ShadowCamera {
        static byte[] jpeg;
        static volatile boolean previewing;

        @RealObject
        private Camera camera;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            previewing = true;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback callback) {
            callback.onPictureTaken(jpeg, camera);
        }
    }
}
