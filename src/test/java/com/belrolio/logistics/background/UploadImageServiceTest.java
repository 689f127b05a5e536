package com.belrolio.logistics.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.belrolio.logistics.AppTest;
import com.belrolio.logistics.model.ImageDetail;
import com.belrolio.logistics.operations.ImageDetailStore;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The upload of site action photos: each recorded image goes to collection/files and leaves
 * the store once the backend accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadImageServiceTest {

    @Test
    public void uploadsTheImagesAndDropsEachAccepted() throws Exception {
        AppTest.authorize();
        // Any bytes will do; the backend must store them unchanged.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        record("sa_image_1.jpg", jpeg);
        run(0);
        List<JsonObject> files = AppTest.backend().records("files");
        JsonObject file = files.get(files.size() - 1);
        assertEquals("sa_image_1.jpg", file.get("imageName").getAsString());
        assertEquals("Pick Up", file.get("actionType").getAsString());
        assertArrayEquals(jpeg, AppTest.backend().file(file.get("id").getAsLong()));

        // An image that cannot be sent stays, and so do the ones after it, for the next run.
        record("sa_image_2.jpg", null);
        record("sa_image_3.jpg", jpeg);
        run(2);
        // Image 3 is not sent either: the pass stops at the first image that fails.
        assertEquals(files.size(), AppTest.backend().records("files").size());
    }

    private static void record(String name, byte[] content) throws Exception {
        // Images are kept by name in the app's private images directory.
        File image = new File(RuntimeEnvironment.getApplication().getDir("images", Context.MODE_PRIVATE), name);
        if (content != null) {
            Files.write(image.toPath(), content);
        }
        ImageDetailStore.addImageDetail(new ImageDetail(name, 10, 20, 1, "Pick Up", 1000L, image.getPath()));
    }

    /** Runs the service as Android would until its pass ends, which leaves this many images. */
    private static void run(int left) {
        // Started with flags 0 and start id 1. The pass ends when the service stops itself, which
        // the wait polls for.
        UploadImageService service = Robolectric.buildService(UploadImageService.class).create().startCommand(0, 1).get();
        assertTrue(AppTest.waitUntil(() -> shadowOf(service).isStoppedBySelf()));
        assertEquals(left, ImageDetailStore.getImageDetails().size());
    }
}
