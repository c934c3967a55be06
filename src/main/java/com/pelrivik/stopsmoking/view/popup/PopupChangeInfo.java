/*
 * Lets the user edit two stored settings, the daily cigarette count and the price, and saves them
 * back to preferences. onCreate inflates the layout, binds views and listeners, then loads both
 * values (defaulting to 10 and 4500) into smoke_num and the price field. The minus and plus
 * buttons change smoke_num in memory only. Nothing is written until the confirm button passes the
 * price check, which then writes both values together and returns RESULT_OK. Cancel and the back
 * key return RESULT_CANCELED without saving.
 */
package com.pelrivik.stopsmoking.view.popup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.RecycleUtils;
import com.pelrivik.stopsmoking.view.activity.BaseActivity;

public class PopupChangeInfo extends BaseActivity {

    TextView textSmokingInfo;

    Button btnPopupFirst, btnPopupSecond;

    TextView textSmokingNumLabel, textSmokingNum;
    Button btnSmokingMinus, btnSmokingPlus;

    TextView textSmokingPriceLabel, textSmokingPriceUnit;
    EditText editSmokingPrice;

    /**
     * Working copy of the daily count; the buttons change it and it is persisted only on confirm,
     * so cancelling discards any changes.
     */
    int smoke_num = 0;
    int smoking_price = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_change_info);
        initView();
        setBtnClickListener();

        // initView must already have run, since setSmokingNum and the price field use the views
        // bound there.
        smoke_num = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.SMOKING_NUM_FOR_DAY, 10);
        setSmokingNum();

        smoking_price = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.SMOKING_PRICE, 4500);
        editSmokingPrice.setText(String.valueOf(smoking_price));

    }

    /**
     * Shows smoke_num with a fixed unit suffix appended; called after every change so the label
     * always matches the field.
     */
    private void setSmokingNum() {
        String _num = smoke_num + " 개비";
        textSmokingNum.setText(_num);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the whole view tree once the activity is destroyed, the same cleanup the other
        // popups do.
        View view = getWindow().getDecorView();
        RecycleUtils.recursiveRecycle(view);
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the popup fades out, with no enter animation for the screen
        // beneath.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {

        textSmokingInfo = (TextView)findViewById(R.id.textSmokingInfo);
        btnPopupFirst = (Button)findViewById(R.id.btnPopupFirst);
        btnPopupSecond = (Button)findViewById(R.id.btnPopupSecond);

        textSmokingNumLabel = (TextView)findViewById(R.id.textSmokingNumLabel);
        textSmokingNum = (TextView)findViewById(R.id.textSmokingNum);

        textSmokingPriceLabel = (TextView)findViewById(R.id.textSmokingPriceLabel);
        textSmokingPriceUnit = (TextView)findViewById(R.id.textSmokingPriceUnit);

        editSmokingPrice = (EditText)findViewById(R.id.editSmokingPrice);

        btnSmokingPlus = (Button)findViewById(R.id.btnSmokingPlus);
        btnSmokingMinus = (Button)findViewById(R.id.btnSmokingMinus);

        MApp.getMAppContext().setBoldFontToView(textSmokingInfo);

        MApp.getMAppContext().setNormalFontToView(btnPopupFirst, btnPopupSecond, textSmokingNumLabel, textSmokingNum,
                textSmokingPriceLabel, textSmokingPriceUnit, btnSmokingPlus, btnSmokingMinus, editSmokingPrice);

    }


    private void setBtnClickListener() {

        btnSmokingMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                smoke_num --;
                // Clamps at 1: pressing minus at 1 leaves 1. Plus has no upper bound.
                if(smoke_num < 1) smoke_num = 1;
                setSmokingNum();

            }
        });

        btnSmokingPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                smoke_num ++;
                setSmokingNum();

            }
        });

        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setResult(RESULT_CANCELED);
                finish();

            }
        });

        btnPopupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sPrice = editSmokingPrice.getText().toString();
                // An empty field becomes 0 so it fails the minimum below instead of throwing.
                if(sPrice == null || sPrice.length() == 0) sPrice = "0";

                // Text too large for an int counts as 0 as well, and fails the same check.
                int price;
                try {
                    price = Integer.parseInt(sPrice);
                } catch (NumberFormatException e) {
                    price = 0;
                }

                // Minimum accepted price is 1000: 999 shows the error toast and keeps the popup
                // open, while 1000 is saved.
                if(price < 1000) {
                    Toast.makeText(PopupChangeInfo.this, getString(R.string.register_err_smoking_price), Toast.LENGTH_LONG).show();
                } else {

                    MApp.getMAppContext().getDataManager().setPrefInteger(Definition.SMOKING_PRICE, price);
                    // Both settings are written only here, after the price is valid.
                    MApp.getMAppContext().getDataManager().setPrefInteger(Definition.SMOKING_NUM_FOR_DAY, smoke_num);

                    setResult(RESULT_OK);
                    finish();
                }

            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
