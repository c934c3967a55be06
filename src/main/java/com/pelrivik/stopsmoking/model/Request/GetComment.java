/*
 * Request body for fetching comments, carrying menu, profile_id, offset and load_flag alongside
 * the session keys and user.
 */
package com.pelrivik.stopsmoking.model.Request;

public class GetComment
{
    public String session_key;
    public String random_key;
    public long user_id;
    public int profile_id;
    public int menu;
    public int offset;
    public int load_flag;
}
