/*
 * Retrofit declaration of a multipart POST to collection/files. Each metadata map entry becomes
 * its own named part next to the file part, and the response body is returned unparsed.
 */
package com.belrolio.logistics.api.serviceinterface;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface FileApiService {

    @Multipart
    @POST("collection/files")
    Call<ResponseBody> upload(@PartMap Map<String, RequestBody> metadata,
                              @Part MultipartBody.Part file);

}
