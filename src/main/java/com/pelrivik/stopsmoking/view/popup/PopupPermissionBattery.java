/*
 * Guides the user to the system battery-optimization settings and reports back whether the app now
 * passes the check. The confirm button opens the settings screen for a result. When that screen
 * returns, onActivityResult runs checkPermission(2), and only a passing check closes the popup
 * with true. Close returns false, and a retry launch first shows a notice through PopupNotice and
 * relabels the close button. Both outcomes return RESULT_OK, so callers read
 * POPUP_SELECTION_RESULT rather than the result code.
 */
package com.pelrivik.stopsmoking.view.popup;

import android.content.Context;
import android.content.Intent;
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

public class PopupPermissionBattery extends BaseActivity {
    public static final String TAG = "PopupPermissionBattery";

    /**
     * Boolean extra; when true, the popup treats the launch as a second attempt.
     */
    public static final String PERMISSION_RETRY = "PermissionRetry";

    // For Result
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult"; // true -> confirm, false -> canceled

    Button btnClose, btnConfirm;
    TextView textTitle, textGuide, textStep1, textStep2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_permission_battery);

        initView();
        setBtnClickListener();

        initValues(getIntent());
    }

    private void initValues(Intent intent) {

        boolean bRetry = intent.getBooleanExtra(PERMISSION_RETRY, false);
        if(bRetry) {
            // The notice opens on top of this popup right away, with request code 0 and the short
            // layout.
            moveToNoticeActivity(PopupPermissionBattery.this,
                    getString(R.string.battery_retry_title),
                    getString(R.string.battery_retry_message),
                    getString(R.string.ok),
                    0,
                    false);

            btnClose.setText(R.string.guide_off);
        }

    }

    private void initView() {

        btnClose = (Button)findViewById(R.id.btnClose);
        btnConfirm = (Button)findViewById(R.id.btnConfirm);

        textTitle = (TextView)findViewById(R.id.textTitle);
        textGuide = (TextView)findViewById(R.id.textGuide);
        textStep1 = (TextView)findViewById(R.id.textStep1);
        textStep2 = (TextView)findViewById(R.id.textStep2);

        MApp.getMAppContext().setNormalFontToView(btnClose, btnConfirm, textTitle, textGuide, textStep1, textStep2);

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

    @Override
    public void moveToNoticeActivity(Context context, String title, String message, String button, int request_code, boolean bLong) {

        Intent intent = new Intent(context, PopupNotice.class);

        // These literal keys equal PopupNotice's extra constants, so changing one side breaks the
        // other.
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", button);

        // The size extra is added only when true, since PopupNotice defaults it to false.
        if(bLong) {
            intent.putExtra("PopupSize", true);
        }

        startActivityForResult(intent, request_code);
        overridePendingTransition(R.anim.fade_in, 0);

    }

    public void reqPermission () {

        // result is checked in onActivityResult under request code 4006
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        startActivityForResult(intent, Definition.REQ_BATTERY_IGNORE_SETTINGS);
    }

    public void exitPermission (boolean result) {

        Intent intent = new Intent();
        intent.putExtra(POPUP_SELECTION_RESULT, result);

        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is neither passed to the superclass nor turned into a result here, unlike
                // in the other popups.
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == Definition.REQ_BATTERY_IGNORE_SETTINGS) {

            // A failed check only logs and shows a toast, keeping the popup open so the user can
            // press confirm again.
            boolean bCheck = checkPermission(2);
            if (!bCheck) {
                UtilManager.ELog(TAG, "Failed [Battery Setting]");
                Toast.makeText(PopupPermissionBattery.this, getString(R.string.permission_battery_failed), Toast.LENGTH_SHORT).show();
            } else {
                exitPermission(true);
            }
        }

    }
}
