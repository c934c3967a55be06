/*
 * Shows progress toward one health milestone since the stored SMOKE_START_DATE preference. setData
 * looks up three string resources by names built from health_id: the guide text, a numeric target
 * and a label for that target. It divides the elapsed value by the target, caps the result at 1,
 * shows it as a whole percent and sizes the lineHealth bar to that share of 40dp.
 */
package com.pelrivik.stopsmoking.container;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.model.Common.HealthData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HealthListViewHolder extends RecyclerView.ViewHolder {

    TextView textHealthGuide, textHealthPercent, textHealthTime;
    View lineHealthBG, lineHealth;

    public HealthListViewHolder(View itemView) {
        super(itemView);

        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View v){
        textHealthTime = (TextView)v.findViewById(R.id.textHealthTime);
        textHealthPercent = (TextView)v.findViewById(R.id.textHealthPercent);
        textHealthGuide = (TextView)v.findViewById(R.id.textHealthGuide);
        lineHealthBG = (View)v.findViewById(R.id.lineHealthBG);
        lineHealth = (View)v.findViewById(R.id.lineHealth);

        MApp.getMAppContext().setNormalFontToView(textHealthTime, textHealthPercent, textHealthGuide);
    }
    public void setBtnClickListener(){

    }

    public void setData(HealthData data, Context mContext){

        // For health_id 3 this looks up health_info_text_3. getIdentifier returns 0 when no such
        // string exists, and getString(0) then throws.
        int health_info_text = mContext.getResources().getIdentifier("health_info_text_"+data.health_id, "string", mContext.getPackageName());
        textHealthGuide.setText(mContext.getString(health_info_text));

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        java.util.Date date_my=null;
        // An empty or malformed start date fails to parse and falls back to the current time, so
        // progress is measured from now.
        String date = MApp.getMAppContext().getDataManager().getPrefString(Definition.SMOKE_START_DATE, "");
        try {
            date_my = formatter.parse(date);
        } catch (ParseException e) {

            e.printStackTrace();
            date_my = new java.util.Date();
        }

        java.util.Date today = new java.util.Date();

        long diff = UtilManager.getDiffDate(date_my, today);

        // Both divisions are long integer division done before the conversion to float, so
        // remainders are dropped: a diff of 150000 becomes 150, then 2, giving a calValue of 2.0.
        float calValue = diff/1000/60;
        int health_info_until = mContext.getResources().getIdentifier("health_info_until_"+data.health_id, "string", mContext.getPackageName());
        // The target string must parse as an int, or NumberFormatException is thrown. With a
        // calValue of 2.0 and a target of 20, per is 0.1.
        float per = calValue/Integer.parseInt(mContext.getString(health_info_until));

        // Caps progress at 100% and the bar at its full width.
        if(per > 1){
            per = 1;
        }

        // The cast truncates, so a per of 0.199 shows as 19%.
        String percentString = "" + (int)(per*100) + "%";
        textHealthPercent.setText(percentString);

        int health_info_until_text = mContext.getResources().getIdentifier("health_info_until_"+data.health_id+"_text", "string", mContext.getPackageName());
        String timeText = mContext.getString(health_info_until_text);
        textHealthTime.setText(timeText);


        // The full bar width is 40dp converted to pixels for this screen; at a density of 2.0 that
        // is 80 pixels, so a per of 0.1 gives a width of 8.
        float degree = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());
        float add = degree * per;

        ViewGroup.LayoutParams params = lineHealth.getLayoutParams();
        params.width = (int)add;

        lineHealth.setLayoutParams(params);
    }
}
