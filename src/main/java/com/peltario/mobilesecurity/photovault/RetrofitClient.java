/*
 * Lazily builds one shared Retrofit service for APIInterface against BASE_URL_FP, with scalar
 * (plain-text) bodies and callbacks run by posting to the main looper. getInstance is synchronized
 * so concurrent first calls still create a single client, and both accessor methods hand out that
 * same service object.
 */
package com.peltario.mobilesecurity.photovault;

import android.os.Handler;
import android.os.Looper;

import com.peltario.mobilesecurity.myaccount.APIInterface;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    private static RetrofitClient instance = null;
    private final APIInterface api;

    private RetrofitClient() {
        // the replies of these pages are plain text; the screens read them on the main thread
        Handler mainThread = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder().baseUrl(APIInterface.BASE_URL_FP)
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
        api = retrofit.create(APIInterface.class);
    }

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public APIInterface referralCodeApi() {
        return api;
    }

    public APIInterface forgotPassApi() {
        return api;
    }
}
