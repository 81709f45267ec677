package com.cyrador.network;

import com.cyrador.models.RapidApiResponse;
import com.cyrador.utils.FirebaseConfigManager;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Client for RapidAPI's social media video downloader. The key comes from the Firestore config and
 * is sent, with the API's host, in RapidAPI's headers.
 */
public class RapidApiClient {

    public static final String DEFAULT_BASE_URL =
            "https://social-media-video-downloader.p.rapidapi.com/";

    private static String baseUrl = DEFAULT_BASE_URL;
    private static RapidApiService service;

    public interface RapidApiService {
        @GET("smvd/get/all")
        Call<RapidApiResponse> fetchVideo(@Query("url") String url,
                                          @Header("x-rapidapi-key") String apiKey,
                                          @Header("x-rapidapi-host") String host);
    }

    /** Points the client at another server, such as a local stand-in for runs and tests. */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        service = null;
    }

    public static synchronized RapidApiService getService() {
        if (service == null) service = RetrofitClient.create(baseUrl, RapidApiService.class);
        return service;
    }

    public static String getApiKey() {
        return FirebaseConfigManager.getRapidApiKey();
    }
}
