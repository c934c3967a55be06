/*
 * Plain data holder pairing an integer bg_id with a bg_name string.
 */
package com.pelrivik.stopsmoking.model.Common;

public class BackgroundData
{
    public int bg_id;
    public String bg_name;
}
