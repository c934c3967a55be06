/*
 * Lazy process-wide singleton that builds the Retrofit service interfaces once and hands out
 * request Calls for the app's server features. Common and Session are created from one shared
 * Retrofit instance from RetrofitCreator, while SSL comes from a separate instance from
 * RetrofitSSLCreator. Every public method forwards its request body to the matching interface
 * method and returns the Call without running it, so the caller decides whether to execute or
 * enqueue it.
 */
package com.pelrivik.stopsmoking.network.RManager;

import com.pelrivik.stopsmoking.model.Request.AddComment;
import com.pelrivik.stopsmoking.model.Request.AppInfo;
import com.pelrivik.stopsmoking.model.Request.ChangeNickname;
import com.pelrivik.stopsmoking.model.Request.DelComment;
import com.pelrivik.stopsmoking.model.Request.FCMRegister;
import com.pelrivik.stopsmoking.model.Request.GetComment;
import com.pelrivik.stopsmoking.model.Request.LoginRegister;
import com.pelrivik.stopsmoking.model.Request.Report;
import com.pelrivik.stopsmoking.model.Response.RAddComment;
import com.pelrivik.stopsmoking.model.Response.RAppInfo;
import com.pelrivik.stopsmoking.model.Response.RChangeNickname;
import com.pelrivik.stopsmoking.model.Response.RDelComment;
import com.pelrivik.stopsmoking.model.Response.RFCMRegister;
import com.pelrivik.stopsmoking.model.Response.RGetComment;
import com.pelrivik.stopsmoking.model.Response.RLoginRegister;
import com.pelrivik.stopsmoking.model.Response.RReport;
import com.pelrivik.stopsmoking.network.RCreator.RetrofitCreator;
import com.pelrivik.stopsmoking.network.RCreator.RetrofitSSLCreator;
import com.pelrivik.stopsmoking.network.RInterface.Common;
import com.pelrivik.stopsmoking.network.RInterface.SSL;
import com.pelrivik.stopsmoking.network.RInterface.Session;

import retrofit2.Call;
import retrofit2.Retrofit;

public class RetrofitManager {

    private static volatile RetrofitManager retrofitManager;
    /**
     * The three interface fields are private and assigned only in the constructor, so every caller
     * of getInstance shares the same three proxies.
     */
    private Common common;
    private Session session;
    private SSL ssl;

    /**
     * Double-checked lazy creation under the class lock. The second null check inside the lock
     * keeps two racing threads from both constructing, and the volatile field keeps either from
     * seeing the instance before its fields are written.
     */
    public static RetrofitManager getInstance() {
        if (retrofitManager == null) {
            synchronized (RetrofitManager.class) {
                if (retrofitManager == null) {
                    retrofitManager = new RetrofitManager();
                }
            }
        }
        return retrofitManager;
    }

    /**
     * Private, so getInstance is the only way to get an instance. If either creator throws here,
     * the exception leaves getInstance before the static field is assigned, and the next call
     * tries construction again.
     */
    private RetrofitManager() {
        Retrofit retrofit = RetrofitCreator.createRetrofit();
        common = retrofit.create(Common.class);
        session = retrofit.create(Session.class);
        // This interface is built from RetrofitSSLCreator's own Retrofit rather than the shared
        // one used for Common and Session.
        ssl = RetrofitSSLCreator.createRetrofit().create(SSL.class);
    }

    /**
     * Registration and login is the only request sent through the ssl interface.
     */
    public Call<RLoginRegister> goRegister(LoginRegister loginRegister) {
        return ssl.goRegister(loginRegister);
    }

    public Call<RAppInfo> getAppInfo(AppInfo appInfo) {
        return common.getAppInfo(appInfo);
    }

    public Call<RChangeNickname> changeNickname(ChangeNickname changeNickname) {
        return session.changeNickname(changeNickname);
    }

    public Call<RFCMRegister> registerFCM(FCMRegister fcmRegister) {
        return session.registerFCM(fcmRegister);
    }
    public Call<RGetComment> getComment(GetComment getComment) {
        return session.getComment(getComment);
    }
    /**
     * Uses the same request and response types as getComment and differs only in which Session
     * endpoint is called.
     */
    public Call<RGetComment> getCommentProfile(GetComment getComment) {
        return session.getCommentProfile(getComment);
    }
    public Call<RAddComment> addComment(AddComment addComment) {
        return session.addComment(addComment);
    }

    public Call<RDelComment> delComment(DelComment delComment) {
        return session.delComment(delComment);
    }

    public Call<RReport> report(Report report) {
        return session.report(report);
    }
}
