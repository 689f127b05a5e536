/*
 * Builds the OkHttp clients used for API traffic, each from a fresh builder, so no two clients
 * share an interceptor list. Debug builds attach Stetho as a network interceptor, while release
 * builds add GzipRequestInterceptor as an application interceptor to every client except the file
 * client. The collection and file clients then add device headers and device-auth headers, the web
 * client adds device headers and user-auth headers, and the login and network clients add neither.
 * Header values are read from ApiPersistenceManager on each request rather than when the client is
 * built, so token changes reach clients that already exist.
 */
package com.belrolio.logistics.api.module;

import android.os.Build;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.firebase.crash.FirebaseCrash;
import com.belrolio.logistics.BuildConfig;
import com.belrolio.logistics.api.interceptor.GzipRequestInterceptor;
import com.belrolio.logistics.api.persistence.ApiPersistenceManager;

import okhttp3.Headers;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OkHttpClientModule {

    private static final String tag = OkHttpClientModule.class.getSimpleName();
    private static final boolean VERBOSE_LOGGING = false;

    public OkHttpClient provideCollectionOkHttpClient(ApiPersistenceManager apiPersistenceManager) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        // Application interceptors run in the order they are added, so in release builds the gzip
        // interceptor sees the request first and the header interceptors work on the request it
        // passes on; in debug builds Stetho, as a network interceptor, runs after all of them and
        // sees the final headers.
        if (BuildConfig.DEBUG)
            httpClientBuilder.addNetworkInterceptor(new StethoInterceptor());
        else httpClientBuilder.addInterceptor(new GzipRequestInterceptor());

        addDeviceAndAppInfoHeaderInterceptor(httpClientBuilder);
        addAuthTokenInterceptor(httpClientBuilder, apiPersistenceManager);

        return httpClientBuilder.build();
    }

    public OkHttpClient provideFileOkHttpClient(ApiPersistenceManager apiPersistenceManager) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        // Failed connections are not retried automatically; connect and read each wait up to 20
        // seconds, while a single write may take up to 10 minutes.
        httpClientBuilder.retryOnConnectionFailure(false);
        httpClientBuilder.connectTimeout(20, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(20, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(10, TimeUnit.MINUTES);

        // This client gets no release-build branch, so its requests skip GzipRequestInterceptor.
        if (BuildConfig.DEBUG)
            httpClientBuilder.addNetworkInterceptor(new StethoInterceptor());

        addDeviceAndAppInfoHeaderInterceptor(httpClientBuilder);
        addAuthTokenInterceptor(httpClientBuilder, apiPersistenceManager);

        return httpClientBuilder.build();
    }

    public OkHttpClient provideLoginOkHttpClient(ApiPersistenceManager apiPersistenceManager) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        // Only the debug or gzip interceptor is added here, so requests through this client carry
        // no device or auth headers.
        if (BuildConfig.DEBUG)
            httpClientBuilder.addNetworkInterceptor(new StethoInterceptor());
        else httpClientBuilder.addInterceptor(new GzipRequestInterceptor());

        return httpClientBuilder.build();
    }

    public OkHttpClient provideNetworkOkHttpClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        if (BuildConfig.DEBUG)
            httpClientBuilder.addNetworkInterceptor(new StethoInterceptor());
        else httpClientBuilder.addInterceptor(new GzipRequestInterceptor());

        return httpClientBuilder.build();
    }

    public OkHttpClient provideWebOkHttpClient(ApiPersistenceManager apiPersistenceManager) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        if (BuildConfig.DEBUG)
            httpClientBuilder.addNetworkInterceptor(new StethoInterceptor());
        else httpClientBuilder.addInterceptor(new GzipRequestInterceptor());

        addDeviceAndAppInfoHeaderInterceptor(httpClientBuilder);
        // Sends auth-email and the user token where the collection client sends auth-deviceId and
        // the device auth token.
        addUserTokenInterceptor(httpClientBuilder, apiPersistenceManager);

        return httpClientBuilder.build();
    }

    /**
     * Reads the auth token, account code and device id on every request and appends them as the
     * auth-deviceId, auth-token and auth-code headers.
     */
    public static void addAuthTokenInterceptor(OkHttpClient.Builder httpClientBuilder, final ApiPersistenceManager apiPersistenceManager) {
        httpClientBuilder.addInterceptor(
                new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        Headers headers = original.headers();

                        String apiToken = apiPersistenceManager.getAuthToken();
                        String apiCode = apiPersistenceManager.getAccountCode();
                        String deviceId = apiPersistenceManager.getDeviceId();

                        // If any of the three values is empty, the problem is reported to
                        // Crashlytics and Firebase Crash, but the request still proceeds with the
                        // values that were read, empty ones included.
                        if (deviceId.isEmpty() || apiToken.isEmpty() || apiCode.isEmpty()) {
                            Exception exception = new Exception("Authentication is invalid!");
                            com.crashlytics.android.Crashlytics.logException(exception);
                            FirebaseCrash.report(exception);
                        }

                        // Headers.Builder.add appends rather than replaces, so a request that
                        // already carries one of these names ends up with two values for it.
                        Headers httpHeaders = headers.newBuilder()
                                .add("auth-deviceId", deviceId)
                                .add("auth-token", apiToken)
                                .add("auth-code", apiCode)
                                .build();

                        Request request = original.newBuilder().headers(httpHeaders).build();

                        return chain.proceed(request);
                    }
                });
    }

    public static void addDeviceAndAppInfoHeaderInterceptor(OkHttpClient.Builder httpClientBuilder) {
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // For example, device model M on release R gives the value M/android/R; the
                // product header is a fixed string.
                Request request = chain.request().newBuilder()
                        .addHeader("X-Sa-Device", Build.MODEL + "/android/" + Build.VERSION.RELEASE)
                        .addHeader("X-Sa-Product", "com.belrolio.logistics/2.1.9")
                        .build();
                return chain.proceed(request);
            }
        });
    }

    protected static void addUserTokenInterceptor(OkHttpClient.Builder httpClientBuilder, final ApiPersistenceManager apiPersistenceManager) {
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Headers allHeaders = request.headers();
                String apiCode = apiPersistenceManager.getAccountCode();
                String userEmail = apiPersistenceManager.getEmail();
                String userToken = apiPersistenceManager.getUserToken();

                // As in addAuthTokenInterceptor, these values are appended, and auth-token here
                // holds the result of getUserToken, not getAuthToken.
                Headers newHeaders = allHeaders.newBuilder()
                        .add("auth-email", userEmail)
                        .add("auth-token", userToken)
                        .add("auth-code", apiCode)
                        .build();
                Request mutatedRequest = request
                        .newBuilder()
                        .headers(newHeaders)
                        .build();

                return chain.proceed(mutatedRequest);
            }
        });
    }
}
