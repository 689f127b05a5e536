/*
 * Holds an immutable email and password pair, which Gson serializes as a JSON object with "email"
 * and "password" fields because of the SerializedName keys.
 */
package com.belrolio.logistics.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the user login.
 */
public class LoginRequest {

    @SerializedName("email")
    private final String email;

    @SerializedName("password")
    private final String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
