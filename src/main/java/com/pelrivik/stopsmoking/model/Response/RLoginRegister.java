/*
 * Response to the register and login call, deserialized by Gson: "Result" gives the shared status
 * and "Param" carries complete_flag, a long user_id, an access_key string and the nickname.
 * Param's fields have no annotations, so their names must match the JSON keys exactly for Gson to
 * fill them.
 */
package com.pelrivik.stopsmoking.model.Response;

import com.google.gson.annotations.SerializedName;

public class RLoginRegister
{
    //this will be the variable name in the json
    @SerializedName("Param")
    Param param;

    @SerializedName("Result")
    Result result;

    public Result getResult()
    {
        return this.result;
    }

    public Param getParam()
    {
        return this.param;
    }

    public class Param
    {
        int complete_flag;
        long user_id;
        String access_key;
        String nickname;

        // complete_flag return
        public int getComplete_flag()
        {
            return this.complete_flag;
        }

        // user_id return
        public long getUser_id()
        {
            return this.user_id;
        }

        // access_key
        public String getAccess_key()
        {
            return this.access_key;
        }

        // nickname
        public String getNickname()
        {
            return this.nickname;
        }
    }
}
