/*
 * Request body that sends an FCM token string for a given user and app.
 */
package com.pelrivik.stopsmoking.model.Request;

public class FCMRegister
{
    public String session_key;
    public String random_key;
    public String app_name;
    public long user_id;
    public String fcm;
}
