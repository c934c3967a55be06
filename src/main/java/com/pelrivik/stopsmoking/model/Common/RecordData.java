/*
 * Plain record of smoke_num and smoke_price, with start and end dates kept as strings.
 */
package com.pelrivik.stopsmoking.model.Common;

public class RecordData
{
    public int record_id;
    public int smoke_num;
    public int smoke_price;
    public String start_date;
    public String end_date;
}
