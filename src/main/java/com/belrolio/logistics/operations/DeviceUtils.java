/*
 * Device helpers: the Android ID lookup, phone number formatting with a fallback to the SIM line
 * number, and the persisted current Device. setCurrentDevice stores the device and, when a current
 * truck exists, also attaches it to that truck and saves the truck as the previous truck.
 */
package com.belrolio.logistics.operations;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.model.Device;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.location.PersistedList;

public class DeviceUtils {

  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
  }

  public static String getPhoneNumber(Context context, String rawNumber) {
    if (rawNumber != null) {
      String formattedPhoneNumber;
      // From Lollipop on, formatting uses the US country code; older versions use the
      // single-argument formatter.
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        formattedPhoneNumber = PhoneNumberUtils.formatNumber(rawNumber, "US");
      } else {
        formattedPhoneNumber = PhoneNumberUtils.formatNumber(rawNumber);
      }
      if (formattedPhoneNumber != null) {
        return formattedPhoneNumber;
      }
    }
    String phoneNumber = "";
    boolean readPhoneNumberPermission =
        PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    if (readPhoneNumberPermission) {
      TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      phoneNumber = manager.getLine1Number();
    }
    // Without the permission phoneNumber is still empty, so this returns either the line number or
    // an empty string; the raw number is never returned unformatted.
    if (!readPhoneNumberPermission || phoneNumber != null) {
      return phoneNumber;
    }
    return "";
  }

  public static Device getCurrentDevice() {
    Device device = PersistedList.Device.first();
    if (device == null) {
      // Callers get the NO_DEVICE sentinel instead of null when nothing is stored.
      return Device.NO_DEVICE;
    } else {
      return device;
    }
  }

  public static void setCurrentDevice(Device device) {
    com.google.common.base.Preconditions.checkNotNull(device);
    PersistedList.Device.set(device);
    Truck truck = TruckRepository.getInstance().getCurrentTruck();
    if (truck != null) {
      truck.setCurrentDevice(device);
      TruckRepository.getInstance().setPreviousTruck(truck);
    }
  }
}
