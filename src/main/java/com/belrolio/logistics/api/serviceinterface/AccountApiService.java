/*
 * Retrofit declaration of a GET that fetches the account list from collection/accounts.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.model.Account;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AccountApiService {

    @GET("collection/accounts")
    Call<List<Account>> getAccounts();

}
