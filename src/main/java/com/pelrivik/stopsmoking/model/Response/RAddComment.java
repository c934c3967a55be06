package com.pelrivik.stopsmoking.model.Response;

import com.google.gson.annotations.SerializedName;

/**
 * Response of addComment; getParam or getResult returns null when that key is absent from the
 * JSON.
 */
public class RAddComment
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

    /**
     * Inner (non-static) class; Gson still fills it from the "Param" object.
     */
    public class Param
    {
        /**
         * Stays 0 when the server omits it.
         */
        int complete_flag;

        // complete_flag return
        public int getComplete_flag()
        {
            return this.complete_flag;
        }
    }
}
