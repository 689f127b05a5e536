/*
 * Describes the running Android device for serialization under the JSON names in the annotations.
 * The public constructor requires a push token. It fills the ID, model and OS version from
 * DeviceUtils and the platform, and passes the caller's phone number to
 * DeviceUtils.getPhoneNumber. NO_DEVICE is an empty placeholder built through the private
 * constructor. Only the push token can change after construction, and equality rests on the device
 * ID alone.
 */
package com.belrolio.logistics.model;

import android.os.Build;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.operations.DeviceUtils;

/**
 * A representation of an android device.
 */
public final class Device {
    private static final String CLIENT_OS = "Android";
    /**
     * Every field, the push token included, is an empty string, so NO_DEVICE equals any other
     * Device whose ID is also empty.
     */
    public static final Device NO_DEVICE = new Device("", "", "", "", "", "", "");

    /**
     * A unique identifier for the device.
     */
    @SerializedName("deviceId")
    private final String deviceId;

    /**
     * The device model retrieved from the API.
     */
    @SerializedName("model")
    private final String deviceModel;

    /**
     * The phone number gotten from the API.
     */
    @SerializedName("phoneNumber")
    private final String devicePhoneNumber;

    /**
     * The version of the app.
     */
    @SerializedName("appVersion")
    private final String appVersion;

    /**
     * The operating system of the device.
     */
    @SerializedName("os")
    private final String deviceOperatingSystem;

    /**
     * The operating system version of the device.
     */
    @SerializedName("osVersion")
    private final String deviceOsVersion;

    /**
     * The push notification token of the device.
     */
    @SerializedName("pushNotificationId")
    private String pushNotificationId;

    /**
     * Construct a device from the retrieved instance information.
     */
    public Device(String staticDevicePhoneNumber, String pushNotificationId) {
        // Checked first, so a null token throws NullPointerException before the application
        // instance or DeviceUtils is consulted.
        Preconditions.checkNotNull(pushNotificationId);
        ShaleApplication context = ShaleApplication.getInstance();
        this.deviceId = DeviceUtils.getAndroidId(context);
        this.deviceModel = android.os.Build.MODEL;

        this.devicePhoneNumber = DeviceUtils.getPhoneNumber(context, staticDevicePhoneNumber);
        // The app version is a fixed literal, not read from the installed package, so it stays
        // this value whatever build runs.
        this.appVersion = "2.1.9";
        this.deviceOperatingSystem = CLIENT_OS;
        this.deviceOsVersion = android.os.Build.VERSION.RELEASE;

        this.pushNotificationId = pushNotificationId;
    }

    /**
     * Assigns every field as given with no checks; in this class it is used only to build
     * NO_DEVICE.
     */
    private Device(String deviceId, String deviceModel, String devicePhoneNumber,
                   String appVersion, String deviceOperatingSystem, String deviceOsVersion,
                   String pushNotificationId) {
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.devicePhoneNumber = devicePhoneNumber;
        this.appVersion = appVersion;
        this.deviceOperatingSystem = deviceOperatingSystem;
        this.deviceOsVersion = deviceOsVersion;
        this.pushNotificationId = pushNotificationId;
    }

    /**
     * Only deviceId is compared, so two Devices with the same ID but different tokens or phone
     * numbers are equal.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof Device) &&
                (((Device) o).getDeviceId().equals(getDeviceId()));
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The push token is the only field that can change after construction.
     */
    public void setPushNotificationId(String pushNotificationId) {
        this.pushNotificationId = pushNotificationId;
    }

    /**
     * The push token appears under the label pushToken, not under its serialized name
     * pushNotificationId.
     */
    @Override public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("deviceId", deviceId)
                .add("deviceModel", deviceModel)
                .add("devicePhoneNumber", devicePhoneNumber)
                .add("appVersion", appVersion)
                .add("deviceOperatingSystem", deviceOperatingSystem)
                .add("deviceOsVersion", deviceOsVersion)
                .add("pushToken", pushNotificationId)
                .toString();
    }

}
