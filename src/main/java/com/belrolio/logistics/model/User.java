/*
 * An account user read from JSON, with Gson filling each field from the key named in its
 * SerializedName. It has no database row form: getContentValues always throws, so a User must not
 * be handed to code that collects ContentValues from models.
 */
package com.belrolio.logistics.model;

import android.content.ContentValues;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class User extends AbstractModel {
    // ===========================================================
    // Members
    // ===========================================================
    @SerializedName("name") private final String name;
    @SerializedName("email") private final String email;
    @SerializedName("truckCompanyId") private final long truckCompanyId;
    @SerializedName("token") private final String token;
    /**
     * Stays null when the JSON has no accounts key, so read it through getAccounts rather than
     * directly.
     */
    @SerializedName("accounts") private final List<Account> accounts;

    // ===========================================================
    // Constructors
    // ===========================================================
    public User(long id, long created, long updated, String name, String email, long truckCompanyId, String token, List<Account> accounts) {
        super(id, created, updated);

        this.name = name;
        this.email = email;
        this.truckCompanyId = truckCompanyId;
        this.token = token;
        this.accounts = accounts;
    }

    public List<Account> getAccounts() {
        // A null list gives a new empty list on each call, so items added to that list are not
        // kept; a non-null list is returned as held, not copied.
        return accounts == null ? new ArrayList<Account>() : accounts;
    }

    @Override
    public ContentValues getContentValues() {
        throw new UnsupportedOperationException("You shouldn't be trying to insert this into a database.");
    }

    // ===========================================================
    // java.lang.Object Methods (and overrides)
    // ===========================================================
    @Override
    public String toString() {
        // The accounts list is left out of this text, and the session token is masked.
        return MoreObjects.toStringHelper(this)
                .add("id", getId())
                .add("name", name)
                .add("email", email)
                .add("truckCompanyId", truckCompanyId)
                .add("token", token == null ? null : "****")
                .toString();
    }

    // ===========================================================
    // Getters and Setters
    // ===========================================================
    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

}
