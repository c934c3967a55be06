/*
 * Shows a menu of delete, report and block actions for an item and returns the choice to the
 * caller. The caller picks which buttons appear through the POPUP_MENU_SELECT extra. A chosen
 * action comes back as RESULT_OK with POPUP_MENU_RESULT set to one of the three action constants,
 * while close and back return RESULT_CANCELED with no data.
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
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.RecycleUtils;
import com.pelrivik.stopsmoking.view.activity.BaseActivity;

public class PopupMenu extends BaseActivity {

    /**
     * Extra keys shared with callers; their string values must stay the same on both sides.
     */
    public static final String POPUP_MENU_SELECT = "PopupPostMenuSelect";
    public static final String POPUP_MENU_RESULT = "PopupPostMenuResult";

    /**
     * Values placed in the POPUP_MENU_RESULT extra to tell the caller which action was picked.
     */
    public static final int POPUP_MENU_DELETE = 0;
    public static final int POPUP_MENU_REPORT = 1;
    public static final int POPUP_MENU_BLOCK = 2;


    TextView textTitle;
    Button btnClose;
    Button btnDelete, btnReport, btnBlock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_comment_menu);

        Intent intent = getIntent();
        // A missing extra counts as 0, which shows delete only.
        int menu_type = intent.getIntExtra(POPUP_MENU_SELECT, 0);

        // initView must run before the visibility switch below, which uses the bound buttons.
        initView();
        setBtnClickListener();

        // Types 0 and 2 hide report and block, leaving delete. Type 1 and any other value, for
        // example 5, hide delete, leaving report and block. Close stays visible in every case.
        if(menu_type == 0) {
            btnReport.setVisibility(View.GONE);
            btnBlock.setVisibility(View.GONE);
        } else if(menu_type == 1) {
            btnDelete.setVisibility(View.GONE);
        } else if(menu_type == 2) {
            btnReport.setVisibility(View.GONE);
            btnBlock.setVisibility(View.GONE);
        } else {
            btnDelete.setVisibility(View.GONE);
        }

        // Runs after the type choice so that admin mode shows delete on every menu type, next to
        // report and block where those are visible.
        if(Definition.ADMIN_MODE) {
            btnDelete.setVisibility(View.VISIBLE);
        }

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
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textTitle = (TextView)findViewById(R.id.textPostMenu);
        btnClose = (Button)findViewById(R.id.btnClose);
        btnDelete = (Button)findViewById(R.id.btnDelete);
        btnReport = (Button)findViewById(R.id.btnReport);
        btnBlock = (Button)findViewById(R.id.btnBlock);

        MApp.getMAppContext().setNormalFontToView(textTitle, btnClose, btnDelete, btnReport, btnBlock);
    }

    private void setBtnClickListener() {

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setResult(RESULT_CANCELED);
                finish();

            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // Each action button returns its own constant with RESULT_OK and closes the menu.
                intent.putExtra(POPUP_MENU_RESULT, POPUP_MENU_DELETE);

                setResult(RESULT_OK, intent);
                finish();

            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_MENU_REPORT);

                setResult(RESULT_OK, intent);
                finish();

            }
        });

        btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_MENU_BLOCK);

                setResult(RESULT_OK, intent);
                finish();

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
