/*
 * Writes failed Retrofit responses and POST exceptions to logcat, to the crash reporters through
 * ErrorReporter, and to MessageUtil messages.
 */
package com.belrolio.logistics.operations;

import android.util.Log;

import com.belrolio.logistics.log.MessageUtil;

import java.io.IOException;

import retrofit2.Response;

public class ResponseLogger {

  /**
   * Acts only on responses outside 2xx: the raw response goes to logcat, then the error body is
   * reported.
   */
  public static void logUnsuccessfulResponse(Response response, String type, String tag) {
    if (!response.isSuccessful()) {
      Log.e(tag, response.raw().toString());
      ErrorReporter.reportErrorBody(tag, response);
    }
  }

  public static void logUnsuccessfulPost(Response response, String type, String tag) {
    if (!response.isSuccessful()) {
      Log.e(tag, response.raw().toString());
      ErrorReporter.reportErrorBody(tag, response);
    }
  }

  /**
   * Logs the POST error first, then adds messages with the exception text; when getMessage is null
   * the exception's toString is used instead.
   */
  public static void logPostException(IOException e, String type, String tag, Response response) {
    logPostError(response, type, e);
    MessageUtil.addMessage("Error sending " + type + ": " + e.getMessage());
    Log.e(tag, "Error posting " + type);
    if (e.getMessage() != null) {
      Log.e(tag, e.getMessage());
      MessageUtil.addMessage("Error posting " + type + e.getMessage());
    } else {
      Log.e(tag, e.toString());
      MessageUtil.addMessage("Error posting " + type + e.toString());
    }
  }

  private static <T> void logPostError(Response res, String type, T model) {
    // Null type or model throws NullPointerException before anything is logged; a null response
    // only skips the log line, and any exception while building it is printed and swallowed.
    com.google.common.base.Preconditions.checkNotNull(type);
    com.google.common.base.Preconditions.checkNotNull(model);
    if (res != null) {
      try {
        Log.e("send_data_service", "POST error status:"
            + res.errorBody() + "object:" + model.toString()
            + "type:" + type + "body:" + res.body());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
