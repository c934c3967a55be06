/*
 * Builds a Retrofit instance for Definition.SERVER_URL, with Gson converting request and response
 * bodies. Every request passes through an interceptor that adds Accept and App-Check headers, and
 * when Definition.DEBUG_MODE is true an HttpLoggingInterceptor is installed as well. Each call
 * builds a new OkHttpClient and Retrofit, so callers who want to share one client must keep the
 * result themselves.
 */
package com.pelrivik.stopsmoking.network.RCreator;

import com.pelrivik.stopsmoking.manager.Definition;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitCreator
{

    public static Retrofit createRetrofit()
    {
        // 로깅형태
        if (Definition.DEBUG_MODE == true)
        {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY level prints the headers and the full body of each request and response.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            Interceptor interceptor = new Interceptor()
            {
                @Override
                public Response intercept(Chain chain) throws IOException
                {
                    // newBuilder starts from a copy of the original request, so its URL, method
                    // and body carry over and only the two headers are added.
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .addHeader("Accept", "Application/JSON")
                            .addHeader("App-Check", "APP_CHECK_TOKEN");
                    Request request = requestBuilder.build();

                    return chain.proceed(request);
                }
            };

            // Application interceptors run in the order they are added, so the logger sees each
            // request before the header interceptor runs and does not print those two headers.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor)
                    .addInterceptor(interceptor)
                    .build();

            // Retrofit requires the base URL to end with a slash, and interface paths that start
            // with a slash replace any path the base URL has.
            Retrofit retrofits = new Retrofit.Builder()
                    .baseUrl(Definition.SERVER_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            return retrofits;

        }
        else
        {
            Interceptor interceptor = new Interceptor()
            {
                @Override
                public Response intercept(Chain chain) throws IOException
                {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .addHeader("Accept", "Application/JSON")
                            .addHeader("App-Check", "APP_CHECK_TOKEN");
                    Request request = requestBuilder.build();

                    return chain.proceed(request);
                }
            };

            // Without debug mode only the header interceptor is installed, so nothing is logged.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(interceptor)
                    .build();

            Retrofit retrofits = new Retrofit.Builder()
                    .baseUrl(Definition.SERVER_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            return retrofits;
        }
    }
}
