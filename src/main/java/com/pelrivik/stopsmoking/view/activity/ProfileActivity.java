/*
 * Shows one profile's comment thread and lets the user switch among four tabs, load more comments
 * by scrolling, post a comment, and delete or report a comment. onCreate reads the profile id and
 * name from the launching intent and loads the first page. Each server action has the same two
 * steps: a private builder fills a request with the stored user id, a fresh random key and an MD5
 * session key, then a public method enqueues the Retrofit call and sends code 0 to its *Next
 * handler and anything else to its *Err handler. Posting and the comment menu first open popup
 * activities, whose answers come back through onActivityResult. The shared fields selected_tag and
 * selected_position carry the chosen tab and comment between these steps, and is_refresh records
 * changes that are reported to the caller on exit.
 */
package com.pelrivik.stopsmoking.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.container.CommentClickListener;
import com.pelrivik.stopsmoking.container.CommentDetailAdapter;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.RecycleUtils;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.model.Common.CommentData;
import com.pelrivik.stopsmoking.model.Request.AddComment;
import com.pelrivik.stopsmoking.model.Request.DelComment;
import com.pelrivik.stopsmoking.model.Request.GetComment;
import com.pelrivik.stopsmoking.model.Request.Report;
import com.pelrivik.stopsmoking.model.Response.RAddComment;
import com.pelrivik.stopsmoking.model.Response.RDelComment;
import com.pelrivik.stopsmoking.model.Response.RGetComment;
import com.pelrivik.stopsmoking.model.Response.RReport;
import com.pelrivik.stopsmoking.network.RManager.RetrofitManager;
import com.pelrivik.stopsmoking.view.popup.PopupMenu;
import com.pelrivik.stopsmoking.view.popup.PopupSelection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate. A missing PROFILE_ID gives -1, which stops the first
     * load.
     */
    public static final String PROFILE_ID = "ProfileID";
    public static final String PROFILE_NAME = "ProfileName";
    Button btnBack;
    Button btnSend;
    TextView textTitle;
    EditText editComment;
    RecyclerView commentList;
    ImageView imgLockBG;
    TextView textTabMenu1, textTabMenu2, textTabMenu3, textTabMenu4;
    RelativeLayout layoutTabMenu1, layoutTabMenu2, layoutTabMenu3, layoutTabMenu4;
    CommentDetailAdapter commentAdapter;

    LinearLayoutManager linearLayoutManager;
    /**
     * Written on every scroll by onScrolled and used only for the end-of-list test there.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * True while more than 10 comments are loaded and the last one is on screen. The scroll-idle
     * callback reads it to fetch the next page.
     */
    boolean lastItemVisibleFlag = false;

    /**
     * Index 0 to 3 of the active tab. It is sent as the menu field of both the list and add
     * requests, so posts and pages follow the visible tab.
     */
    int selected_tag = 0;
    /**
     * Adapter position of the comment whose menu was opened last. onActivityResult and delComment
     * read it after the popup closes.
     */
    int selected_position = 0;

    /**
     * -1 means no profile id was passed, so no comments are fetched.
     */
    int profile_id = -1;
    String profile_name = "";

    Call<RGetComment> getCommentCall;
    Call<RAddComment> addCommentCall;
    Call<RDelComment> delCommentCall;
    Call<RReport> reportCall;

    /**
     * Set after any successful add, delete or report response. exitProfile turns it into
     * RESULT_OK.
     */
    boolean is_refresh = false;
    /**
     * Built when send is pressed and read later by addComment, once the confirmation popup
     * returns.
     */
    String smokeTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        initView();
        setBtnClickListener();

        Intent intent = getIntent();
        profile_id = intent.getIntExtra(PROFILE_ID, -1);
        profile_name = intent.getStringExtra(PROFILE_NAME);

        textTitle.setText(profile_name);
        // The title is set before this check, so a missing id still shows the name with an empty
        // list.
        if (profile_id == -1) return;

        getCommentData(0);
    }

    @Override
    public void finish() {
        super.finish();

        // Overridden so every way out, including exitProfile and the back key, uses the fade-out
        // animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    public void exitProfile() {
        // Tells the launching screen whether anything changed on the server while this screen was
        // open.
        if (is_refresh) setResult(RESULT_OK);
        else setResult(RESULT_CANCELED);

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending calls are cancelled before the views are recycled so callbacks do not touch a
        // torn-down screen. Cancelled calls still reach onFailure, which then shows nothing.
        setNetworkDistroy();

        // Runs after the calls are cancelled, so no callback reaches the recycled views.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        btnBack = (Button)findViewById(R.id.btnBack);
        btnSend = (Button)findViewById(R.id.btnSend);
        textTitle = (TextView)findViewById(R.id.textTitle);
        editComment = (EditText)findViewById(R.id.editComment);
        imgLockBG = (ImageView)findViewById(R.id.imgLockBG);

        textTabMenu1 = (TextView)findViewById(R.id.textTabMenu1);
        textTabMenu2 = (TextView)findViewById(R.id.textTabMenu2);
        textTabMenu3 = (TextView)findViewById(R.id.textTabMenu3);
        textTabMenu4 = (TextView)findViewById(R.id.textTabMenu4);
        layoutTabMenu1 = (RelativeLayout)findViewById(R.id.layoutTabMenu1);
        layoutTabMenu2 = (RelativeLayout)findViewById(R.id.layoutTabMenu2);
        layoutTabMenu3 = (RelativeLayout)findViewById(R.id.layoutTabMenu3);
        layoutTabMenu4 = (RelativeLayout)findViewById(R.id.layoutTabMenu4);

        MApp.getMAppContext().setNormalFontToView(
                editComment,
                btnSend,
                textTitle,
                textTabMenu1,
                textTabMenu2,
                textTabMenu3,
                textTabMenu4);

        commentList = (RecyclerView)findViewById(R.id.commentList);
        commentList.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        commentList.setLayoutManager(linearLayoutManager);
        commentAdapter = new CommentDetailAdapter(this, new CommentClickListener() {
            @Override
            public void onItemMenu(int position, View view) {
                selected_position = position;
                // The adapter may return null for this position. In that case no menu is opened.
                CommentData commentData = commentAdapter.getCommentItem(position);
                if (commentData == null) return;

                // The stored id is a long narrowed to int to compare it with the comment's
                // user_id. Menu variant 2 opens for the user's own comments and variant 3 for
                // everyone else's.
                final int user_id = (int)MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1L);
                if (commentData.user_id == user_id) {
                    moveToPopupMenuActivity(2);
                } else {
                    moveToPopupMenuActivity(3);
                }
            }

            @Override
            public void onItemType(int position, int type) {
                CommentData data = commentAdapter.getCommentItem(position);
                // Prefills a mention and puts the cursor after it. A nickname "abc" gives "@abc "
                // with the cursor at position 5.
                editComment.setText("@"+data.nickname+" ");
                editComment.setSelection(editComment.getText().length());
                editComment.requestFocus();
            }

            @Override
            public void onItemProfile(int position, int type) {

            }
        });
        // Stable ids let the RecyclerView match rows across the notifyDataSetChanged calls that
        // follow each load.
        commentAdapter.setHasStableIds(true);
        commentList.setAdapter(commentAdapter);
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A page is requested only once the scroll stops at the end. The offset is the
                // current count, so with 20 comments loaded the request asks for offset 20, and
                // getCommentNext appends because the offset is not 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemVisibleFlag) {
                    getCommentData(commentAdapter.getItemCount());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //현재 보여지는 화면의 마지막 아이템의 position을 얻습니다.
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                // Example: 15 items, first visible position 9, 6 rows attached gives 9 + 6 = 15 >=
                // 15, so the flag is true. With 10 or fewer items it stays false, so a short first
                // page never triggers another fetch.
                lastItemVisibleFlag = commentAdapter.getItemCount() > 10
                        && ((visibleItemCount + pastVisiblesItems) >= totalItemCount);
            }
        });
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitProfile();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text needs at least 6 characters. Shorter text only shows the writing guide
                // toast.
                if(editComment.getText().toString().length() > 5) {
                    SimpleDateFormat originDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                    // An empty stored start date selects the "preparing" label. Otherwise the date
                    // is parsed with the pattern above.
                    String startDate =  MApp.getMAppContext().getDataManager().getPrefString(Definition.SMOKE_START_DATE, "");

                    if (startDate.length() == 0) smokeTime = "(금연 준비 중)";
                    else {
                        Date smokeDate;
                        try {
                            // If the stored date cannot be parsed, the current time is used
                            // instead, so the span is measured from now to now.
                            smokeDate = originDf.parse(startDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            smokeDate = new Date();
                        }
                        // The day count comes from the difference between the start date and now,
                        // formatted as a plain integer.
                        String sTime = String.format("%d", UtilManager.getDiffDay(UtilManager.getDiffDate(smokeDate, new Date())));

                        smokeTime = "(금연 " + sTime + "일째)";
                    }

                    String msg_content = getString(R.string.write_quality_warn);
                    // Nothing is sent here. The comment is posted only if the user confirms and
                    // REQ_POPUP_QUALITY comes back to onActivityResult.
                    moveToPopupActivity(getString(R.string.write_quality_warn_title), msg_content, getString(R.string.ok), getString(R.string.no), Definition.REQ_POPUP_QUALITY);
                } else Toast.makeText(getApplicationContext(), R.string.write_comment_guide, Toast.LENGTH_SHORT).show();
            }
        });

        layoutTabMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the active tab does nothing. Any other tab recolours the headers and
                // reloads from offset 0, which replaces the list.
                if(selected_tag == 0) return;

                selectedTag(0);

                getCommentData(0);
            }
        });

        layoutTabMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selected_tag == 1) return;

                selectedTag(1);

                getCommentData(0);
            }
        });

        layoutTabMenu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selected_tag == 2) return;

                selectedTag(2);

                getCommentData(0);
            }
        });

        layoutTabMenu4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selected_tag == 3) return;

                selectedTag(3);

                getCommentData(0);
            }
        });
    }

    public void selectedTag(int tag) {
        // The first switch greys the old tab and the second makes the new one pink. A tag outside
        // 0 to 3 recolours nothing but is still stored.
        switch (selected_tag) {
            case 0:
                textTabMenu1.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                break;

            case 1:
                textTabMenu2.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                break;

            case 2:
                textTabMenu3.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                break;

            case 3:
                textTabMenu4.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                break;
        }

        switch (tag) {
            case 0:
                textTabMenu1.setTextColor(UtilManager.getColor(this, R.color.color_pink));
                break;

            case 1:
                textTabMenu2.setTextColor(UtilManager.getColor(this, R.color.color_pink));
                break;

            case 2:
                textTabMenu3.setTextColor(UtilManager.getColor(this, R.color.color_pink));
                break;

            case 3:
                textTabMenu4.setTextColor(UtilManager.getColor(this, R.color.color_pink));
                break;
        }

        selected_tag = tag;
    }

    public void moveToPopupActivity(String title, String message, String button1, String button2, int result_flag) {
        Intent intent = new Intent(this, PopupSelection.class);
        // The popup is opened for a result, and its request code decides which branch of
        // onActivityResult handles the answer.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", button1);
        intent.putExtra("PopupSecondButton", button2);
        this.startActivityForResult(intent, result_flag);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupMenuActivity(int menu) {
        Intent intent = new Intent(this, PopupMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupPostMenuSelect", menu);
        this.startActivityForResult(intent, Definition.REQ_POPUP_COMMENT_MENU);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A popup that was dismissed or cancelled changes nothing.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case Definition.REQ_POPUP_QUALITY:
                boolean select = data.getBooleanExtra("PopupSelectResult", false);
                if (select) {
                    // 키보드 내리기
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editComment.getWindowToken(), 0);

                    // The comment text is read from the edit box now, after the popup. The
                    // smoke-time label was computed earlier, when send was pressed.
                    addComment();
                }
                break;

            case Definition.REQ_POPUP_COMMENT_MENU:
                int menu_select = data.getIntExtra("PopupPostMenuResult", 0);
                switch (menu_select) {
                    case PopupMenu.POPUP_MENU_DELETE: {
                        // Uses the position saved in onItemMenu when the menu was opened.
                        CommentData commentData = commentAdapter.getCommentItem(selected_position);
                        if (commentData == null) return;

                        delComment(commentData.comment_id);
                        break;
                    }

                    case PopupMenu.POPUP_MENU_REPORT: {
                        CommentData commentData = commentAdapter.getCommentItem(selected_position);
                        if (commentData == null) return;

                        // The report type is always 1 here. The author id is sent with the comment
                        // id.
                        report(commentData.comment_id, 1, commentData.user_id);
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exitProfile, so the result code is set before the screen
        // closes.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    exitProfile();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setNetworkDistroy() {
        // Each call is cancelled only if it was ever created. Their onFailure handlers check
        // isCanceled and stay silent.
        if(getCommentCall != null) getCommentCall.cancel();
        if(addCommentCall != null) addCommentCall.cancel();
        if(delCommentCall != null) delCommentCall.cancel();
        if(reportCall != null) reportCall.cancel();
    }

    // =======================================바인드 데이터 가져옴======================================//

    int comment_load_flag = 0;

    private void getCommentData(int idx) {
        // The offset is kept here so the asynchronous reply can tell getCommentNext whether to
        // clear or append. A second request made before the first returns overwrites it, and
        // getComment cancels the first.
        comment_load_flag = idx;

        // API 통신
        long user_id =  MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1L);
        // A new random key is made for every request. The session key is the MD5 of the stored
        // access key followed by that random key, and both keys are sent.
        String randomStr = UtilManager.getInstance().createSecretKey();
        String secretKey = MApp.getMAppContext().getDataManager().getPrefString(Definition.ACCESS_KEY, "") + randomStr;

        GetComment param = new GetComment();
        param.user_id = user_id;
        param.random_key = randomStr;
        param.session_key = UtilManager.getInstance().makeMD5(secretKey);
        // Always 1 for this screen. The tab, offset and profile id select what the server returns.
        param.load_flag = 1;
        param.offset = idx;
        param.menu = selected_tag;
        param.profile_id = profile_id;
        getComment(param);
    }

    public void getComment(GetComment param) {
        // Only the newest request may fill the list: an older page or tab still on its way is dropped.
        if (getCommentCall != null) getCommentCall.cancel();
        getCommentCall = RetrofitManager.getInstance().getCommentProfile(param);
        getCommentCall.enqueue(new Callback<RGetComment>() {
            @Override
            public void onResponse(Call<RGetComment> call, Response<RGetComment> response) {
                if (response.isSuccessful()) {
                    RGetComment returnData = response.body();
                    // Code 0 means success. Any other code comes with a server message that is
                    // shown as a toast.
                    if (returnData.getResult().code == 0) {
                        getCommentNext(returnData);
                    } else {
                        getCommentErr(1, returnData.getResult().msg);
                    }
                } else getCommentErr(0, null);
            }

            @Override
            public void onFailure(Call<RGetComment> call, Throwable t) {
                // Cancellations from a newer request or from onDestroy are ignored, so only real
                // failures show the network notice.
                if (!call.isCanceled()) getCommentErr(0, null);
            }
        });
    }

    public void getCommentNext(RGetComment returnData) {
        // Offset 0 is a fresh load (first open, tab switch, after posting), so it replaces the
        // list. Any other offset appends a page below the existing rows.
        if (comment_load_flag == 0) {
            commentAdapter.clear();
        }

        commentAdapter.addCommentList(returnData.getParam().getComment_list());
        commentAdapter.notifyDataSetChanged();
    }

    public void getCommentErr(int result_code, String msg) {
        // result_code tells server-side errors (1) from HTTP or network failures (0), but only msg
        // changes what is shown.
        Toast.makeText(getApplicationContext(), msg != null ? msg : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }

    private void addComment() {
        // API 통신
        long user_id =  MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1L);
        String randomStr = UtilManager.getInstance().createSecretKey();
        String secretKey = MApp.getMAppContext().getDataManager().getPrefString(Definition.ACCESS_KEY, "") + randomStr;

        AddComment param = new AddComment();
        param.user_id = user_id;
        param.random_key = randomStr;
        param.session_key = UtilManager.getInstance().makeMD5(secretKey);
        param.smokeTime = smokeTime;
        param.comment = editComment.getText().toString();
        param.menu = selected_tag;
        addComment(param);
    }

    public void addComment(AddComment param) {
        // Unlike getComment, an earlier add call is not cancelled. The field holds only the newest
        // call, and that is the one onDestroy cancels.
        addCommentCall = RetrofitManager.getInstance().addComment(param);
        addCommentCall.enqueue(new Callback<RAddComment>() {
            @Override
            public void onResponse(Call<RAddComment> call, Response<RAddComment> response) {
                if (response.isSuccessful()) {
                    RAddComment returnData = response.body();
                    if (returnData.getResult().code == 0) {
                        addCommentNext(returnData);
                    } else {
                        addCommentErr(1, returnData.getResult().msg);
                    }
                } else addCommentErr(0, null);
            }

            @Override
            public void onFailure(Call<RAddComment> call, Throwable t) {
                if (!call.isCanceled()) addCommentErr(0, null);
            }
        });
    }

    public void addCommentNext(RAddComment returnData) {
        is_refresh = true;

        // Flag 1 clears the input, reloads the first page of the current tab and shows a toast.
        // Flag 5 shows the abuse warning. Any other value shows nothing, though is_refresh is
        // already set.
        if(returnData.getParam().getComplete_flag() == 1) {
            editComment.setText("");
            getCommentData(0);

            final int user_id =  (int)MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1L);
            // On the user's own profile the new comment is confirmed directly. On someone else's
            // profile the longer toast points to the full comment screen.
            if (profile_id == user_id) Toast.makeText(getApplicationContext(), "댓글 작성 완료!", Toast.LENGTH_SHORT).show();
            else Toast.makeText(getApplicationContext(), "댓글 작성 완료!\n작성한 댓글은 전체 댓글화면에서 확인하세요!", Toast.LENGTH_LONG).show();
        }
        else if (returnData.getParam().getComplete_flag() == 5)
        {
            Toast.makeText(getApplicationContext(), R.string.write_text_abuse, Toast.LENGTH_SHORT).show();
        }
    }

    public void addCommentErr(int result_code, String msg) {
        // msg is null for HTTP or network failures, which show the network notice instead.
        Toast.makeText(getApplicationContext(), msg != null ? msg : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }

    private void delComment(int comment_id) {
        // Reads the comment again through selected_position to check its author before building
        // the request.
        CommentData commentData = commentAdapter.getCommentItem(selected_position);
        if (commentData == null) return;

        long user_id =  MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1L);
        String nickname = MApp.getMAppContext().getDataManager().getPrefString(Definition.NICKNAME, "");
        // The delete is dropped silently when no user id is stored or the stored nickname is
        // shorter than two characters.
        if (user_id < 0 || nickname.length() < 2) return;
        // Outside admin mode, only the author of a comment can send its delete request.
        if (!Definition.ADMIN_MODE && user_id != commentData.user_id) return;

        // API 통신
        String randomStr = UtilManager.getInstance().createSecretKey();
        String secretKey = MApp.getMAppContext().getDataManager().getPrefString(Definition.ACCESS_KEY, "") + randomStr;

        DelComment param = new DelComment();
        // user_id is the comment's author and a_user_id is the user performing the delete. They
        // differ only when admin mode lets someone else delete.
        param.user_id = commentData.user_id;
        param.a_user_id = user_id;
        param.random_key = randomStr;
        param.session_key = UtilManager.getInstance().makeMD5(secretKey);
        param.comment_id = comment_id;
        delComment(param);
    }

    public void delComment(DelComment param) {
        delCommentCall = RetrofitManager.getInstance().delComment(param);
        delCommentCall.enqueue(new Callback<RDelComment>() {
            @Override
            public void onResponse(Call<RDelComment> call, Response<RDelComment> response) {
                if (response.isSuccessful()) {
                    RDelComment returnData = response.body();
                    if (returnData.getResult().code == 0) {
                        delCommentNext(returnData);
                    } else {
                        delCommentErr(1, returnData.getResult().msg);
                    }
                } else delCommentErr(0, null);
            }

            @Override
            public void onFailure(Call<RDelComment> call, Throwable t) {
                if (!call.isCanceled()) delCommentErr(0, null);
            }
        });
    }

    public void delCommentNext(RDelComment returnData) {
        is_refresh = true;

        if(returnData.getParam().getComplete_flag() == 1) {
            // On success the row is removed locally at the saved position instead of reloading the
            // page.
            commentAdapter.delCommentDataAtPosition(selected_position);
            commentAdapter.notifyDataSetChanged();

            Toast.makeText(getApplicationContext(), "댓글이 삭제되었습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    public void delCommentErr(int result_code, String msg) {
        // Same toast rule as the other error handlers: the server message if there is one,
        // otherwise the network notice.
        Toast.makeText(getApplicationContext(), msg != null ? msg : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }

    private void report(int comment_id, int report_type, int comment_user_id) {
        // API 통신
        long user_id =  MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1L);
        String randomStr = UtilManager.getInstance().createSecretKey();
        String secretKey = MApp.getMAppContext().getDataManager().getPrefString(Definition.ACCESS_KEY, "") + randomStr;

        Report param = new Report();
        param.user_id = user_id;
        param.random_key = randomStr;
        param.session_key = UtilManager.getInstance().makeMD5(secretKey);
        param.comment_user_id = comment_user_id;
        param.comment_id = comment_id;
        param.report_type = report_type;
        report(param);
    }

    public void report(Report param) {
        // Each report replaces the field's call reference. Earlier report calls are not cancelled.
        reportCall = RetrofitManager.getInstance().report(param);
        reportCall.enqueue(new Callback<RReport>() {
            @Override
            public void onResponse(Call<RReport> call, Response<RReport> response) {
                if (response.isSuccessful()) {
                    RReport returnData = response.body();
                    if (returnData.getResult().code == 0) {
                        reportNext(returnData);
                    } else {
                        reportErr(1, returnData.getResult().msg);
                    }
                } else reportErr(0, null);
            }

            @Override
            public void onFailure(Call<RReport> call, Throwable t) {
                if (!call.isCanceled()) reportErr(0, null);
            }
        });
    }

    public void reportNext(RReport returnData) {
        // Set even when the server says the comment was already reported.
        is_refresh = true;

        // Flag 1 confirms a new report. Any other flag is shown as "already reported".
        if(returnData.getParam().getComplete_flag() == 1) {
            Toast.makeText(getApplicationContext(), R.string.post_report_complete, Toast.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(getApplicationContext(), R.string.post_report_already, Toast.LENGTH_SHORT).show();
        }
    }

    public void reportErr(int result_code, String msg) {
        // Called with msg null for HTTP or network failures, and with the server message when the
        // result code is not 0.
        Toast.makeText(getApplicationContext(), msg != null ? msg : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }
}
