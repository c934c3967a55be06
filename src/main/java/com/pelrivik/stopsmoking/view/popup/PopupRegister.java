/*
 * Runs the sign-up popup, where the user sets a nickname, a daily cigarette count and a pack
 * price, accepts two agreements, and submits. onCreate inflates the layout, binds the views, wires
 * the listeners and shows the starting count. The submit listener validates the input in order,
 * saves price and count to preferences, builds a LoginRegister and hands it to sendLoginRegister.
 * The Retrofit callback routes to loginRegisterNext on a server success code or to
 * loginRegisterErr otherwise, and errors open PopupNotice through moveToNoticeActivity. The caller
 * learns the outcome from the LOGIN_ACTIVITY_RESULT extra: RESULT_REGISTER_COMPLETE after sign-up
 * and RESULT_EXIT after Back, both sent with RESULT_OK.
 */
package com.pelrivik.stopsmoking.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.pelrivik.stopsmoking.model.Request.LoginRegister;
import com.pelrivik.stopsmoking.model.Response.RLoginRegister;
import com.pelrivik.stopsmoking.network.RManager.RetrofitManager;
import com.pelrivik.stopsmoking.view.activity.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupRegister extends BaseActivity
{
    /**
     * Key of the result extra; both values below are sent with RESULT_OK, so the caller must read
     * this extra to tell them apart.
     */
    public static final String LOGIN_ACTIVITY_RESULT = "LoginActivityResult";
    public static final String RESULT_EXIT = "Exit";
    public static final String RESULT_REGISTER_COMPLETE = "Registered";

    TextView textNickname;
    TextView textSmokingInfo;
    TextView textSmokingInfoGuide;
    TextView textSmokingNumLabel;
    TextView textSmokingNum;
    TextView textSmokingPriceLabel;
    TextView textSmokingPriceUnit;

    EditText editNickname;
    EditText editSmokingPrice;

    Button btnRegisterComplete;
    Button btnSmokingPlus;
    Button btnSmokingMinus;

    TextView textServiceAgreement;
    TextView textPrivateAgreement;
    TextView textAllAgreement;

    Button btnAllAgreement;
    Button btnServiceAgreement;
    Button btnServiceAgreementMore;
    Button btnPrivateAgreement;
    Button btnPrivateAgreementMore;

    /**
     * Daily cigarette count shown in textSmokingNum and sent on registration; it starts at 10, the
     * minus button keeps it at 1 or more, and the plus button has no cap.
     */
    int smoke_num = 10;

    /**
     * Registration reads only isServiceAgreement and isPrivateAgreement; isAllAgreement only
     * tracks the master toggle and its icon.
     */
    boolean isAllAgreement = false;
    boolean isServiceAgreement = false;
    boolean isPrivateAgreement = false;
    /**
     * Holds the latest register call made by sendLoginRegister.
     */
    Call<RLoginRegister> loginRegisterCall;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up views, and setSmokingNum must come after
        // initView because it writes to textSmokingNum.
        setContentView(R.layout.popup_register);
        initView();
        setBtnClickListener();
        setSmokingNum();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Runs after super.onDestroy, passing the finished view tree to RecycleUtils and then
        // asking the VM for a collection, which System.gc treats only as a hint.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called after super.finish so the fade-out replaces the default exit animation; the 0
        // means the screen underneath appears without its own animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView()
    {
        textNickname = findViewById(R.id.textNickname);
        textSmokingInfo = findViewById(R.id.textSmokingInfo);
        textSmokingInfoGuide = findViewById(R.id.textSmokingInfoGuide);
        textSmokingNumLabel = findViewById(R.id.textSmokingNumLabel);
        textSmokingNum = findViewById(R.id.textSmokingNum);
        textSmokingPriceLabel = findViewById(R.id.textSmokingPriceLabel);
        textSmokingPriceUnit = findViewById(R.id.textSmokingPriceUnit);

        editNickname = findViewById(R.id.editNickname);

        // Attached here so every typed or pasted chunk in the nickname box passes filterInputCheck
        // before it reaches the text.
        editNickname.setFilters(new InputFilter[]{filterInputCheck});
        editSmokingPrice = findViewById(R.id.editSmokingPrice);

        btnRegisterComplete = findViewById(R.id.btnRegisterComplete);

        btnSmokingPlus = findViewById(R.id.btnSmokingPlus);
        btnSmokingMinus = findViewById(R.id.btnSmokingMinus);

        textServiceAgreement = findViewById(R.id.textServiceAgreement);
        textPrivateAgreement = findViewById(R.id.textPrivateAgreement);
        textAllAgreement = findViewById(R.id.textAllAgreement);

        btnAllAgreement = findViewById(R.id.btnAllAgreement);

        btnServiceAgreement = findViewById(R.id.btnServiceAgreement);
        btnServiceAgreementMore = findViewById(R.id.btnServiceAgreementMore);

        btnPrivateAgreement = findViewById(R.id.btnPrivateAgreement);
        btnPrivateAgreementMore = findViewById(R.id.btnPrivateAgreementMore);

        // Fonts are applied in code; the two normal-font calls cover every bound view except the
        // three agreement toggle buttons and textSmokingInfo, which gets the bold face.
        MApp.getMAppContext().setNormalFontToView(textServiceAgreement, textPrivateAgreement, textAllAgreement,
                btnServiceAgreementMore, btnPrivateAgreementMore);


        MApp.getMAppContext().setNormalFontToView(textNickname, textSmokingInfoGuide, textSmokingNumLabel,
                textSmokingNum, textSmokingPriceLabel,textSmokingPriceUnit, editNickname, editSmokingPrice,
                btnRegisterComplete, btnSmokingPlus, btnSmokingMinus);
        MApp.getMAppContext().setBoldFontToView(textSmokingInfo);

    }
    private void setSmokingNum()
    {
        // Renders the count followed by a fixed unit suffix, so 10 shows as "10" plus that suffix;
        // it is called after every change to smoke_num.
        String smoke_num_text = Integer.toString(smoke_num);
        smoke_num_text = smoke_num_text + " 개비";
        textSmokingNum.setText(smoke_num_text);
    }

    private void setBtnClickListener()
    {
        btnSmokingMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoke_num--;
                // Clamps at 1: from 1 a tap decrements to 0, and this puts it back to 1.
                if (smoke_num < 1)
                    smoke_num = 1;
                setSmokingNum();
            }
        });

        btnSmokingPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoke_num++;
                setSmokingNum();
            }
        });

        btnRegisterComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order (both agreements, then nickname length, then price),
                // and each failure shows one toast and returns, so nothing is stored or sent until
                // all of them pass.
                if (! isServiceAgreement || !isPrivateAgreement){
                    Toast.makeText(PopupRegister.this,
                            getString(R.string.register_agreement_err), Toast.LENGTH_LONG).show();
                    return;
                }

                String nickname = editNickname.getText().toString();
                // Length counts UTF-16 chars of the already filtered text: "ab" (2) passes, while
                // "a" and a nine-char name fail.
                if (nickname.length() < 2 || nickname.length() > 8){
                    Toast.makeText(PopupRegister.this,
                            getString(R.string.register_err_nickname_length), Toast.LENGTH_LONG).show();
                    return;
                }

                String smoking_price_text = editSmokingPrice.getText().toString();
                // An empty price field, or one too large for an int, is treated as 0, which then
                // fails the minimum-price check below rather than throwing in parseInt.
                if (smoking_price_text == null || smoking_price_text.length() == 0)
                    smoking_price_text = "0";
                int smoking_price;
                try {
                    smoking_price = Integer.parseInt(smoking_price_text);
                } catch (NumberFormatException e) {
                    smoking_price = 0;
                }

                // Worked cases: "4500" parses to 4500 and passes, "999" fails, and an empty field
                // becomes 0 and fails.
                if (smoking_price < 1000) {
                    Toast.makeText(PopupRegister.this,
                            getString(R.string.register_err_smoking_price), Toast.LENGTH_LONG).show();
                    return;
                }
                // Price and daily count are saved to preferences before the request is sent, so
                // they persist even if the server rejects the registration.
                MApp.getMAppContext().getDataManager().setPrefInteger(Definition.SMOKING_PRICE, smoking_price);
                MApp.getMAppContext().getDataManager().setPrefInteger(Definition.SMOKING_NUM_FOR_DAY, smoke_num);

                LoginRegister request_param = new LoginRegister();
                request_param.nickname = nickname;
                request_param.smoking_num = smoke_num;
                request_param.smoking_price = smoking_price;
                request_param.app_name = getString(R.string.app_label);

                sendLoginRegister(request_param);
            }
        });

        btnAllAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the master flag forces both individual flags and all three icons into
                // the same state.
                isAllAgreement = !isAllAgreement;
                if (isAllAgreement){
                    isServiceAgreement = true;
                    isPrivateAgreement = true;
                    btnAllAgreement.setBackgroundResource(R.drawable.todo_input_check);
                    btnServiceAgreement.setBackgroundResource(R.drawable.todo_input_check);
                    btnPrivateAgreement.setBackgroundResource(R.drawable.todo_input_check);
                } else {
                    isServiceAgreement = false;
                    isPrivateAgreement = false;
                    btnAllAgreement.setBackgroundResource(R.drawable.todo_input_uncheck);
                    btnServiceAgreement.setBackgroundResource(R.drawable.todo_input_uncheck);
                    btnPrivateAgreement.setBackgroundResource(R.drawable.todo_input_uncheck);
                }
            }
        });

        btnServiceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isServiceAgreement = !isServiceAgreement;
                if (isServiceAgreement){
                    btnServiceAgreement.setBackgroundResource(R.drawable.todo_input_check);
                } else {
                    // Unchecking one agreement also clears the master toggle and its icon;
                    // checking it again does not set the master back.
                    btnServiceAgreement.setBackgroundResource(R.drawable.todo_input_uncheck);
                    if (isAllAgreement){
                        isAllAgreement = false;
                        btnAllAgreement.setBackgroundResource(R.drawable.todo_input_uncheck);
                    }
                }
            }
        });

        btnPrivateAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPrivateAgreement = !isPrivateAgreement;
                if (isPrivateAgreement){
                    btnPrivateAgreement.setBackgroundResource(R.drawable.todo_input_check);
                } else {
                    // Same rule as the service toggle: unchecking clears the master flag and its
                    // icon.
                    btnPrivateAgreement.setBackgroundResource(R.drawable.todo_input_uncheck);
                    if (isAllAgreement){
                        isAllAgreement = false;
                        btnAllAgreement.setBackgroundResource(R.drawable.todo_input_uncheck);
                    }
                }
            }
        });

        btnServiceAgreementMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full agreement text in PopupNotice with the size flag set to true,
                // while the error popups below pass false.
                moveToNoticeActivity(getString(R.string.register_agreement_service),
                        getString(R.string.agreement_service), getString(R.string.close), true, 0);
            }
        });

        btnPrivateAgreementMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToNoticeActivity(getString(R.string.register_agreement_private),
                        getString(R.string.agreement_private), getString(R.string.close), true, 0);
            }
        });
    }

    /**
     * Starts PopupNotice with title, message, close label and size flag as extras; with CLEAR_TOP
     * plus SINGLE_TOP, a PopupNotice already in the task gets this intent, and activities above it
     * are closed, instead of a new instance being created. Every call here passes request_code 0.
     */
    public void moveToNoticeActivity(String title, String message, String btn_title, boolean is_biggig, int request_code)
    {
        Intent intent = new Intent(this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", btn_title);
        intent.putExtra("PopupSize", is_biggig);

        startActivityForResult(intent, request_code);
        // Fade-in for the popup being opened, with no exit animation for this screen.
        overridePendingTransition(R.anim.fade_in, 0);
    }

    // Rejects any nickname input that is not a letter or digit
    public InputFilter filterInputCheck = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            // Scans only the newly inserted range from start to end; one bad char makes the method
            // return "", so the whole inserted chunk is dropped. For example, pasting "ab-c" keeps
            // none of it and shows the toast.
            for (int i = start; i < end; i++){
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    Toast.makeText(PopupRegister.this, getString(R.string.register_err_input), Toast.LENGTH_SHORT).show();
                    return "";
                }
            }
            // Returning null tells the framework to accept the insertion unchanged.
            return null;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back ends the popup with RESULT_EXIT so the caller can tell a user exit from a completed
        // registration.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            Intent intent = new Intent();
            intent.putExtra(LOGIN_ACTIVITY_RESULT, RESULT_EXIT);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void sendLoginRegister(LoginRegister input_param)
    {
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views and start activities directly.
        loginRegisterCall = RetrofitManager.getInstance().goRegister(input_param);
        loginRegisterCall.enqueue(new Callback<RLoginRegister>()
        {
            @Override
            public void onResponse(Call<RLoginRegister> call, Response<RLoginRegister> response)
            {
                // There are three outcomes: HTTP success with code 0 in the body goes to
                // loginRegisterNext; HTTP success with any other code passes the server message to
                // loginRegisterErr as code 1; an HTTP error or onFailure reports code 0, the
                // generic network error.
                if (response.isSuccessful())
                {
                    RLoginRegister result = response.body();
                    if (result.getResult().code == 0)
                        loginRegisterNext(result);
                    else
                        loginRegisterErr(1, result.getResult().msg);
                }
                else
                    loginRegisterErr(0, null);
            }

            @Override
            public void onFailure(Call<RLoginRegister> call, Throwable t)
            {
                loginRegisterErr(0, null);
            }
        });
    }

    public void loginRegisterNext(RLoginRegister result)
    {
        // A flag of 1 stores login state, user id, access key and nickname, then closes with
        // RESULT_REGISTER_COMPLETE. Flags 4 and 5 toast a duplicate or rejected nickname and leave
        // the popup open so it can be edited and resubmitted.
        int complete_flag = result.getParam().getComplete_flag();
        if (complete_flag == 1) {
            // The nickname in the message and in preferences comes from the server reply, not from
            // the edit box.
            String message = result.getParam().getNickname() + getString(R.string.register_complete_message);

            MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.LOG_IN_STATE, true);
            MApp.getMAppContext().getDataManager().setPrefLong(Definition.USER_ID, result.getParam().getUser_id());
            MApp.getMAppContext().getDataManager().setPrefString(Definition.ACCESS_KEY, result.getParam().getAccess_key());
            MApp.getMAppContext().getDataManager().setPrefString(Definition.NICKNAME, result.getParam().getNickname());

            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

            Intent intent = new Intent();
            intent.putExtra(LOGIN_ACTIVITY_RESULT, RESULT_REGISTER_COMPLETE);
            setResult(RESULT_OK, intent);
            finish();
        } else if (complete_flag == 4) {
            Toast.makeText(this, getString(R.string.register_err_nickname_duplicate), Toast.LENGTH_SHORT).show();
        } else if (complete_flag == 5) {
            Toast.makeText(this, getString(R.string.register_err_nickname_abuse), Toast.LENGTH_SHORT).show();
        }
    }

    public void loginRegisterErr(int code, String msg)
    {
        // Code 0 shows the generic network message, and code 1 shows the server message in
        // brackets, so "busy" becomes "[busy]"; any other code shows nothing.
        if (code == 0) {
            moveToNoticeActivity(getString(R.string.err_network_title), getString(R.string.err_network_access),
                    getString(R.string.close), false, 0);
        } else if (code == 1) {
            String err_msg = "[" + msg + "]";
            moveToNoticeActivity(getString(R.string.err_network_title), err_msg,
                    getString(R.string.close), false, 0);
        }
    }
}
