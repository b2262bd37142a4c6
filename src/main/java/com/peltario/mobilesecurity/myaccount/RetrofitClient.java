/*
 * getInstance builds the Retrofit client on its first call, under the class lock, and every later
 * call returns that same instance and its APIInterface proxy.
 */
package com.peltario.mobilesecurity.myaccount;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The account portal's Retrofit client (APIInterface on BASE_URL, JSON bodies).
 */
public class RetrofitClient {

    private static RetrofitClient instance = null;
    private final APIInterface myApi;

    private RetrofitClient() {
        // the screens read the replies on the main thread
        Handler mainThread = new Handler(Looper.getMainLooper());
        // Retrofit's builder throws if BASE_URL does not end in "/".
        Retrofit retrofit = new Retrofit.Builder().baseUrl(APIInterface.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
        myApi = retrofit.create(APIInterface.class);
    }

    /**
     * synchronized so two threads calling at once cannot build two clients.
     */
    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public APIInterface getMyApi() {
        return myApi;
    }
}
