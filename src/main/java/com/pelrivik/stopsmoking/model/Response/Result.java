/*
 * Status pair shared by each response wrapper; JSON fields that are left out keep these initial
 * values.
 */
package com.pelrivik.stopsmoking.model.Response;

public class Result
{
    public int code = 0;
    public String msg = "";
}
