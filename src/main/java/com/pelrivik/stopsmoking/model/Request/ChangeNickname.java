/*
 * Request body asking the server to change a user's nickname to new_nickname.
 */
package com.pelrivik.stopsmoking.model.Request;

public class ChangeNickname
{
    public String session_key;
    public String random_key;
    public long user_id;
    public String new_nickname;
}
