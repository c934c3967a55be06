/*
 * Response wrapper for the nickname change. Gson maps "Result" to the shared status, and maps
 * "Param" to a complete_flag plus the changed_nickname string that the server sends back.
 */
package com.pelrivik.stopsmoking.model.Response;

import com.google.gson.annotations.SerializedName;

public class RChangeNickname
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
        String changed_nickname;

        public int getComplete_flag()
        {
            return this.complete_flag;
        }

        public String getChanged_nickname() { return this.changed_nickname; }
    }
}
