package com.pelrivik.stopsmoking.model.Request;

/**
 * Request body for getAppInfo; it is sent without session fields.
 */
public class AppInfo
{
    // 디바이스 APP 버전
    public String app_version;
}
