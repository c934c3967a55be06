package com.pelrivik.stopsmoking.model.Common;

/**
 * One comment entry as delivered inside RGetComment's comment_list by Gson.
 */
public class CommentData
{
    public int user_id;         // 유저 고유 id
    public int comment_id;      // 댓글 고유 id
    public int menu;
    public String nickname;     // 유저 닉네임
    public String date;         // 작성 날짜
    public String comment;      // 댓글 내용
    public String smokeTime;
}
