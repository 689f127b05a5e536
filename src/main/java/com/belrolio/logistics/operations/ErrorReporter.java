/*
 * Wraps a Retrofit response's error body, via its source's toString, in an Exception and sends it
 * to logcat, Crashlytics and Firebase Crash; responses without an error body are skipped.
 */
package com.belrolio.logistics.operations;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import retrofit2.Response;

public class ErrorReporter {

  public static void reportErrorBody(String tag, Response response) {
    if (response.errorBody() != null) {
      Exception errorBodySource = new Exception(response.errorBody().source().toString());
      Log.e(tag, "Response Error", errorBodySource);
      com.crashlytics.android.Crashlytics.logException(errorBodySource);
      FirebaseCrash.report(errorBodySource);
    }
  }
}
