package com.pelrivik.stopsmoking.model.Request;

/**
 * Request body for goRegister; it carries no session fields.
 */
public class LoginRegister
{
    // 앱 이름
    public String app_name;

    // 닉네임
    public String nickname;

    // 하루 흡연량 정보
    public int smoking_num;

    // 금연 저축액 관련 정보
    public int smoking_price;
}
