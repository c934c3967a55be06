package com.pelrivik.stopsmoking.model.Response;

import com.google.gson.annotations.SerializedName;

/**
 * Response of registerFCM; getParam or getResult returns null when that key is absent.
 */
public class RFCMRegister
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

        // complete_flag return
        public int getComplete_flag()
        {
            return this.complete_flag;
        }
    }
}
