/*
 * Creates a Retrofit client for Definition.SERVER_URL with Gson conversion, set up the same way as
 * RetrofitCreator. A header interceptor runs on every request, and full-body logging is added when
 * Definition.DEBUG_MODE is true. A new OkHttpClient and Retrofit are built on every call, and none
 * is cached.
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

public class RetrofitSSLCreator
{

    public static Retrofit createRetrofit()
    {

        // 로깅형태
        if (Definition.DEBUG_MODE == true)
        {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // At BODY level the logger prints each exchange in full, headers and bodies included.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            Interceptor interceptor = new Interceptor()
            {
                @Override
                public Response intercept(Chain chain) throws IOException
                {
                    // The request is rebuilt rather than changed in place, because OkHttp requests
                    // are immutable; URL, method and body are copied over.
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .addHeader("Accept", "Application/JSON")
                            .addHeader("App-Check", "APP_CHECK_TOKEN");
                    Request request = requestBuilder.build();

                    return chain.proceed(request);
                }
            };

            // The logger is added before the header interceptor, so it runs first and logs the
            // request without the Accept and App-Check headers.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(interceptor)
                    .build();

            // The base URL must end in a slash or Retrofit's build throws; the absolute paths in
            // the interfaces resolve against the host root.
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

            // This non-debug branch has no logging interceptor, so the client only adds the two
            // headers.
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
