/*
 * Tells whether the app currently holds the given permission, using the support library
 * ContextCompat check against PERMISSION_GRANTED.
 */
package com.belrolio.logistics.operations;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
  public static boolean hasPermission(Context context, String permission) {
    return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) ==
      PackageManager.PERMISSION_GRANTED;
  }
}
