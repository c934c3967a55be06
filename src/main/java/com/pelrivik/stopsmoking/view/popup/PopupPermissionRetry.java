/*
 * Confirming runs reqNextPermission, which opens the first setting, in a fixed order, whose check
 * still fails. Each settings screen comes back through onActivityResult, which either continues
 * the walk or ends it. The settings screens' result codes are ignored; the state is read again
 * with checkPermission after every return. The outcome travels in the boolean extra under
 * RESULT_OK.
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

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.view.activity.BaseActivity;

/**
 * Shown when both the overlay and the battery settings are off again: opens the overlay setting,
 * then the battery setting, and reports whether both are now on.
 */
public class PopupPermissionRetry extends BaseActivity {
    public static final String TAG = "PopupPermissionRetry";

    // For Result
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult"; // true -> both granted

    Button btnClose, btnConfirm;
    TextView textTitle, textGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_permission_retry);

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
                reqNextPermission();
            }
        });
    }

    /**
     * Overlay first, then battery; each settings screen returns here and the next one opens.
     */
    public void reqNextPermission() {
        if (!checkPermission(1)) {
            // The package: URI opens the overlay setting for this app itself.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, Definition.REQ_RETRY_OVERLAY);
        } else if (!checkPermission(2)) {
            // This action opens the general battery-optimisation list with no package URI, so the
            // user has to find the app there.
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivityForResult(intent, Definition.REQ_RETRY_BATTERY);
        } else {
            // Reached straight from confirm when both checks already pass, or from the overlay
            // return when the second check already passes.
            exitPermission(true);
        }
    }

    public void exitPermission(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_SELECTION_RESULT, result);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Skipping super for the back key keeps it from closing the popup.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Definition.REQ_RETRY_OVERLAY) {
            // A refused overlay ends the retry; a granted one goes on to the battery setting.
            if (checkPermission(1))
                reqNextPermission();
            else
                exitPermission(false);
        } else if (requestCode == Definition.REQ_RETRY_BATTERY) {
            // The battery return ends the retry either way. For example, overlay granted but
            // battery still off gives true && false, so the popup finishes with false instead of
            // reopening the setting.
            exitPermission(checkPermission(1) && checkPermission(2));
        }
    }
}
