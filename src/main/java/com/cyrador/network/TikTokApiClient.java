package com.cyrador.network;

import com.cyrador.models.TikTokResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Client for TikWM's TikTok API, the host that TikTokResponse resolves relative media paths
 * against.
 */
public class TikTokApiClient {

    public static final String DEFAULT_BASE_URL = "https://www.tikwm.com/";

    private static String baseUrl = DEFAULT_BASE_URL;
    private static TikTokService service;

    public interface TikTokService {
        @GET("api/")
        Call<TikTokResponse> getVideoInfoHD(@Query("url") String url, @Query("hd") int hd);
    }

    /** Points the client at another server, such as a local stand-in for runs and tests. */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        service = null;
    }

    public static synchronized TikTokService getService() {
        if (service == null) service = RetrofitClient.create(baseUrl, TikTokService.class);
        return service;
    }
}
