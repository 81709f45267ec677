/*
 * Retrofit endpoint definitions whose paths resolve against the Retrofit base URL. Both POST calls
 * send a DownloadRequest as the body and decode DownloadResponse, and nothing is sent until the
 * returned Call is executed or enqueued.
 */
package com.cyrador.network;

import com.cyrador.models.DownloadRequest;
import com.cyrador.models.DownloadResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiService {
    @POST("info")
    Call<DownloadResponse> getVideoInfo(@Body DownloadRequest request);

    @POST("download")
    Call<DownloadResponse> getDownloadInfo(@Body DownloadRequest request);

    /**
     * Call<Void> discards any response body, so only the HTTP status is useful.
     */
    @GET("health")
    Call<Void> healthCheck();
}
