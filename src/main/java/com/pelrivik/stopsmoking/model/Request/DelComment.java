/*
 * Request body for deleting a comment, naming user_id, a_user_id, comment_id and post_id.
 */
package com.pelrivik.stopsmoking.model.Request;

public class DelComment
{
    public String session_key;
    public String random_key;
    public long user_id;
    public long a_user_id;
    public int comment_id;
    public int post_id;
}
