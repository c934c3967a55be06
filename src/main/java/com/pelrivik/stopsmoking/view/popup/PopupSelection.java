/*
 * Shows a two-choice dialog whose title, message and button labels come from the starting intent
 * under the POPUP_SELECTION_* keys. The first button returns RESULT_OK with POPUP_SELECTION_RESULT
 * true, the second returns RESULT_OK with false, and Back returns RESULT_CANCELED with no data.
 * Callers should therefore check the result code before reading the boolean.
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

public class PopupSelection extends BaseActivity
{
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";
    public static final String POPUP_SELECTION_TITLE = "PopupTitle";
    public static final  String POPUP_SELECTION_MESSAGE = "PopupMessage";
    public static final String POPUP_SELECTION_BUTTON1 = "PopupFirstButton";
    public static final String POPUP_SELECTION_BUTTON2 = "PopupSecondButton";

    TextView textPopupTitle;
    TextView textPopupMessage;

    Button btnPopupFirst;
    Button btnPopupSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_selection);

        // Extras are read before initView but applied after it, since the view fields stay null
        // until initView assigns them; a missing extra gives null, which TextView shows as empty
        // text.
        Intent intent = getIntent();
        String title = intent.getStringExtra(POPUP_SELECTION_TITLE);
        String message = intent.getStringExtra(POPUP_SELECTION_MESSAGE);
        String first_button = intent.getStringExtra(POPUP_SELECTION_BUTTON1);
        String second_button = intent.getStringExtra(POPUP_SELECTION_BUTTON2);
        initView();
        setBtnClickListener();

        textPopupTitle.setText(title);
        textPopupMessage.setText(message);

        btnPopupFirst.setText(first_button);
        btnPopupSecond.setText(second_button);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Runs after super.onDestroy, handing the view tree to RecycleUtils and then hinting a
        // collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Set after super.finish so the fade-out replaces the default exit animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView()
    {
        textPopupTitle = findViewById(R.id.textPopupTitle);
        textPopupMessage = findViewById(R.id.textPopupMessage);

        btnPopupFirst = findViewById(R.id.btnPopupFirst);
        btnPopupSecond = findViewById(R.id.btnPopupSecond);

        MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnPopupFirst, btnPopupSecond);
        MApp.getMAppContext().setBoldFontToView(textPopupTitle);
    }

    private void setBtnClickListener()
    {
        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The caller receives only this boolean, not the button label, so true always
                // means the first button whatever its text.
                intent.putExtra(POPUP_SELECTION_RESULT, true);

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnPopupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_SELECTION_RESULT, false);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is reported as RESULT_CANCELED with no intent, which keeps it distinct from either
        // button.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
