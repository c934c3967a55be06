/*
 * Request body for reporting a comment, identified by comment_user_id and comment_id, with an
 * integer report_type.
 */
package com.pelrivik.stopsmoking.model.Request;

public class Report
{
    public String session_key;
    public String random_key;
    public long user_id;
    public int comment_user_id;
    public int comment_id;
    public int report_type;
}
