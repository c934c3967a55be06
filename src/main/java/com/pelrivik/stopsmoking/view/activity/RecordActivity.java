/*
 * Shows the finished quit-smoking records from the app database in a list and lets the user delete
 * one. onCreate binds the views, wires the back button and then fills the list, so loadRecordInfo
 * can rely on the adapter that initView creates. Tapping a row stores it in selectedData and opens
 * a yes/no popup. On a positive answer, onActivityResult deletes that stored record and reloads
 * the whole list. Every way out of the screen goes through finish, which adds the fade-out
 * transition.
 */
package com.pelrivik.stopsmoking.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.container.MainListClickListener;
import com.pelrivik.stopsmoking.container.RecordListAdapter;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.RecycleUtils;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.model.Common.RecordData;
import com.pelrivik.stopsmoking.view.popup.PopupSelection;

public class RecordActivity extends BaseActivity
{
    Button btnBack;
    TextView textTitle;

    TextView textRecordGuide;
    RecordListAdapter recordListAdapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView listRecord;
    /**
     * Row picked by the last tap; it must stay set until the delete popup returns, because
     * onActivityResult reads its record_id.
     */
    RecordData selectedData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        this.initView();
        this.setBtnClickListener();
        this.loadRecordInfo();
    }

    /**
     * Clears the adapter before reading, so calling this again after a delete rebuilds the list
     * without duplicating rows.
     */
    public void loadRecordInfo()
    {
        recordListAdapter.clear();

        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllRecord();
        // Walks the cursor by count with moveToNext; the column indexes 0 to 4 expect
        // fetchAllRecord to return id, start date, end date, price and count in that order.
        int nCount = cursor.getCount();
        for(int i=0; i<nCount; i++)
        {
            cursor.moveToNext();

            int recordId = cursor.getInt(0);
            String startDate = cursor.getString(1);
            String endDate = cursor.getString(2);
            int smokePrice = cursor.getInt(3);
            int smokeNum = cursor.getInt(4);

            UtilManager.ELog("RecordActivity", "endDate:" + endDate);

            // Only finished records are listed
            if(endDate != null && endDate.length() > 0) {
                RecordData data = new RecordData();
                data.record_id = recordId;
                data.start_date = startDate;
                data.end_date = endDate;
                data.smoke_price = smokePrice;
                data.smoke_num = smokeNum;
                recordListAdapter.addData(data);
            }
        }
        cursor.close();

        // One notify after the whole loop refreshes the list once instead of once per row.
        recordListAdapter.notifyDataSetChanged();

        // The guide text replaces the list when no row passed the end-date filter, which includes
        // an empty table.
        if(recordListAdapter.getItemCount() == 0) {
            textRecordGuide.setVisibility(View.VISIBLE);
        }else{
            textRecordGuide.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the fade-out applies to this closing screen; the back button
        // and the back key both reach it.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        View view = this.getWindow().getDecorView();
        // Recycles the resources of the whole view tree once the activity is torn down.
        RecycleUtils.recursiveRecycle(view);
        System.gc();
    }

    private void initView()
    {
        btnBack = findViewById(R.id.btnBack);
        textTitle = findViewById(R.id.textTitle);
        textRecordGuide = findViewById(R.id.textRecordGuide);
        MApp.getMAppContext().setNormalFontToView(textTitle, textRecordGuide);

        listRecord = findViewById(R.id.listRecord);

        linearLayoutManager = new LinearLayoutManager(this);
        listRecord.setLayoutManager(linearLayoutManager);
        recordListAdapter = new RecordListAdapter(this, new MainListClickListener()
        {
            @Override
            public void onItemClick(int position, View v)
            {
                UtilManager.ELog("RecordActivity", "Click:" + position);
                // The position indexes the adapter's own list, so the stored row is the one the
                // popup asks about.
                selectedData = recordListAdapter.getItem(position);
                String title = getString(R.string.record_delete_title);
                String msg = getString(R.string.record_delete_guide);
                moveToPopupActivity(title, msg, getString(R.string.yes), getString(R.string.no), Definition.REQ_POPUP_RECORD_DELETE);
            }
        });

        listRecord.setAdapter(recordListAdapter);
    }

    private void setBtnClickListener()
    {
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * The last argument is passed as the request code and comes back as requestCode in
     * onActivityResult, which compares it with REQ_POPUP_RECORD_DELETE.
     */
    public void moveToPopupActivity(String title, String msg, String leftBtn, String rightBtn, int resultCode)
    {
        Intent intent = new Intent(this, PopupSelection.class);
        // SINGLE_TOP together with CLEAR_TOP reuses an open popup instance rather than stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", msg);
        intent.putExtra("PopupFirstButton", leftBtn);
        intent.putExtra("PopupSecondButton", rightBtn);
        startActivityForResult(intent, resultCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // A missing PopupSelectResult extra defaults to true, so an OK result without it still
        // deletes the record.
        if(requestCode == Definition.REQ_POPUP_RECORD_DELETE && data.getBooleanExtra("PopupSelectResult", true)) {
            MApp.getMAppContext().getDatabase().deleteRecord(selectedData.record_id);
            Toast.makeText(this, getString(R.string.record_delete_complete), Toast.LENGTH_SHORT).show();
            // Reloading reruns the query, so the deleted row disappears and the guide text shows
            // if it was the last one.
            loadRecordInfo();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handled on the down event only; returning true consumes the key so the default
        // handling does not run as well.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK: {
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
