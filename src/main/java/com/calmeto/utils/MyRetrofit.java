/*
 * Builds one Retrofit client for the app's server and hands out the same RetrofitAPI proxy on
 * every later call. The Gson instance, logging interceptor and OkHttp client are created when the
 * class loads. getRetrofitAPI creates the Retrofit instance lazily against ClassGlobal.Base_Url.
 */
package com.calmeto.utils;

import android.util.Log;

import com.calmeto.ClassGlobal;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MyRetrofit {

    /**
     * Lenient mode lets Gson accept loosely formed JSON, such as unquoted names, instead of
     * failing the call.
     */
    private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    /**
     * BODY level logs request and response headers and bodies at warning level under the tag
     * Retro.
     */
    private static HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.w("Retro", message);
        }
    }).setLevel(HttpLoggingInterceptor.Level.BODY);

    // Http Client Builder
    private static OkHttpClient client = new OkHttpClient.Builder().
            connectTimeout(5, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(interceptor)
            .build();

    private static Retrofit retrofit = null;
    private static RetrofitAPI apiService = null;

    public static RetrofitAPI getRetrofitAPI() {
        if (retrofit == null || apiService == null) {
            // Scalars is registered before Gson, and Retrofit uses the first factory that accepts
            // a type. String request parts therefore go out as plain text, while model types go
            // through Gson. The builder throws if the base URL does not end in a slash.
            retrofit = new Retrofit.Builder()
                    .baseUrl(ClassGlobal.Base_Url)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            apiService = retrofit.create(RetrofitAPI.class);
        }
        return apiService;
    }
}
