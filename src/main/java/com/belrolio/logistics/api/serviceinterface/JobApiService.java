/*
 * Retrofit declarations for the jobs collection: listing job actions for a spec, fetching changed
 * jobs, creating or updating one job, and posting read and receive timestamp maps.
 */
package com.belrolio.logistics.api.serviceinterface;

import com.belrolio.logistics.model.Job;
import com.belrolio.logistics.model.JobAction;
import com.belrolio.logistics.model.JobReadOrReceiveTimestampMaps;

import okhttp3.ResponseBody;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface JobApiService {

    /**
     * The fixed query part restricts the results to deleted=0, and spec is passed as the
     * in-jobSpecId filter.
     */
    @GET("collection/actions?deleted=0")
    Call<List<JobAction>> getJobActionList(@Query("in-jobSpecId") String spec);

    /**
     * The fixed query part asks for deleted values 0 and 1, sorted by ascending update time. The
     * caller supplies the gte-updated and gte-scheduledEndTimestamp values, the in-status filter,
     * and any extra filters through the map.
     */
    @GET("collection/jobs?deleted=0,1&q-order=asc-updated")
    Call<List<Job>> getJobs(@Query("gte-updated") long startDate,
                            @Query("gte-scheduledEndTimestamp") long scheduledEndTimestamp,
                            @Query("in-status") String status,
                            @QueryMap Map<String, String> filters);

    @POST("collection/jobs")
    Call<Job> createJob(@Body Job job);

    @PUT("collection/jobs/{id}")
    Call<ResponseBody> updateJob(@Path("id") long id, @Body Job job);

    @POST("collection/jobs/update_timestamps")
    Call<ResponseBody> updateJobReadAndReceiveTimestamps(@Body JobReadOrReceiveTimestampMaps maps);
}
