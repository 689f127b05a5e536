/*
 * Uploads the pending images listed in ImageDetailStore as multipart requests, one image per
 * request, on the WorkerService background thread. Each start runs uploadPendingImages, which
 * sends images in list order while the network is available, stops at the first failure and then
 * stops the service. An image's detail leaves the store only after an acceptable response, so
 * failed or unsent images are tried again on a later start.
 */
package com.belrolio.logistics.background;

import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.api.serviceinterface.FileApiService;
import com.belrolio.logistics.model.ImageDetail;
import com.belrolio.logistics.operations.ImageDetailStore;
import com.belrolio.logistics.operations.ResponseCodes;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class UploadImageService extends WorkerService {

    private static final String TAG = UploadImageService.class.getSimpleName();

    @Inject
    FileApiService fileApi;

    @Inject
    ApiManager apiManager;

    public UploadImageService() {
        super("UploadImageService");
        // Injection runs in the constructor, so fileApi and apiManager are set before onCreate and
        // before any intent is handled.
        Injector.getApiComponent().inject(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        uploadPendingImages();
    }

    private void addFormPart(Map<String, RequestBody> requestBodyMap, String key, String value) {
        // Each metadata value becomes its own text part with the multipart/form-data media type.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), value);
        requestBodyMap.put(key, body);
    }

    private Map<String, RequestBody> buildImageParts(ImageDetail imageDetail) {
        HashMap<String, RequestBody> imageParts = new HashMap();
        // Numeric ids and the timestamp are sent as their String.valueOf text.
        this.addFormPart(imageParts, "operatorId", String.valueOf(imageDetail.getOperatorId()));
        this.addFormPart(imageParts, "haulerId", String.valueOf(imageDetail.getHaulerId()));
        this.addFormPart(imageParts, "jobId", String.valueOf(imageDetail.getJobId()));
        this.addFormPart(imageParts, "timestamp", String.valueOf(imageDetail.getCurrentTimestamp()));
        this.addFormPart(imageParts, "actionType", imageDetail.getSelectedActionType());
        this.addFormPart(imageParts, "imageName", imageDetail.getImageName());
        return imageParts;
    }

    private boolean uploadImage(ImageDetail imageDetail) {
        boolean isUploadSuccessful = false;
        File file = new File(imageDetail.getImagePath());
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The file goes in a part named image, with the file's own name as the upload file name.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", file.getName(), fileBody);

        try {
            // The call runs synchronously on the worker thread; an IOException leaves the detail
            // in the store and returns false.
            if (ResponseCodes.isAcceptableResponse(fileApi.upload(buildImageParts(imageDetail), filePart).execute())) {
                ImageDetailStore.removeImageDetail(imageDetail);
                isUploadSuccessful = true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error uploading image!", e);
            Crashlytics.log("Error uploading image!");
            Crashlytics.logException(e);
        }

        return isUploadSuccessful;
    }

    private void uploadPendingImages() {

        List<ImageDetail> imageDetails = ImageDetailStore.getImageDetails();

        if (imageDetails != null && imageDetails.size() > 0) {
            if (apiManager.isNetworkAvailable()) {
                for (int i = 0; i < imageDetails.size(); i++) {
                    // Stopping at the first failed image leaves it and every later image for the
                    // next start.
                    if (!uploadImage(imageDetails.get(i))) {
                        break;
                    }
                }
            }
        }

        // stopSelf ends the service after every pass, even when nothing was uploaded;
        // UploadDataService starts it again when it is not running.
        stopSelf();

    }

}
