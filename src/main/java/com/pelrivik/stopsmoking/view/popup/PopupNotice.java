/*
 * Shows a simple message popup whose title, message and button text come from intent extras, and
 * closes with RESULT_OK. The POPUP_NOTICE_SIZE extra picks the long or short layout before views
 * are bound, so both layouts need the same view ids.
 */
package com.pelrivik.stopsmoking.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.RecycleUtils;
import com.pelrivik.stopsmoking.view.activity.BaseActivity;

public class PopupNotice extends BaseActivity {

    /**
     * Extra keys read in onCreate; callers that build the intent with literal strings must use
     * these same values.
     */
    public static final String POPUP_NOTICE_TITLE = "PopupTitle";
    public static final String POPUP_NOTICE_MESSAGE = "PopupMessage";
    public static final String POPUP_NOTICE_BUTTON = "PopupCloseButton";
    public static final String POPUP_NOTICE_SIZE = "PopupSize";

    TextView textPopupTitle, textPopupMessage;
    Button btnNoticeConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String title = intent.getStringExtra(POPUP_NOTICE_TITLE);

        // A missing or empty title falls back to a fixed default text; message and button have no
        // fallback.
        if(title == null || title.isEmpty()) { title = "공지사항"; };

        String message = intent.getStringExtra(POPUP_NOTICE_MESSAGE);
        String button = intent.getStringExtra(POPUP_NOTICE_BUTTON);

        boolean bSize = intent.getBooleanExtra(POPUP_NOTICE_SIZE, false);

        // setContentView must come before initView, since findViewById searches the layout set
        // here.
        if(bSize) {
            setContentView(R.layout.popup_notice_long);
        } else {
            setContentView(R.layout.popup_notice);
        }


        initView();
        setBtnClickListener();

        textPopupTitle.setText(title);
        textPopupMessage.setText(message);
        btnNoticeConfirm.setText(button);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        View view = getWindow().getDecorView();
        RecycleUtils.recursiveRecycle(view);
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Fades out on close, matching the fade_in that PopupPermissionBattery uses when it opens
        // this popup.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {

        textPopupTitle = (TextView)findViewById(R.id.textNoticeTitle);
        textPopupMessage = (TextView)findViewById(R.id.textNoticeMessage);
        btnNoticeConfirm = (Button)findViewById(R.id.btnNoticeConfirm);

        MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnNoticeConfirm);
        MApp.getMAppContext().setBoldFontToView(textPopupTitle);
    }

    private void setBtnClickListener() {

        btnNoticeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setResult(RESULT_OK);
                finish();

            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                // Back returns RESULT_OK just as the confirm button does, so the caller cannot
                // tell the two apart.
                setResult(RESULT_OK);
                finish();

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
