/*
 * Confirming opens the system overlay-permission screen for this package. On return,
 * onActivityResult re-reads the state with checkPermission(1) and does not look at the returned
 * code. A passing check finishes through exitPermission(true); a failing one shows a toast and
 * keeps the popup open, so the user can retry or close. When started with PERMISSION_RETRY, it
 * also opens a notice over itself and relabels the close button.
 */
package com.pelrivik.stopsmoking.view.popup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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
 * Popup that guides the user to the "display over other apps" setting and reports whether the
 * permission was granted.
 */
public class PopupPermissionOverlay extends BaseActivity {
    public static final String TAG = "PopupPermissionOverlay";

    /**
     * Boolean intent extra read in onCreate; when it is absent, the popup opens in its plain form.
     */
    public static final String PERMISSION_RETRY = "PermissionRetry";

    // For Result
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult"; // true -> granted, false -> canceled

    Button btnClose, btnConfirm;
    TextView textTitle, textGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_permission_overlay);

        initView();
        setBtnClickListener();

        if (getIntent().getBooleanExtra(PERMISSION_RETRY, false)) {
            // On retry a notice opens on top of this popup first; its result is ignored here.
            moveToNoticeActivity(PopupPermissionOverlay.this,
                    getString(R.string.permission_overlay_title),
                    getString(R.string.permission_overlay_retry),
                    getString(R.string.ok),
                    0,
                    false);

            // Only the label changes; the close button still calls exitPermission(false).
            btnClose.setText(R.string.guide_off);
        }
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
        // result is checked in onActivityResult under REQ_MANAGE_OVERLAY_PERMISSION
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, Definition.REQ_MANAGE_OVERLAY_PERMISSION);
    }

    public void exitPermission(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_SELECTION_RESULT, result);

        // RESULT_OK is set for both outcomes; only the boolean extra tells them apart.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default handling, so the back key does
        // not close the popup.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Definition.REQ_MANAGE_OVERLAY_PERMISSION) {
            // On failure nothing finishes, so the user is back on this popup and confirm opens the
            // setting again.
            if (!checkPermission(1)) {
                UtilManager.ELog(TAG, "Failed [Overlay Setting]");
                Toast.makeText(PopupPermissionOverlay.this, getString(R.string.permission_overlay_failed), Toast.LENGTH_SHORT).show();
            } else {
                exitPermission(true);
            }
        }
    }
}
