/*
 * Retrofit interface for registration and login: it posts a LoginRegister body, which carries no
 * session keys, and returns RLoginRegister.
 */
package com.pelrivik.stopsmoking.network.RInterface;

import com.pelrivik.stopsmoking.model.Request.LoginRegister;
import com.pelrivik.stopsmoking.model.Response.RLoginRegister;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SSL
{

    // 회원가입 및 로그인
    @POST("/sk_timer/register_new")
    Call<RLoginRegister> goRegister(@Body LoginRegister loginRegisterv);

}
