/*
 * Shows a comment board with four tabs, loads its comments from the server page by page, and lets
 * the user post, delete or report comments, or hide comments by blocking their authors. Each
 * request carries the stored user id, a fresh random key, and a session key made by makeMD5 from
 * the stored access key plus that random key. Each request goes through RetrofitManager, and its
 * callback sends a success to a matching *Next method and any other outcome to a *Err toast.
 * selected_tag picks the tab used by every load and post, and selected_position remembers which
 * row a popup menu was opened for. comment_load_flag and comment_offset link each loaded page to
 * where the next one starts, while reported comment ids and blocked user ids sit in preferences as
 * JSON string lists filtered out on each load.
 */
package com.pelrivik.stopsmoking.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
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
import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the latest network call of each kind in its own field, so onDestroy can cancel whatever is
 * still pending through setNetworkDistroy.
 */
public class CommentActivity extends BaseActivity {

    Button btnBack, btnSend, btnMy;
    RelativeLayout layoutTabMenu1, layoutTabMenu2, layoutTabMenu3, layoutTabMenu4;
    TextView textTitle, textTabMenu1, textTabMenu2, textTabMenu3, textTabMenu4;
    EditText editComment;
    RecyclerView commentList;

    ImageView imgLockBG;

    LinearLayoutManager linearLayoutManager;
    CommentDetailAdapter commentAdapter;

    /**
     * Scroll metrics refreshed in onScrolled; they are fields but are only read inside that same
     * callback.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * True only when the last row is on screen and the adapter holds more than ten rows;
     * onScrollStateChanged reads it to decide whether to fetch the next page once scrolling stops.
     */
    boolean lastItemVisibleFlag = false;

    /**
     * Index 0 to 3 of the highlighted tab. It is sent as menu with every load and every new
     * comment, and it is changed only through selectedTag.
     */
    int selected_tag = 0;
    /**
     * Adapter position of the row whose menu was opened last. onActivityResult and the delete,
     * report and block steps read it after the popup returns, so it has to be set before the popup
     * starts.
     */
    int selected_position = 0;

    /**
     * Label built when Send is pressed and read by addComment only after the quality popup is
     * confirmed, so it reflects the day count at the moment Send was tapped.
     */
    String smokeTime = "";

    /**
     * Offset of the load most recently requested. getCommentNext treats 0 as replace-the-list
     * rather than append, and adds the page size to this value to get comment_offset.
     */
    int comment_load_flag = 0;
    // Rows fetched so far, shown or not: reported and blocked rows are hidden but still count
    // for the server's offset.
    int comment_offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        initView();
        setBtnClickListener();
        setBackgroundImg();

        getCommentData(0);
    }

    @Override
    public void finish() {

        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        setNetworkDistroy();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {

        btnBack = findViewById(R.id.btnBack);
        btnSend = findViewById(R.id.btnSend);
        btnMy = findViewById(R.id.btnMy);
        textTitle = findViewById(R.id.textTitle);
        editComment = findViewById(R.id.editComment);

        imgLockBG = findViewById(R.id.imgLockBG);

        textTabMenu1 = findViewById(R.id.textTabMenu1);
        textTabMenu2 = findViewById(R.id.textTabMenu2);
        textTabMenu3 = findViewById(R.id.textTabMenu3);
        textTabMenu4 = findViewById(R.id.textTabMenu4);

        layoutTabMenu1 = findViewById(R.id.layoutTabMenu1);
        layoutTabMenu2 = findViewById(R.id.layoutTabMenu2);
        layoutTabMenu3 = findViewById(R.id.layoutTabMenu3);
        layoutTabMenu4 = findViewById(R.id.layoutTabMenu4);

        MApp.getMAppContext().setNormalFontToView(editComment, btnSend, textTitle,
                textTabMenu1, textTabMenu2, textTabMenu3, textTabMenu4);

        commentList = findViewById(R.id.commentList);
        // The RecyclerView's own size does not depend on its content, so adding or removing rows
        // does not re-measure it.
        commentList.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(this);

        commentList.setLayoutManager(linearLayoutManager);

        // Row callbacks from CommentDetailAdapter, each given the row's adapter position: the menu
        // button, a tap that starts an @-mention, and a tap on the author's profile.
        CommentClickListener listener = new CommentClickListener() {

            @Override
            public void onItemMenu(int position, View view) {

                // Saved before anything else, even when the row turns out to be missing, because
                // the popup result is matched back to this position later.
                selected_position = position;

                int user_id;
                CommentData data = commentAdapter.getCommentItem(position);
                if(data == null) {
                    return;
                }

                // The stored id is a long, cast to int to compare with the row's user_id, and is
                // -1 when none is stored. The author's own comments open menu type 2 and others
                // open type 3; the type is passed to PopupMenu unchanged.
                user_id = (int)MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1L);
                if(data.user_id == user_id) {

                    moveToPopupMenuActivity(2);
                }
                else {

                    moveToPopupMenuActivity(3);
                }
            }

            @Override
            public void onItemType(int position, int type) {

                CommentData data = commentAdapter.getCommentItem(position);

                // Replaces whatever is being typed with an @-mention of the row's author followed
                // by a space, puts the cursor at the end and focuses the box. For example,
                // nickname abc gives "@abc ".
                editComment.setText("@" + data.nickname + " ");
                editComment.setSelection(editComment.getText().length());
                editComment.requestFocus();
            }

            @Override
            public void onItemProfile(int position, int type) {

                // Opens the author's profile; a RESULT_OK from that screen triggers a full reload
                // in onActivityResult.
                CommentData data = commentAdapter.getCommentItem(position);
                moveToProfileActivity(data.user_id, data.nickname);
            }
        };

        commentAdapter = new CommentDetailAdapter(this, listener);
        // Stable ids let getItemId identify a row across updates; reportNext reads that id to
        // remember a reported row.
        commentAdapter.setHasStableIds(true);

        commentList.setAdapter(commentAdapter);

        // Paging works in two steps. onScrolled decides whether the bottom is in view, and
        // onScrollStateChanged loads the next page only once scrolling has settled rather than on
        // every scroll frame.
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // Scrolling stopped at the bottom: load the next page after the rows fetched so far
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // The request starts at comment_offset, which counts every fetched row
                    // including hidden ones. If the bottom is reached again before the reply
                    // arrives, the same offset is sent, and getComment cancels the earlier
                    // request.
                    if(lastItemVisibleFlag) {
                        getCommentData(comment_offset);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = linearLayoutManager.getChildCount();    // 화면에 보이는 아이템
                totalItemCount = linearLayoutManager.getItemCount();    // 어답터에 등록된 아이템의 총 개수
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();    // 스크롤 되면서 안보이는 아이템의 갯수

                // Paging only starts once the adapter holds more than ten rows. With ten or fewer
                // rows the flag stays false, and scrolling never asks for another page.
                if(commentAdapter.getItemCount() > 10) {

                    // The bottom counts as reached when the first visible position plus the
                    // visible count covers the total. Example: 15 rows, first visible 8, 7 on
                    // screen gives 8 + 7 = 15 >= 15, so the flag turns true; with first visible 5
                    // the sum is 12 and it stays false.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                        lastItemVisibleFlag = true;
                    } else {

                        lastItemVisibleFlag = false;
                    }
                }
                else {

                    lastItemVisibleFlag = false;
                }
            }
        });
    }

    private void setBtnClickListener() {

        btnMy.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the profile screen for the current user, titled with the comment_my string
                // instead of a nickname. With no stored id, the profile id passed is -1.
                int user_id = (int)MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1L);
                moveToProfileActivity(user_id, getString(R.string.comment_my));
            }
        });

        btnBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        btnSend.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Text of five characters or fewer is refused with a guide toast. For example,
                // "hello" (5) is refused and "hello!" (6) passes; spaces count, so six spaces also
                // pass this check.
                if(editComment.getText().toString().length() <= 5) {

                    Toast.makeText(getApplicationContext(), R.string.write_comment_guide, Toast.LENGTH_SHORT).show();
                }
                else {

                    // The stored start date is parsed with this numeric pattern, so the preference
                    // must have been written in the same yyyy-MM-dd HH:mm:ss form.
                    SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

                    long diff_day;
                    String day_str;

                    String strDate = MApp.getMAppContext().getDataManager().getPrefString(Definition.SMOKE_START_DATE, "");;
                    // With no stored start date, a fixed label is used instead of a day count.
                    // Either way the label ends up in smokeTime for addComment to send.
                    if(strDate.length() == 0) {

                        smokeTime = "(금연 준비 중)";
                    }
                    else {

                        Date date;

                        try {

                            // A value that does not fit the pattern falls back to the current
                            // time, so the gap measured below is about zero instead of the send
                            // failing.
                            date = sdfNow.parse(strDate);
                        } catch (ParseException e) {

                            e.printStackTrace();
                            date = new Date();
                        }

                        Date currentTime = new Date();

                        // getDiffDate measures the gap from the start date to now, and getDiffDay
                        // turns that gap into the day number written into the label.
                        diff_day = UtilManager.getDiffDay(UtilManager.getDiffDate(date, currentTime));
                        day_str = String.format("%d", diff_day);

                        smokeTime = "(금연 " + day_str + "일째)";
                    }

                    // Nothing is sent yet. The quality warning popup must be confirmed first; the
                    // REQ_POPUP_QUALITY branch of onActivityResult then calls addComment.
                    String message = getString(R.string.write_quality_warn);
                    moveToPopupActivity(getString(R.string.write_quality_warn_title), message, getString(R.string.ok), getString(R.string.no), Definition.REQ_POPUP_QUALITY);
                }
            }
        });

        // Each tab handler ignores a tap on the tab already shown. Otherwise it recolors the tabs
        // through selectedTag and reloads from offset 0, which clears the list and asks for the
        // new tab.
        layoutTabMenu1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selected_tag == 0) {

                    return;
                }

                // selectedTag has to run before the load, because getCommentData reads
                // selected_tag for the request's menu field.
                selectedTag(0);
                getCommentData(0);
            }
        });

        layoutTabMenu2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selected_tag == 1) {

                    return;
                }

                // Same steps as the first tab, for tab index 1.
                selectedTag(1);
                getCommentData(0);
            }
        });

        layoutTabMenu3.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selected_tag == 2) {

                    return;
                }

                // Same steps as the first tab, for tab index 2.
                selectedTag(2);
                getCommentData(0);
            }
        });

        layoutTabMenu4.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selected_tag == 3) {

                    return;
                }

                // Same steps as the first tab, for tab index 3.
                selectedTag(3);
                getCommentData(0);
            }
        });
    }

    /**
     * Grays the tab currently recorded in selected_tag, colors the requested tab pink, and only
     * then stores the new index. Reading selected_tag before assigning it is what lets the old tab
     * be reset. An index outside 0 to 3 changes no color but is still stored and later sent as
     * menu.
     */
    public void selectedTag(int select_id) {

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

        switch (select_id) {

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

        selected_tag = select_id;
    }

    public void moveToProfileActivity(int user_id, String user_name) {

        Intent intent = new Intent(this, ProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("ProfileID", user_id);
        intent.putExtra("ProfileName", user_name);

        startActivityForResult(intent, Definition.REQ_PROFILE_ACTIVITY);

        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupActivity(String title, String message, String btn1, String btn2, int request_code) {

        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);

        intent.putExtra("PopupFirstButton", btn1);
        intent.putExtra("PopupSecondButton", btn2);

        startActivityForResult(intent, request_code);

        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupMenuActivity(int type) {

        Intent intent = new Intent(this, PopupMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("PopupPostMenuSelect", type);

        startActivityForResult(intent, Definition.REQ_POPUP_COMMENT_MENU);

        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case Definition.REQ_PROFILE_ACTIVITY: {

                    // Whatever changed on the profile screen, the list is rebuilt from the start
                    // of the current tab.
                    getCommentData(0);
                }
                break;

                case Definition.REQ_POPUP_COMMENT_MENU: {

                    int result;

                    result = data.getIntExtra("PopupPostMenuResult", 0);

                    switch (result) {

                        case PopupMenu.POPUP_MENU_DELETE: {

                            CommentData data2 = commentAdapter.getCommentItem(selected_position);

                            if(data2 == null) {
                                return;
                            }

                            // delComment checks login and ownership again before anything is sent.
                            delComment(data2.comment_id);
                        }
                        break;
                        case PopupMenu.POPUP_MENU_REPORT: {

                            CommentData data2 = commentAdapter.getCommentItem(selected_position);

                            if(data2 == null) {
                                return;
                            }

                            // Report type 1 is sent for reports made here, together with the
                            // comment id and its author's id.
                            report(data2.comment_id, 1, data2.user_id);
                        }
                        break;
                        case PopupMenu.POPUP_MENU_BLOCK: {

                            CommentData data2 = commentAdapter.getCommentItem(selected_position);

                            if(data2 == null) {
                                return;
                            }

                            // Blocking is local only. The author's id goes into a preference list
                            // and the list reloads, with no request to the server.
                            blockUser(data2.user_id);
                        }
                        break;
                    }
                }
                break;

                case Definition.REQ_POPUP_QUALITY: {

                    // The extra defaults to false, so a result without an answer counts as a
                    // refusal.
                    Boolean result = data.getBooleanExtra("PopupSelectResult", false);
                    if(result) {

                        // Hides the soft keyboard opened for the edit box, then sends the text
                        // still held in editComment.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editComment.getWindowToken(), 0);

                        addComment();
                    }
                }
                break;
            }
        }
    }

    public void setBackgroundImg() {

        String strDate = MApp.getMAppContext().getDataManager().getPrefString(Definition.BACKGROUND, "#BG_RANDOM");

        // A custom image that is missing or too large to decode resets the preference to random
        // for later screens too. This call then falls through to the random branch below.
        if(!strDate.contains("#BG")) {

            String img_name = UtilManager.getInstance().getBGFilePath(this);

            File file = new File(img_name);
            if(file.exists()) {

                try {

                    // The file is decoded whole into a Bitmap here, before Glide sees it, so an
                    // oversized image throws OutOfMemoryError inside this try. The catch turns
                    // that into the random fallback.
                    Bitmap imageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    Glide.with(getApplicationContext()).load(imageBitmap).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
                    // Returning here skips the preset chain, which a custom value would otherwise
                    // run through to the final else.
                    return;
                }
                catch (OutOfMemoryError e) {
                    MApp.getMAppContext().getDataManager().setPrefString(Definition.BACKGROUND, "#BG_RANDOM");
                }
            }
            else {

                MApp.getMAppContext().getDataManager().setPrefString(Definition.BACKGROUND, "#BG_RANDOM");
            }

            // Setting the local value makes this call take the random branch as well; the
            // preference itself was already rewritten above.
            strDate =  "#BG_RANDOM";
        }

        // contentEquals compares the whole string, so "#BG1" selects lock_bg1 and is never
        // mistaken for "#BG10". Any other #BG value, such as "#BG99", drops to the final else and
        // shows lock_bg1.
        if(strDate.contentEquals("#BG1")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg1).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG2")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg2).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG3")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg3).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG4")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg4).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG5")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg5).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG6")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg6).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG7")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg7).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG8")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg8).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG9")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg9).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG10")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg10).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG11")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg11).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG12")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg12).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG13")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg13).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG14")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg14).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG15")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg15).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG16")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg16).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG17")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg17).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG18")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg18).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG19")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg19).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG20")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg20).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG21")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg21).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG22")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg22).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG23")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg23).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG24")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg24).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG25")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg25).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG26")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg26).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG27")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg27).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG28")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg28).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG29")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg29).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG30")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg30).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG31")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg31).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG32")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg32).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG33")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg33).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG34")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg34).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG35")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg35).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG36")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg36).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG37")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg37).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG38")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg38).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG39")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg39).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG40")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg40).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG41")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg41).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG42")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg42).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG43")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg43).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG44")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg44).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG45")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg45).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG46")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg46).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG47")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg47).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG48")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg48).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG49")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg49).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG50")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg50).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG51")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg51).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG52")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg52).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG53")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg53).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG54")) {
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg54).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
        else if(strDate.contentEquals("#BG_RANDOM")) {

            // nextInt(54) returns 0 to 53, and each value n shows lock_bg(n+1). For example, 0
            // gives lock_bg1, 9 gives lock_bg10 and 53 gives lock_bg54. A new pick is made on
            // every call, so the background can differ each time the screen opens.
            int randomNum = new Random().nextInt(54);

            if(randomNum == 0) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg1).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 1) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg2).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 2) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg3).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 3) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg4).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 4) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg5).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 5) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg6).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 6) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg7).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 7) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg8).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 8) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg9).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 9) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg10).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 10) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg11).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 11) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg12).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 12) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg13).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 13) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg14).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 14) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg15).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 15) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg16).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 16) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg17).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 17) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg18).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 18) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg19).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 19) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg20).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 20) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg21).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 21) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg22).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 22) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg23).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 23) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg24).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 24) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg25).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 25) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg26).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 26) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg27).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 27) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg28).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 28) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg29).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 29) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg30).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 30) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg31).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 31) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg32).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 32) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg33).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 33) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg34).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 34) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg35).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 35) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg36).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 36) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg37).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 37) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg38).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 38) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg39).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 39) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg40).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 40) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg41).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 41) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg42).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 42) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg43).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 43) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg44).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 44) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg45).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 45) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg46).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 46) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg47).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 47) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg48).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 48) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg49).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 49) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg50).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 50) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg51).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 51) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg52).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 52) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg53).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else if(randomNum == 53) {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg54).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
            else {
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg1).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
        }
        else {
            // Reached by any #BG value other than #BG1 to #BG54 and #BG_RANDOM; it shows the first
            // bundled image.
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg1).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)  {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setNetworkDistroy() {

        if(getCommentCall != null) {

            getCommentCall.cancel();
        }

        if(addCommentCall != null) {

            addCommentCall.cancel();
        }

        if(delCommentCall != null) {

            delCommentCall.cancel();
        }

        if(reportCall != null) {

            reportCall.cancel();
        }
    }

    private void getCommentData(int offset) {

        long user_id;
        int load_flag;

        String session_key;
        String random_key;

        // Recorded before the request so getCommentNext knows which offset the reply belongs to.
        // Because getComment cancels any older load, only one pending request matches this value.
        comment_load_flag = offset;

        user_id = MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1L);
        // Every load from this screen sends load_flag 1.
        load_flag = 1;

        // Each request gets a fresh random key. session_key is makeMD5 over the stored access key
        // with that random key appended, and both keys are sent with the request.
        random_key = UtilManager.getInstance().createSecretKey();

        String access_key = MApp.getMAppContext().getDataManager().getPrefString(Definition.ACCESS_KEY, "") + random_key;
        session_key = UtilManager.getInstance().makeMD5(access_key);

        GetComment comment = new GetComment();

        comment.user_id = user_id;
        comment.random_key = random_key;
        comment.session_key = session_key;
        comment.load_flag = load_flag;
        comment.offset = offset;
        // menu carries the tab index 0 to 3 taken from selected_tag.
        comment.menu = selected_tag;

        getComment(comment);
    }

    /**
     * Holds the load in flight, so a newer load can cancel it and onDestroy can stop it.
     */
    Call<RGetComment> getCommentCall;

    public void getComment(GetComment param) {

        // Only the newest request may fill the list: an older page or tab still on its way is dropped.
        if(getCommentCall != null) {
            getCommentCall.cancel();
        }
        getCommentCall = RetrofitManager.getInstance().getComment(param);
        // A success means an HTTP success whose result code is 0. A nonzero code shows the
        // server's message; an HTTP error, or a failure that is not a cancel, shows the network
        // error string.
        getCommentCall.enqueue(new Callback<RGetComment>() {
            @Override
            public void onResponse(Call<RGetComment> call, Response<RGetComment> response) {

                if(response.isSuccessful()) {
                    RGetComment result = response.body();
                    if(result.getResult().code == 0) {

                        getCommentNext(result);
                    }
                    else {

                        getCommentErr(1,  result.getResult().msg);
                    }
                }
                else {
                    getCommentErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RGetComment> call, Throwable t) {

                // Cancelling a load, whether by a newer load or by onDestroy, lands here; this
                // check keeps such cancels from showing a network error.
                if(!call.isCanceled()) {
                    getCommentErr(0, null);
                }
            }
        });
    }

    public void getCommentNext(RGetComment result) {

        int i;
        long item_id;

        if(comment_load_flag == 0) {

            commentAdapter.clear();
        }
        // The offset advances by every row the server sent, hidden or not. Example: a page asked
        // at 20 that returns 15 rows sets comment_offset to 35 even if 3 of them are hidden,
        // because the server still counts them.
        comment_offset = comment_load_flag + result.getParam().getComment_list().size();

        List<String> report_list = new ArrayList<>();
        List<String> block_list = new ArrayList<>();

        // Both lists are stored as JSON arrays of id strings. A missing or empty preference leaves
        // the empty list, so nothing is filtered.
        String comment_report = MApp.getMAppContext().getDataManager().getPrefString(Definition.COMMENT_REPORT, null);
        String comment_block = MApp.getMAppContext().getDataManager().getPrefString(Definition.COMMENT_USER_BLOCK, null);

        Gson gson = new Gson();

        if(comment_report != null && comment_report.length() > 0) {

            // Parsing into the ArrayList class gives Gson no element type. JSON strings therefore
            // come back as Java strings, which are compared with String.valueOf of the ids below.
            report_list = gson.fromJson(comment_report, report_list.getClass());
        }

        if(comment_block != null && comment_block.length() > 0) {

            block_list = gson.fromJson(comment_block, block_list.getClass());
        }

        i = 0;
        while (i < result.getParam().getComment_list().size()) {

            CommentData data = result.getParam().getComment_list().get(i);

            item_id = data.comment_id;
            // Ids are compared as decimal strings, the same form reportNext and blockUser write.
            if(report_list.contains(String.valueOf(item_id))) {

                i++;
                continue;
            }

            item_id = data.user_id;
            if(block_list.contains(String.valueOf(item_id))) {

                i++;
                continue;
            }

            commentAdapter.addCommentData(data);
            i++;
        }

        // A single refresh after the loop, rather than one per added row.
        commentAdapter.notifyDataSetChanged();
    }

    public void getCommentErr(int error, String text) {

        Toast.makeText(getApplicationContext(), text != null ? text : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }

    private void addComment() {

        long user_id;
        String session_key;
        String random_key;

        user_id = MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1L);

        random_key = UtilManager.getInstance().createSecretKey();

        String access_key = MApp.getMAppContext().getDataManager().getPrefString(Definition.ACCESS_KEY, "") + random_key;
        session_key = UtilManager.getInstance().makeMD5(access_key);

        AddComment comment = new AddComment();

        comment.user_id = user_id;
        comment.random_key = random_key;
        comment.session_key = session_key;
        comment.smokeTime = smokeTime;
        comment.comment = editComment.getText().toString();
        comment.menu = selected_tag;

        addComment(comment);
    }

    /**
     * Keeps the last post request so onDestroy can cancel it; starting a new post does not cancel
     * an earlier one.
     */
    Call<RAddComment> addCommentCall;

    public void addComment(AddComment param) {

        addCommentCall = RetrofitManager.getInstance().addComment(param);
        addCommentCall.enqueue(new Callback<RAddComment>() {
            @Override
            public void onResponse(Call<RAddComment> call, Response<RAddComment> response) {

                if(response.isSuccessful()) {
                    RAddComment result = response.body();
                    if(result.getResult().code == 0) {

                        addCommentNext(result);
                    }
                    else {

                        addCommentErr(1,  result.getResult().msg);
                    }
                }
                else {
                    addCommentErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RAddComment> call, Throwable t) {

                if(!call.isCanceled()) {
                    addCommentErr(0, null);
                }
            }
        });
    }

    public void addCommentNext(RAddComment result) {

        if(result.getParam().getComplete_flag() == 1) {

            editComment.setText("");
            getCommentData(0);

            Toast.makeText(getApplicationContext(), "댓글 작성 완료!", Toast.LENGTH_SHORT).show();
        }
        else if(result.getParam().getComplete_flag() == 5) {

            Toast.makeText(getApplicationContext(), R.string.write_text_abuse, Toast.LENGTH_SHORT).show();
        }
    }

    public void addCommentErr(int error, String text) {

        Toast.makeText(getApplicationContext(), text != null ? text : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }

    private void delComment(int comment_id) {

        long user_id;
        String session_key;
        String random_key;
        String nickname;

        CommentData data = commentAdapter.getCommentItem(selected_position);
        if(data == null) {
            return;
        }

        user_id = MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1L);
        nickname = MApp.getMAppContext().getDataManager().getPrefString(Definition.NICKNAME, "");
        if(user_id < 0 || nickname.length() < 2) {

            return;
        }

        if(!Definition.ADMIN_MODE) {

            if (user_id != data.user_id) {

                return;
            }
        }

        random_key = UtilManager.getInstance().createSecretKey();

        String access_key = MApp.getMAppContext().getDataManager().getPrefString(Definition.ACCESS_KEY, "") + random_key;
        session_key = UtilManager.getInstance().makeMD5(access_key);

        DelComment comment = new DelComment();

        // user_id is the comment's author and a_user_id is the user asking for the delete; the two
        // can differ only in ADMIN_MODE.
        comment.user_id = data.user_id;
        comment.a_user_id = user_id;
        comment.random_key = random_key;
        comment.session_key = session_key;
        comment.comment_id = comment_id;

        delComment(comment);
    }

    /**
     * Keeps the last delete request so onDestroy can cancel it.
     */
    Call<RDelComment> delCommentCall;

    public void delComment(DelComment comment) {

        delCommentCall = RetrofitManager.getInstance().delComment(comment);
        delCommentCall.enqueue(new Callback<RDelComment>() {
            @Override
            public void onResponse(Call<RDelComment> call, Response<RDelComment> response) {

                if(response.isSuccessful()) {
                    RDelComment result = response.body();
                    if(result.getResult().code == 0) {

                        delCommentNext(result);
                    }
                    else {

                        delCommentErr(1,  result.getResult().msg);
                    }
                }
                else {
                    delCommentErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RDelComment> call, Throwable t) {

                if(!call.isCanceled()) {
                    delCommentErr(0, null);
                }
            }
        });
    }

    public void delCommentNext(RDelComment result) {

        if(result.getParam().getComplete_flag() == 1) {

            commentAdapter.delCommentDataAtPosition(selected_position);
            commentAdapter.notifyDataSetChanged();
            // The server's list is one row shorter now, so the next page starts one row earlier.
            comment_offset--;

            Toast.makeText(getApplicationContext(), "댓글이 삭제되었습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    public void delCommentErr(int error, String text) {

        Toast.makeText(getApplicationContext(), text != null ? text : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }

    private void report(int comment_id, int menu, int user_id) {

        String session_key;
        String random_key;
        long my_user_id;

        my_user_id = MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1L);

        random_key = UtilManager.getInstance().createSecretKey();

        String access_key = MApp.getMAppContext().getDataManager().getPrefString(Definition.ACCESS_KEY, "") + random_key;
        session_key = UtilManager.getInstance().makeMD5(access_key);

        Report report = new Report();

        report.user_id = my_user_id;
        report.random_key = random_key;
        report.session_key = session_key;
        report.comment_user_id = user_id;
        report.comment_id = comment_id;
        report.report_type = menu;

        report(report);
    }

    /**
     * Keeps the last report request so onDestroy can cancel it.
     */
    Call<RReport> reportCall;

    public void report(Report param) {

        reportCall = RetrofitManager.getInstance().report(param);
        reportCall.enqueue(new Callback<RReport>() {
            @Override
            public void onResponse(Call<RReport> call, Response<RReport> response) {

                if(response.isSuccessful()) {
                    RReport result = response.body();
                    if(result.getResult().code == 0) {

                        reportNext(result);
                    }
                    else {

                        reportErr(1,  result.getResult().msg);
                    }
                }
                else {
                    reportErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RReport> call, Throwable t) {

                if(!call.isCanceled()) {
                    reportErr(0, null);
                }
            }
        });
    }

    public void reportNext(RReport result) {

        String comment_report;

        if(result.getParam().getComplete_flag() == 1) {

            Toast.makeText(getApplicationContext(), R.string.post_report_complete, Toast.LENGTH_SHORT).show();

            // The id comes from the adapter's stable id for the row. It is appended to the
            // COMMENT_REPORT list, which getCommentNext compares with each row's comment_id.
            long item_id = commentAdapter.getItemId(selected_position);

            comment_report = MApp.getMAppContext().getDataManager().getPrefString(Definition.COMMENT_REPORT, null);

            List<String> report_list = new ArrayList<>();
            Gson gson = new Gson();

            if(comment_report != null && comment_report.length() > 0) {

                report_list = gson.fromJson(comment_report, report_list.getClass());
            }

            // Appended without a duplicate check; repeats do not change the result of contains in
            // getCommentNext.
            report_list.add(String.valueOf(item_id));

            // Written back as a JSON array so later loads hide the row again.
            comment_report = gson.toJson(report_list);
            MApp.getMAppContext().getDataManager().setPrefString(Definition.COMMENT_REPORT, comment_report);

            commentAdapter.delCommentDataAtPosition(selected_position);
            commentAdapter.notifyDataSetChanged();
        }
        else {

            Toast.makeText(getApplicationContext(), R.string.post_report_already, Toast.LENGTH_SHORT).show();
        }
    }

    public void reportErr(int error, String text) {

        Toast.makeText(getApplicationContext(), text != null ? text : getString(R.string.err_network_access), Toast.LENGTH_SHORT).show();
    }

    private void blockUser(int blocked_id) {

        UtilManager.ELog("blockUser", "blockUser");

        String comment_block;

        comment_block = MApp.getMAppContext().getDataManager().getPrefString(Definition.COMMENT_USER_BLOCK, null);

        List<String> block_list = new ArrayList<>();
        Gson gson = new Gson();

        if(comment_block != null && comment_block.length() > 0) {

            block_list = gson.fromJson(comment_block, block_list.getClass());
        }

        block_list.add(String.valueOf(blocked_id));

        comment_block = gson.toJson(block_list);
        MApp.getMAppContext().getDataManager().setPrefString(Definition.COMMENT_USER_BLOCK, comment_block);

        // A full reload rather than removing one row, because the blocked author may have other
        // rows already on screen.
        getCommentData(0);
    }
}
