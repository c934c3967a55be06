/*
 * Response wrapper used by both comment lookups. Gson fills Param with ad_enable, good_word and a
 * list of CommentData rows, next to the shared Result status.
 */
package com.pelrivik.stopsmoking.model.Response;

import com.pelrivik.stopsmoking.model.Common.CommentData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RGetComment
{
    //this will be the variable name in the json
    @SerializedName("Param")
    Param param = null;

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
        public int ad_enable;
        public String good_word;
        List<CommentData> comment_list = null;

        public List<CommentData> getComment_list()
        {
            return this.comment_list;
        }
        public int getAd_enable() { return this.ad_enable; }
        public String getGood_word() { return this.good_word; }
    }
}
