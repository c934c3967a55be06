/*
 * Shows one saved smoking record as a RecyclerView row. The constructor looks up seven text views,
 * gives them the app's normal font and makes the whole row clickable. setData then writes the date
 * range, elapsed time, price and count from a RecordData, and a tap hands the row's adapter
 * position to the listener. setData relies on the views that initView found, so the constructor
 * must have run first.
 */
package com.pelrivik.stopsmoking.container;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.model.Common.RecordData;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Called on every row tap without a null check, so a null listener throws when the row is
     * tapped.
     */
    public MainListClickListener clickListener;

    /**
     * The three Unit views only get the font here; setData writes text to the other four.
     */
    TextView textSmokingDate, textSmokingDdayUnit, textSmokingDday, textSmokingPriceUnit, textSmokingPrice, textSmokingNumUnit, textSmokingNum;

    public RecordListViewHolder(View view, MainListClickListener listener) {
        super(view);
        clickListener = listener;
        view.setOnClickListener(this);

        initView(view);
        setBtnClickListener();
    }

    // 뷰 초기화
    public void initView(View view) {
        textSmokingDate = view.findViewById(R.id.textSmokingDate);
        textSmokingDdayUnit = view.findViewById(R.id.textSmokingDdayUnit);
        textSmokingDday = view.findViewById(R.id.textSmokingDday);
        textSmokingPriceUnit = view.findViewById(R.id.textSmokingPriceUnit);
        textSmokingPrice = view.findViewById(R.id.textSmokingPrice);
        textSmokingNumUnit = view.findViewById(R.id.textSmokingNumUnit);
        textSmokingNum = view.findViewById(R.id.textSmokingNum);

        // font
        MApp.getMAppContext().setNormalFontToView(textSmokingDate, textSmokingDdayUnit, textSmokingDday, textSmokingPriceUnit, textSmokingPrice, textSmokingNumUnit, textSmokingNum);
    }

    // 각 뷰의 이벤트 핸들러 등록
    public void setBtnClickListener() {

    }

    public void setData(RecordData item, Context context) {
        String start, end;
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        Date start_date, end_date;

        // Both strings must match yyyy-MM-dd HH:mm:ss; if either fails to parse, both dates fall
        // back to the current time, so the row still renders instead of throwing.
        try {
            start_date = dateTimeFormat.parse(item.start_date);
            end_date = dateTimeFormat.parse(item.end_date);
        } catch (ParseException e) {
            e.printStackTrace();
            start_date = new Date();
            end_date = new Date();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        start = dateFormat.format(start_date);
        end = dateFormat.format(end_date);
        String strDate = start + " ~ " + end;
        textSmokingDate.setText(strDate);

        long diff = UtilManager.getDiffDate(start_date, end_date);
        int day = UtilManager.getDiffDay(diff);
        int hour = UtilManager.getDiffHours(diff);
        int min = UtilManager.getDiffMin(diff);
        int sec = UtilManager.getDiffSec(diff);
        String str;

        // 값이 0인 단위는 생략
        str = day == 0 ? "" : String.format("%d", day) + "일 ";
        // Every nonzero part ends in a space except seconds; with day 1, hour 0, min 5 and sec 0
        // the text is "1일 5분 ", and when all four are 0 it is empty.
        str += hour == 0 ? "" : String.format("%d", hour) + "시간 ";
        str += min == 0 ? "" : String.format("%d", min) + "분 ";
        str += sec == 0 ? "" : String.format("%d", sec) + "초";
        textSmokingDday.setText(str);

        // Groups thousands with commas and drops fractions, so a price of 12500 shows as "12,500
        // 원".
        DecimalFormat formatter = new DecimalFormat("###,###");

        str = formatter.format(item.smoke_price) + " " + "원";
        textSmokingPrice.setText(str);

        str = formatter.format(item.smoke_num) + " " + "개비";
        textSmokingNum.setText(str);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the holder has no current
        // adapter position, so the listener may receive -1.
        clickListener.onItemClick(getAdapterPosition(), view);
    }
}
