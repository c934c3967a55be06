/*
 * Request body for posting a comment, carrying the session keys, user, menu, post and comment
 * text.
 */
package com.pelrivik.stopsmoking.model.Request;

public class AddComment
{
    public String session_key;
    public String random_key;
    public long user_id;
    public String smokeTime;
    public int menu;
    public int post_id;
    public String comment;
}
