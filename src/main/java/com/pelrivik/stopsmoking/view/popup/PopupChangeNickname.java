/*
 * Asks the server to change the user's nickname and stores the accepted name locally. An input
 * filter limits typing to letters and digits, and the confirm button checks the length before
 * changeProfile builds a keyed request. changeNickname sends it asynchronously through Retrofit,
 * and its callback routes a zero result code to changeNicknameNext and every other outcome to
 * changeNicknameErr. Only a completion flag of 1 saves the nickname to preferences and closes with
 * RESULT_OK; the other flags clear the field so the user can retry.
 */
package com.pelrivik.stopsmoking.view.popup;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.RecycleUtils;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.model.Request.ChangeNickname;
import com.pelrivik.stopsmoking.model.Response.RChangeNickname;
import com.pelrivik.stopsmoking.network.RManager.RetrofitManager;
import com.pelrivik.stopsmoking.view.activity.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupChangeNickname extends BaseActivity {

    TextView textNicknameTitle;
    EditText editNickname;

    Button btnPopupFirst, btnPopupSecond;

    /**
     * Returning null keeps the typed text, while returning the empty string drops the whole
     * inserted chunk. So pasting "ab c" inserts nothing and shows one toast, because the scan
     * stops at the space. Character.isLetterOrDigit accepts Unicode letters, not only ASCII ones.
     */
    public InputFilter filterInputCheck = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            String result =  "";

            for(int i=start;i<end;i++) {

                if(!Character.isLetterOrDigit(source.charAt(i))) {
                    Toast.makeText(PopupChangeNickname.this, getString(R.string.register_err_input), Toast.LENGTH_SHORT).show();

                    return result;
                }
            }

            return null;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_change_nickname);

        initView();
        setBtnClickListener();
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
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard tied to editNickname's window, so it relies on initView having bound
        // the field in onCreate.
        imm.hideSoftInputFromWindow(editNickname.getWindowToken(),0);
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {

        textNicknameTitle = (TextView)findViewById(R.id.textNicknameTitle);

        editNickname = (EditText)findViewById(R.id.editNickname);
        // setFilters replaces any filters already on the field, such as a maximum length set in
        // the layout.
        editNickname.setFilters(new InputFilter[]{filterInputCheck});

        btnPopupFirst = (Button)findViewById(R.id.btnPopupFirst);
        btnPopupSecond = (Button)findViewById(R.id.btnPopupSecond);

        MApp.getMAppContext().setBoldFontToView(textNicknameTitle);

        MApp.getMAppContext().setNormalFontToView(editNickname, btnPopupFirst, btnPopupSecond);

    }

    private void setBtnClickListener() {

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
                // Accepts 2 to 8 characters inclusive, counted as UTF-16 chars: a 1-char or 9-char
                // name shows the length toast and sends nothing.
                if(editNickname.getText().toString().length() >= 2 && editNickname.getText().toString().length() <= 8) {
                    changeProfile(editNickname.getText().toString());
                } else {
                    Toast.makeText(PopupChangeNickname.this, getString(R.string.register_err_nickname_length), Toast.LENGTH_LONG).show();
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


    /**
     * Holds the latest request; each confirm press overwrites it with a new call.
     */
    Call<RChangeNickname> changeProfileCall;
    public void changeProfile(String _new_nickname) {

        // A missing user id is sent as -1.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1L);

        // A fresh random key is made per request; the session key is the MD5 of the stored access
        // key followed by this random key, and both go into the request.
        String random_key = UtilManager.getInstance().createSecretKey();
        String secretKey = MApp.getMAppContext().getDataManager().getPrefString(Definition.ACCESS_KEY, "") + random_key;
        String session_key = UtilManager.getInstance().makeMD5(secretKey);

        ChangeNickname data = new ChangeNickname();

        data.user_id = user_id;
        data.random_key = random_key;
        data.session_key = session_key;
        data.new_nickname = _new_nickname;

        changeNickname(data);

    }

    public void changeNickname(ChangeNickname data) {

        changeProfileCall = RetrofitManager.getInstance().changeNickname(data);

        changeProfileCall.enqueue(new Callback<RChangeNickname>() {
            @Override
            public void onResponse(Call<RChangeNickname> call, Response<RChangeNickname> response) {

                // An HTTP error status and a transport failure both report error type 0; a
                // successful response whose result code is not 0 reports type 1 with the server
                // message.
                if(response.isSuccessful()) {
                    RChangeNickname myData = response.body();

                    if(myData.getResult().code == 0) {
                        changeNicknameNext(myData);
                    } else {
                        changeNicknameErr(1, myData.getResult().msg);
                    }
                } else {
                    changeNicknameErr(0, null);
                }

            }

            @Override
            public void onFailure(Call<RChangeNickname> call, Throwable t) { changeNicknameErr(0, null); }
        });
    }


    public void changeNicknameNext(RChangeNickname data) {

        if(data.getParam().getComplete_flag() == 1) {

            Toast.makeText(PopupChangeNickname.this, getString(R.string.setting_nickname_complete), Toast.LENGTH_SHORT).show();

            // Stores the nickname returned by the server rather than the typed text, so the app
            // shows what the server reports.
            MApp.getMAppContext().getDataManager().setPrefString(Definition.NICKNAME, data.getParam().getChanged_nickname());

            setResult(RESULT_OK);
            finish();
        } else if(data.getParam().getComplete_flag() == 2) {
            Toast.makeText(PopupChangeNickname.this, getString(R.string.setting_nickname_not_changed), Toast.LENGTH_SHORT).show();
            editNickname.setText("");
        } else if(data.getParam().getComplete_flag() == 0) {
            Toast.makeText(PopupChangeNickname.this, getString(R.string.register_err_nickname_duplicate), Toast.LENGTH_SHORT).show();
            editNickname.setText("");
        } else {
            Toast.makeText(PopupChangeNickname.this, getString(R.string.setting_nickname_failed), Toast.LENGTH_SHORT).show();
            editNickname.setText("");
        }

    }

    public void changeNicknameErr(int error_type, String msg) {

        // Shows the same invalid-nickname toast for both error types.
        Toast.makeText(PopupChangeNickname.this, getString(R.string.register_err_nickname_invalid), Toast.LENGTH_LONG).show();

    }
}
