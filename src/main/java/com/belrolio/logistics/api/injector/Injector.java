/*
 * Holds the process-wide API component and creates it on first request from its three modules and
 * the backend address.
 */
package com.belrolio.logistics.api.injector;

import com.belrolio.logistics.api.component.DaggerShaleApiComponent;
import com.belrolio.logistics.api.component.ShaleApiComponent;
import com.belrolio.logistics.api.module.OkHttpClientModule;
import com.belrolio.logistics.api.module.RetrofitModule;
import com.belrolio.logistics.api.module.ShaleApiModule;

public class Injector {

    /**
     * Starts null and is set by initializeApiComponent; later calls reuse the same instance.
     */
    private static ShaleApiComponent apiComponent;

    public static ShaleApiComponent getApiComponent() {
        // The first call builds the graph, and every later call returns the stored component.
        if (apiComponent == null)
            initializeApiComponent();
        return apiComponent;
    }

    private static ShaleApiComponent initializeApiComponent() {
        ShaleApiModule shaleApiModule = new ShaleApiModule();
        OkHttpClientModule okHttpClientModule = new OkHttpClientModule();
        // The base endpoint comes from the backend.url system property and falls back to a fixed
        // default; RetrofitModule appends "v4/" to it for the versioned clients.
        RetrofitModule retrofitModule = new RetrofitModule(System.getProperty("backend.url", "https://v3.backend.example/"), "v4/");
        apiComponent = DaggerShaleApiComponent
                .builder()
                .shaleApiModule(shaleApiModule)
                .okHttpClientModule(okHttpClientModule)
                .retrofitModule(retrofitModule)
                .build();
        return apiComponent;
    }
}
