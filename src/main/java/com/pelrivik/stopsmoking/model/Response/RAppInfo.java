/*
 * Response wrapper that Gson fills from the app info call: the "Param" JSON object becomes Param
 * and "Result" becomes the shared Result status. Param holds the latest version, update and notice
 * messages, an update URL and an integer notice_enable flag, and each is read back through its
 * getter.
 */
package com.pelrivik.stopsmoking.model.Response;

import com.google.gson.annotations.SerializedName;

public class RAppInfo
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
        String latest_version;
        String update_msg;
        String update_url;
        String notice_msg;
        int notice_enable;

        public String getLatest_version()
        {
            return this.latest_version;
        }

        public String getUpdate_msg()
        {
            return this.update_msg;
        }

        public String getUpdate_url()
        { return  this.update_url; }

        public String getNotice_msg()
        {
            return this.notice_msg;
        }

        public int getNotice_enable()
        {
            return this.notice_enable;
        }
    }
}
