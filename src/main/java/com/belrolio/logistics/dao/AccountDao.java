/*
 * Reads and stores accounts. It maps the accounts table through ModelTable, keeps the current
 * hauler as JSON and the current operator as an ID in preferences, and downloads all accounts from
 * the API. The constructor has Injector fill api and gson, and the hauler methods and download
 * depend on those fields.
 */
package com.belrolio.logistics.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Preconditions;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.belrolio.logistics.ShaleApplication;
import com.belrolio.logistics.api.injector.Injector;
import com.belrolio.logistics.api.serviceinterface.AccountApiService;
import com.belrolio.logistics.model.Account;
import com.belrolio.logistics.operations.ErrorReporter;
import com.belrolio.logistics.operations.PrefsStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AccountDao extends ModelTable<Account> {

    private static AccountDao instance;
    public static final String TAG = AccountDao.class.getSimpleName();
    /**
     * These fields are package-private so the members injector can assign them.
     */
    AccountApiService api;
    Gson gson;

    public AccountDao() {
        super(
                "accounts",
                DatabaseSchema.Accounts.CREATE_TABLE_SQL,
                DatabaseSchema.Accounts.AccountColumns.ID.getColumnName(),
                DatabaseSchema.Accounts.AccountColumns.getAllColumnNames());
        // This must run in the constructor, because getCurrentHauler, setCurrentHauler and
        // download use the gson and api fields it fills.
        Injector.getApiComponent().inject(this);
    }

    public static synchronized AccountDao getInstance() {
        if (instance == null) {
            instance = new AccountDao();
        }
        return instance;
    }

    @Override
    public Account fromCursor(Cursor cursor) {
        return new Account(cursor);
    }

    public Account getCurrentHauler() {
        // The whole Account is kept as JSON in preferences, so this returns a snapshot taken when
        // setCurrentHauler ran, not a table lookup.
        return gson.fromJson(PrefsStore.getStringPref("current_hauler", ""), Account.class);
    }

    public void setCurrentHauler(Account account) {
        // Throws IllegalArgumentException for a non-hauler account before anything is stored.
        Preconditions.checkArgument(account.isHaulerAccount());
        PrefsStore.putStringPref("current_hauler", gson.toJson(account));
    }

    public Account getCurrentOperator() {
        // Only the ID is stored, and getOrDefault is given NO_ACCOUNT_OPERATOR as the fallback.
        return getOrDefault(getLongPref("current_operator"),
                Account.NO_ACCOUNT_OPERATOR);
    }

    public void setCurrentOperator(Account account) {
        Preconditions.checkArgument(account.isOperatorAccount());
        setLongPref("current_operator", account.getId());
    }

    public void setCurrentOperatorId(long id) {
        // Skips the operator-type check that setCurrentOperator applies.
        setLongPref("current_operator", id);
    }

    public long getCurrentOperatorId() {
        long id = getLongPref("current_operator");
        // A stored 0 counts as unset. For example, after setCurrentOperatorId(0) this returns
        // NO_ACCOUNT_OPERATOR's ID rather than 0.
        if (id == 0) {
            id = Account.NO_ACCOUNT_OPERATOR.getId();
        }
        return id;
    }

    public List<Account> getAccountsByType(Account.AccountType type) {
        Cursor cursor = null;
        Preconditions.checkNotNull(type);
        SQLiteDatabase db = ShaleApplication.getInstance().getDatabase();
        // The query runs inside a transaction. On an exception the transaction ends without being
        // marked successful, and the rows read before the failure are still returned.
        db.beginTransaction();
        List<Account> result = new ArrayList<>(10);
        try {
            String selection = DatabaseSchema.Accounts.AccountColumns.TYPE.getColumnName();
            String where = type.getTypeString();
            cursor = db.rawQuery("SELECT * FROM " + tableName 
                    + " WHERE "+ selection + " = '" + where + "';", null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // adds nothing and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(new Account(cursor));
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error getting Accounts by Type", e);
            Crashlytics.logException(e);
            FirebaseCrash.report(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return result;
    }

    @Override
    public List<Account> download(int offset, long lastUpdated, int limit) {
        // offset, lastUpdated and limit are ignored, and every call fetches the full account list.
        List<Account> accounts = null;
        try {
            // execute() is synchronous, so this blocks the calling thread for the whole request.
            Response<List<Account>> response = api.getAccounts().execute();
            if (response.isSuccessful()) {
                accounts = response.body();
            } else {
                ErrorReporter.reportErrorBody(TAG, response);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error downloading Accounts", e);
            Crashlytics.logException(e);
            FirebaseCrash.report(e);
        }
        // null, not an empty list, signals an unsuccessful HTTP response or an IOException.
        return accounts;
    }
}
