/*
 * Confirming asks for POST_NOTIFICATIONS unless checkNotiPermission already passes, and the answer
 * arrives in onRequestPermissionsResult; closing refuses at once. Every path ends in
 * exitPermission, which finishes with RESULT_OK and carries the outcome only in the
 * POPUP_SELECTION_RESULT boolean. The opener must therefore read that extra, not the result code.
 */
package com.pelrivik.stopsmoking.view.popup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.view.activity.BaseActivity;

/**
 * Popup that asks for the notification permission and reports whether it was granted.
 */
public class PopupPermissionNoti extends BaseActivity {
    public static final String TAG = "PopupPermissionNoti";

    // For Result
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult"; // true -> granted, false -> refused

    Button btnClose, btnConfirm;
    TextView textTitle, textGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_permission_noti);

        // Views are bound before the listeners are set, because setBtnClickListener dereferences
        // btnClose and btnConfirm.
        initView();
        setBtnClickListener();
    }

    private void initView() {
        btnClose = (Button)findViewById(R.id.btnClose);
        btnConfirm = (Button)findViewById(R.id.btnConfirm);
        textTitle = (TextView)findViewById(R.id.textTitle);
        textGuide = (TextView)findViewById(R.id.textGuide);

        MApp.getMAppContext().setNormalFontToView(btnClose, btnConfirm, textTitle, textGuide);
    }

    private void setBtnClickListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPermission(false);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqPermission();
            }
        });
    }

    public void reqPermission() {
        // Below API 33 there is nothing to ask for.
        if (checkNotiPermission()) {
            exitPermission(true);
            return;
        }
        // The request code lets onRequestPermissionsResult pick out this request. The popup stays
        // open until that callback calls exitPermission.
        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, Definition.REQ_NOTIFICATION_PERMISSION);
    }

    public void exitPermission(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_SELECTION_RESULT, result);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Definition.REQ_NOTIFICATION_PERMISSION) {
            // Android delivers an empty grantResults when the request is interrupted. This counts
            // as refused instead of indexing past the end of the array.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                UtilManager.ELog(TAG, "Failed [Notification Permission]");
                // The toast is shown before exitPermission finishes the popup, so the refusal is
                // still reported as it closes.
                Toast.makeText(PopupPermissionNoti.this, getString(R.string.permission_noti_failed), Toast.LENGTH_SHORT).show();
            }
            exitPermission(granted);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed, as in the other permission popups.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
