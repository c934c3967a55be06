/*
 * Retrofit interface with a single POST that sends an AppInfo body and expects an RAppInfo back.
 */
package com.pelrivik.stopsmoking.network.RInterface;

import com.pelrivik.stopsmoking.model.Request.AppInfo;
import com.pelrivik.stopsmoking.model.Response.RAppInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Common
{

    // 앱 정보 조회
    @POST("/sk_timer/app_info")
    Call<RAppInfo> getAppInfo(@Body AppInfo appInfov);

}
