package com.belrolio.logistics.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.belrolio.logistics.dao.DatabaseSchema;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An account that holds operations data, either a hauler or an operator account.
 */
public class Account extends AbstractModel {

    /**
     * Placeholder hauler with ID 0 and empty strings, usable where an account is required but none
     * is selected.
     */
    public static final Account NO_ACCOUNT_HAULER = new Account(0, 0, 0, "", AccountType.HAULER.getTypeString(),
            "No Account", "", "", "", "");

    /**
     * Placeholder operator uses ID -2 so it never equals the hauler placeholder, which has ID 0.
     */
    public static final Account NO_ACCOUNT_OPERATOR = new Account(-2, 0, 0, "", AccountType.OPERATOR.getTypeString(),
            "No operator Account", "", "", "", "");

    /**
     * A user-understandable code for the account.
     */
    @SerializedName("code")
    private final String code;

    /**
     * The type of the account. This may be HAULER, OPERATOR or some other Account.
     */
    @SerializedName("type")
    private final String type;

    /**
     * The user-specified name of the account.
     */
    @SerializedName("name")
    private final String name;

    /**
     * A string of the account's time zone identifier.
     */
    @SerializedName("timeZone")
    private final String timeZone;

    /**
     * A URL of the account's image.
     */
    @SerializedName("image")
    private final String image;

    /**
     * The account's dispatch phone number.
     */
    @SerializedName("dispatchPhoneNumber")
    private final String dispatchPhoneNumber;

    /**
     * This is account twilio phone number.
     */
    @SerializedName("twilioPhoneNumber")
    private final String twilioPhoneNumber;

    /**
     * The JSON key "doNotAskOperatorOnShift" maps to this field; it is stored as 1 or 0 in the
     * database and is not set by the value constructor, so it defaults to false there.
     */
    @SerializedName("doNotAskOperatorOnShift")
    private boolean operatorSetOnJob;

    /**
     * Columns are looked up by name, so a missing column throws IllegalArgumentException instead
     * of reading the wrong index.
     */
    public Account(Cursor cursor) {
        super(cursor.getLong(
                        cursor.getColumnIndexOrThrow(
                                DatabaseSchema.Accounts.AccountColumns.ID.getColumnName())),
                cursor.getLong(
                        cursor.getColumnIndexOrThrow(
                                DatabaseSchema.Accounts.AccountColumns.CREATED.getColumnName())),
                cursor.getLong(
                        cursor.getColumnIndexOrThrow(
                                DatabaseSchema.Accounts.AccountColumns.UPDATED.getColumnName())));

        code = cursor.getString(
                cursor.getColumnIndexOrThrow(
                        DatabaseSchema.Accounts.AccountColumns.CODE.getColumnName()));

        type = cursor.getString(
                cursor.getColumnIndexOrThrow(
                        DatabaseSchema.Accounts.AccountColumns.TYPE.getColumnName()));

        name = cursor.getString(
                cursor.getColumnIndexOrThrow(
                        DatabaseSchema.Accounts.AccountColumns.NAME.getColumnName()));

        timeZone = cursor.getString(
                cursor.getColumnIndexOrThrow(
                        DatabaseSchema.Accounts.AccountColumns.TIME_ZONE.getColumnName()));

        image = cursor.getString(
                cursor.getColumnIndexOrThrow(
                        DatabaseSchema.Accounts.AccountColumns.IMAGE.getColumnName()));
        dispatchPhoneNumber = cursor.getString(
                cursor.getColumnIndexOrThrow(
                        DatabaseSchema.Accounts.AccountColumns.DISPATCH_PHONE_NUMBER.getColumnName()));

        twilioPhoneNumber = cursor.getString(
                cursor.getColumnIndexOrThrow(
                        DatabaseSchema.Accounts.AccountColumns.TWILIO_PHONE_NUMBER.getColumnName()));

        // Any stored value other than 1, including 0, reads as false.
        operatorSetOnJob = cursor.getInt(
                cursor.getColumnIndexOrThrow(
                        DatabaseSchema.Accounts.AccountColumns.DONOTASKOPERATORONSHIFT.getColumnName())) == 1;
    }

    /**
     * Constructs an account from its values.
     *
     * @param id                  the service-derived ID
     * @param created             the timestamp of creation of the record
     * @param updated             the last timestamp of update of the record
     * @param code                the code of the account
     * @param type                the type of the account (hauler or operator)
     * @param name                the name of the account
     * @param timeZone            the time zone of the account
     * @param image               the image URI of the account
     * @param dispatchPhoneNumber the dispatch phone number of the account
     */
    public Account(long id, long created, long updated, String code, String type, String name, String timeZone, String image,
                    String dispatchPhoneNumber, String twilioPhoneNumber) {
        super(id, created, updated);
        this.code = code;
        this.type = type;
        this.name = name;
        this.timeZone = timeZone;
        this.image = image;
        this.dispatchPhoneNumber = dispatchPhoneNumber;
        this.twilioPhoneNumber = twilioPhoneNumber;
    }


    public String getAccountCode() {
        return code;
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put(DatabaseSchema.Accounts.AccountColumns.ID.getColumnName(), getId());
        values.put(DatabaseSchema.Accounts.AccountColumns.CREATED.getColumnName(), getCreated());
        values.put(DatabaseSchema.Accounts.AccountColumns.UPDATED.getColumnName(), getUpdated());
        values.put(DatabaseSchema.Accounts.AccountColumns.CODE.getColumnName(), getAccountCode());
        // Writes the resolved type string rather than the raw field, so an unknown or null type is
        // persisted as "operator".
        values.put(DatabaseSchema.Accounts.AccountColumns.TYPE.getColumnName(), getType().getTypeString());
        values.put(DatabaseSchema.Accounts.AccountColumns.NAME.getColumnName(), getAccountName());
        values.put(DatabaseSchema.Accounts.AccountColumns.TIME_ZONE.getColumnName(), timeZone);
        values.put(DatabaseSchema.Accounts.AccountColumns.IMAGE.getColumnName(), image);
        values.put(DatabaseSchema.Accounts.AccountColumns.DISPATCH_PHONE_NUMBER.getColumnName(), getAccountDispatchPhoneNumber());
        values.put(DatabaseSchema.Accounts.AccountColumns.TWILIO_PHONE_NUMBER.getColumnName(), twilioPhoneNumber);
        values.put(DatabaseSchema.Accounts.AccountColumns.DONOTASKOPERATORONSHIFT.getColumnName(), operatorSetOnJob ? 1 : 0);
        return values;
    }

    public String getAccountDispatchPhoneNumber() {
        return dispatchPhoneNumber;
    }

    /**
     * Returns null when the image string is not a valid URL, including empty strings like those in
     * the placeholder accounts.
     */
    public URL getImageURL() {
        try {
            return new URL(image);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getAccountName() {
        return name;
    }

    public boolean isHaulerAccount() {
        return getType().equals(AccountType.HAULER);
    }

    public boolean isOperatorAccount() {
        return getType().equals(AccountType.OPERATOR);
    }


    public boolean isAccountOperatorSetOnJob() {
        return operatorSetOnJob;
    }

    @Override
    public String toString() {
        return getAccountName();
    }

    /**
     * Unknown or null type strings fall back to OPERATOR, so isOperatorAccount is true for
     * anything not exactly "hauler".
     */
    private AccountType getType() {
        for (AccountType t : AccountType.values()) {
            if (t.getTypeString().equals(type)) {
                return t;
            }
        }
        return AccountType.OPERATOR;
    }

    public static enum AccountType {
        HAULER("hauler"),
        OPERATOR("operator");

        private final String typeString;

        AccountType(String typeString) {
            this.typeString = typeString;
        }

        public String getTypeString() {
            return typeString;
        }
    }
}
