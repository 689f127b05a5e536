/*
 * Sends the current device record to the server for the current truck. startPosting launches it
 * from anywhere through the application context. The handler acts only when a user is logged in
 * and a current truck exists, and it makes a blocking request on the service's worker thread.
 * Failures are logged, reported and queued as a user message rather than retried.
 */
package com.belrolio.logistics.background;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.api.serviceinterface.TruckApiService;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.log.MessageUtil;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.operations.CurrentUser;
import com.belrolio.logistics.operations.DeviceUtils;

import javax.inject.Inject;

public class PostDeviceInformationService extends IntentService {
    private static final String TAG = PostDeviceInformationService.class.getSimpleName();

    @Inject
    TruckApiService truckApiService;

    public PostDeviceInformationService() {
        super(PostDeviceInformationService.class.getSimpleName());

        Injector.getApiComponent().inject(this);
    }

    public static void startPosting() {
        Context context = ShaleApplication.getInstance();
        Intent intent = new Intent();
        intent.setClass(context, PostDeviceInformationService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(CurrentUser.isUserLoggedIn()) {
            Truck truck = TruckRepository.getInstance().getCurrentTruck();

            if(truck != null) {
                try {
                    // execute() runs the call synchronously, which onHandleIntent allows because
                    // it runs off the main thread; the response itself is not inspected.
                    truckApiService.putDevice(truck.getId(), DeviceUtils.getCurrentDevice()).execute();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    com.crashlytics.android.Crashlytics.logException(e);
                    MessageUtil.addMessage(e.getMessage());
                }
            }
        }
    }

}
