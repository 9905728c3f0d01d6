package com.solmera.ngage.controllers.networks;

import com.solmera.ngage.util.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NgageClient implements Constants{
    public static Retrofit getNgageClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        // The base URL carries no path, so the endpoint paths decide the full request URL.
        return new Retrofit.Builder()
                .baseUrl(SCHEME + "://" + HOST + ":" + PORT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }
}
