/*
 * Builds Retrofit instances that pair a caller-supplied OkHttpClient with a Gson converter
 * factory. Four builders target the versioned base URL, and only provideNetworkRetrofit targets
 * the bare endpoint; the converter factory comes from provideGsonFactory.
 */
package com.belrolio.logistics.api.module;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitModule {

    private final String baseEndpoint;
    private final String baseUrl;

    /**
     * Concatenates the two strings without adding a separator, so both parts must end in "/":
     * endpoint E/ with version v4/ gives E/v4/, and Retrofit rejects a base URL that does not end
     * in "/".
     */
    public RetrofitModule(String baseEndpoint, String apiVersion) {
        this.baseEndpoint = baseEndpoint;
        this.baseUrl = baseEndpoint + apiVersion;
    }

    /**
     * Each call builds a new Retrofit; which client it wraps, and therefore which headers its
     * requests carry, is decided by the caller.
     */
    public Retrofit provideV4Retrofit(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(gsonConverterFactory)
                .client(okHttpClient)
                .build();
    }

    public Retrofit provideFileRetrofit(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(gsonConverterFactory)
                .client(okHttpClient)
                .build();
    }

    public Retrofit provideLoginRetrofit(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(gsonConverterFactory)
                .client(okHttpClient)
                .build();
    }

    /**
     * The only builder that uses baseEndpoint, so service paths through this instance resolve
     * without the version segment.
     */
    public Retrofit provideNetworkRetrofit(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return new Retrofit.Builder()
                .baseUrl(baseEndpoint)
                .addConverterFactory(gsonConverterFactory)
                .client(okHttpClient)
                .build();
    }

    public Retrofit provideAuthRetrofit(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(gsonConverterFactory)
                .client(okHttpClient)
                .build();
    }

    public GsonConverterFactory provideGsonFactory(Gson gson) {
        return GsonConverterFactory.create(gson);
    }
}
