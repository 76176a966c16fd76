/*
 * Retrofit interface for the current-weather endpoint, with a factory that builds one shared
 * client.
 */
package com.gallador.mobile.pandumudikpreview.weather.model;

import android.content.Context;

import com.gallador.api.util.IpGenerator;
import com.gallador.mobile.pandumudikpreview.weather.model.result.WeatherResult;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public interface WeatherRemoteDataSource {

    @GET("/api/weather/current")
    Call<WeatherResult> listWeather();

    class Factory {

        /**
         * Built on the first create call and reused afterwards.
         */
        private static WeatherRemoteDataSource weatherRemoteDataSource;

        /**
         * The server address comes from the Context given on the first call; later calls return
         * the cached instance whatever Context they pass.
         */
        public static WeatherRemoteDataSource create(Context context) {
            if (weatherRemoteDataSource==null) {
                Retrofit retrofit = new Retrofit.Builder()
                                        .baseUrl(new IpGenerator(context).getIp())
                                        .addConverterFactory(GsonConverterFactory.create())
                                        .build();
                weatherRemoteDataSource = retrofit.create(WeatherRemoteDataSource.class);
            }

            return weatherRemoteDataSource;
        }

    }
}
