package com.cyrador.network;

import android.os.Handler;
import android.os.Looper;

import com.cyrador.utils.FirebaseConfigManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client for the app's own video server. The base URL is read from the Firestore config when the
 * instance is built; resetInstance() drops it so the next getInstance() takes a changed URL.
 */
public class RetrofitClient {

    private static RetrofitClient instance;
    private final ApiService apiService;

    private RetrofitClient() {
        String baseUrl = FirebaseConfigManager.getApiBaseUrl();
        // Retrofit resolves the relative endpoint paths only against a base URL ending in '/'.
        apiService = create(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/", ApiService.class);
    }

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) instance = new RetrofitClient();
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    public ApiService getApiService() {
        return apiService;
    }

    /** Builds a Retrofit service with Gson conversion; shared by the app's three clients. */
    static <T> T create(String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks update views, so they run on the main thread (Retrofit's default on a
                // device, stated here so that hosts which are not Dalvik do the same).
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(service);
    }
}
