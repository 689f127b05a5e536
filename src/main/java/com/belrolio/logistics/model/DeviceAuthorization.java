/*
 * Pairs a device ID with a token under the JSON names deviceId and token; the constructor takes
 * only the device ID and sets the token to an empty string.
 */
package com.belrolio.logistics.model;

import com.google.gson.annotations.SerializedName;

public class DeviceAuthorization {

    @SerializedName("deviceId")
    private final String deviceId;

    @SerializedName("token")
    private final String token;

    public DeviceAuthorization(String deviceId) {
        this.deviceId = deviceId;
        this.token = "";
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }
}
