/*
 * Retrofit interface for the comment, report, FCM and nickname calls. Each is a POST whose request
 * body carries session_key, random_key and user_id together with the call's own fields. Each
 * method returns a Retrofit Call, which does nothing until execute or enqueue is called on it.
 */
package com.pelrivik.stopsmoking.network.RInterface;

import com.pelrivik.stopsmoking.model.Request.AddComment;
import com.pelrivik.stopsmoking.model.Request.ChangeNickname;
import com.pelrivik.stopsmoking.model.Request.DelComment;
import com.pelrivik.stopsmoking.model.Request.FCMRegister;
import com.pelrivik.stopsmoking.model.Request.GetComment;
import com.pelrivik.stopsmoking.model.Request.Report;
import com.pelrivik.stopsmoking.model.Response.RAddComment;
import com.pelrivik.stopsmoking.model.Response.RChangeNickname;
import com.pelrivik.stopsmoking.model.Response.RDelComment;
import com.pelrivik.stopsmoking.model.Response.RFCMRegister;
import com.pelrivik.stopsmoking.model.Response.RGetComment;
import com.pelrivik.stopsmoking.model.Response.RReport;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * getComment and getCommentProfile take the same GetComment body and decode into RGetComment, so
 * both endpoints must answer with the same JSON shape.
 */
public interface Session
{
    // 댓글 조회
    @POST("/sk_timer/get_comment_new")
    Call<RGetComment> getComment(@Body GetComment getCommentv);

    // 프로필 댓글 조회
    @POST("/sk_timer/get_comment_profile")
    Call<RGetComment> getCommentProfile(@Body GetComment getCommentv);

    // 댓글 쓰기
    @POST("/sk_timer/add_comment_new")
    Call<RAddComment> addComment(@Body AddComment addCommentv);

    // 댓글 삭제
    @POST("/sk_timer/del_comment")
    Call<RDelComment> delComment(@Body DelComment delCommentv);

    // 신고
    @POST("/sk_timer/report")
    Call<RReport> report(@Body Report reportv);

    // FCM 등록
    @POST("/sk_timer/fcm_register")
    Call<RFCMRegister> registerFCM(@Body FCMRegister fcmRegisterv);

    // 닉네임 변경
    @POST("/sk_timer/change_nickname")
    Call<RChangeNickname> changeNickname(@Body ChangeNickname changeNickPost);

}
