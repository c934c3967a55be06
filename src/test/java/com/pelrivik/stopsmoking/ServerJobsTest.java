/*
 * Drives the app's screens under Robolectric against a StubServer whose fields each test sets to
 * shape replies (down, latestVersion, updateUrl, noticeEnable, noticeMessage) and later reads back
 * (goodWord, tokenOf). Every test starts from freshInstall and ends with closeAll, so no activity
 * or server state carries from one test to the next. The AppDriver helpers (registered, otherUser,
 * postAs, open, click, type, waitFor, returnTo) walk through registration, the main feed, the
 * comment board, profiles, the nickname popup and checks made on resume. Assertions read stored
 * preferences, toasts, widget text and RecyclerView row counts, and waitFor polls any condition
 * that depends on a server reply.
 */
package com.pelrivik.stopsmoking;

import static com.pelrivik.stopsmoking.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.model.Response.RLoginRegister;
import com.pelrivik.stopsmoking.server.StubServer;
import com.pelrivik.stopsmoking.view.activity.CommentActivity;
import com.pelrivik.stopsmoking.view.activity.MainActivity;
import com.pelrivik.stopsmoking.view.activity.ProfileActivity;
import com.pelrivik.stopsmoking.view.popup.PopupChangeNickname;
import com.pelrivik.stopsmoking.view.popup.PopupMenu;
import com.pelrivik.stopsmoking.view.popup.PopupNotice;
import com.pelrivik.stopsmoking.view.popup.PopupRegister;
import com.pelrivik.stopsmoking.view.popup.PopupSelection;
import com.pelrivik.stopsmoking.view.popup.PopupSideMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration, feed, board, profile, nickname, push token and app info against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Replaced in setUp before every test; tests change its fields before launching so the app
     * meets the wanted reply.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = freshInstall();
    }

    @After
    public void tearDown() {
        // Closes what the test left open, so activities and popups from one test are not still
        // running during the next.
        closeAll();
    }


    /**
     * Counts the adapter's items rather than laid-out child views, so rows scrolled off screen
     * still count.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @Test
    public void registrationStoresTheAccountAndStartsTheApp() {
        registered("금연왕");

        assertTrue(prefs().getPrefBoolean("login_state", false));
        assertEquals("금연왕", prefs().getPrefString("nickname", ""));
        // The default of -1 is returned when no id is stored, so a value above zero shows the
        // server assigned one.
        assertTrue(prefs().getPrefLong("user_id", -1) > 0);
        assertEquals(32, prefs().getPrefString("access_key", "").length());
        assertEquals(4500, prefs().getPrefInteger("smoking_price", 0));
        assertEquals(1, prefs().getPrefInteger("open_num_n", 0));
    }

    @Test
    public void registrationRefusesEachBadInput() throws Exception {
        // Registers a competing account first, so the duplicate-nickname check further down has a
        // name to collide with.
        otherUser("먼저온이");
        MainActivity main = launch();
        PopupRegister register = open(main, PopupRegister.class);

        type(register, R.id.editNickname, "금연왕");
        type(register, R.id.editSmokingPrice, "4500");
        // The nickname and price are both valid here, so the agreement error is the only one that
        // can fire.
        click(register, R.id.btnRegisterComplete);
        assertEquals(str(R.string.register_agreement_err), toast());

        click(register, R.id.btnAllAgreement);
        // A one-character nickname is refused, while the two-character name used in later tests is
        // accepted.
        type(register, R.id.editNickname, "왕");
        click(register, R.id.btnRegisterComplete);
        assertEquals(str(R.string.register_err_nickname_length), toast());

        type(register, R.id.editNickname, "금연 왕");
        // No click follows the typing, so the app raises this error as the text changes rather
        // than on submit.
        assertEquals(str(R.string.register_err_input), toast());

        type(register, R.id.editNickname, "금연왕");
        type(register, R.id.editSmokingPrice, "999");
        click(register, R.id.btnRegisterComplete);
        assertEquals(str(R.string.register_err_smoking_price), toast());
        // Both a price too low and one that overflows an int give the same message rather than a
        // crash.
        type(register, R.id.editSmokingPrice, "99999999999");  // more than an int holds
        click(register, R.id.btnRegisterComplete);
        assertEquals(str(R.string.register_err_smoking_price), toast());

        // Thirteen presses in all; the count stops at 1 rather than reaching 0 or going negative.
        click(register, R.id.btnSmokingMinus);
        for (int i = 0; i < 12; i++)
            click(register, R.id.btnSmokingMinus);
        assertEquals("1 개비", text(register, R.id.textSmokingNum));

        type(register, R.id.editSmokingPrice, "4500");
        type(register, R.id.editNickname, "먼저온이");
        click(register, R.id.btnRegisterComplete);
        // Duplicate and abusive nicknames are judged from the server's reply, so these checks wait
        // instead of asserting at once.
        waitFor(() -> str(R.string.register_err_nickname_duplicate).equals(toast()));

        type(register, R.id.editNickname, "바보같이");
        click(register, R.id.btnRegisterComplete);
        waitFor(() -> str(R.string.register_err_nickname_abuse).equals(toast()));

        // After every refusal the popup is still open and no login state has been written.
        assertFalse(register.isFinishing());
        assertFalse(prefs().getPrefBoolean("login_state", false));
    }

    @Test
    public void registrationWithoutTheServerShowsTheNetworkNotice() {
        // Set before launch so the registration request itself fails.
        server.down = true;
        MainActivity main = launch();
        PopupRegister register = open(main, PopupRegister.class);
        fillRegistration(register, "금연왕", "4500");

        // The network notice is started for a result from the registration popup, which is why the
        // test waits on that popup's started activities.
        waitFor(() -> shadowOf(register).peekNextStartedActivityForResult() != null);
        PopupNotice notice = open(register, PopupNotice.class);
        assertEquals(str(R.string.err_network_title), text(notice, R.id.textNoticeTitle));
        assertFalse(prefs().getPrefBoolean("login_state", false));
    }

    @Test
    public void backOnRegistrationClosesTheApp() {
        MainActivity main = launch();
        PopupRegister register = open(main, PopupRegister.class);
        // Sends the key event straight to the popup; the main activity then finishes too, so back
        // on this screen leaves the app.
        register.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnTo(register, main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainFeedShowsLatestCommentsAndHides() throws Exception {
        RLoginRegister.Param other = otherUser("응원단");
        // Posts made before registering are already on the server when the feed first loads.
        postAs(other, 0, "첫 번째 응원 글입니다");
        postAs(other, 2, "두 번째 후기 글입니다");
        MainActivity main = registered("금연왕");
        RecyclerView list = main.findViewById(R.id.listComment);

        waitFor(() -> rows(list) == 2);
        // The newer post is row 0, and its text carries the label for the category number 2 passed
        // to postAs.
        assertEquals("[응원/각오] 두 번째 후기 글입니다", text(row(list, 0), R.id.textComment));
        assertEquals(server.goodWord, text(main, R.id.textGoodWord));

        // Hiding removes only the comment list; the good word stays visible and the button
        // switches to its show label.
        click(main, R.id.btnHide);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textGoodWord).getVisibility());
        assertEquals(str(R.string.comment_show), text(main, R.id.btnHide));

        // Posted while the list is hidden; the third row appears only because showing the list
        // loads it again.
        postAs(other, 1, "세 번째 질문 글입니다");
        click(main, R.id.btnHide);
        assertEquals(View.VISIBLE, list.getVisibility());
        waitFor(() -> rows(list) == 3);
    }

    @Test
    public void olderAppGetsTheUpdateNoticeThenTheLinkAndExits() {
        // Newer than the 1.0.0 that the resume test restores as the installed version, so an
        // update notice is expected.
        server.latestVersion = "1.0.1";
        server.updateUrl = "http://127.0.0.1/new";
        MainActivity main = registered("금연왕");

        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        PopupNotice notice = open(main, PopupNotice.class);
        assertEquals(str(R.string.update_title), text(notice, R.id.textNoticeTitle));
        // The offered version is kept in preferences, where the resume test sets it directly.
        assertEquals("1.0.1", prefs().getPrefString("update_version", ""));

        // Confirming the notice opens the update URL with ACTION_VIEW and finishes the main
        // activity.
        click(notice, R.id.btnNoticeConfirm);
        returnTo(notice, main);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1/new", link.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void noticeIsShownAndTheFeedStillLoads() throws Exception {
        // A value of 1 turns the notice on; the test checks the feed still loads alongside it.
        server.noticeEnable = 1;
        server.noticeMessage = "서버 점검 안내";
        postAs(otherUser("응원단"), 0, "오늘도 금연 성공입니다");
        MainActivity main = registered("금연왕");

        waitFor(() -> rows(main.findViewById(R.id.listComment)) == 1);
        PopupNotice notice = open(main, PopupNotice.class);
        assertEquals("서버 점검 안내", text(notice, R.id.textNoticeMessage));
    }

    @Test
    public void storedUpdateVersionIsComparedOnResume() {
        MainActivity main = registered("금연왕");
        // Waiting until access_date is set keeps the launch's own server work from running
        // alongside the preference edits below.
        waitFor(() -> !prefs().getPrefString("access_date", "").isEmpty());

        // 0.9.9 is older than the installed version, so resuming starts nothing.
        prefs().setPrefString("update_version", "0.9.9");
        reopen(main);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        PackageInfo installed = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
        installed.versionName = "1.10.0";
        // Comparing part by part, 10 beats 9, so 1.10.0 counts as newer than 1.9.0 and no notice
        // appears; a plain string comparison would rank them the other way.
        prefs().setPrefString("update_version", "1.9.0");
        reopen(main);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        // Puts the installed version back so the last case compares against 1.0.0.
        installed.versionName = "1.0.0";

        prefs().setPrefString("update_version", "1.0.1");
        reopen(main);
        // 1.0.1 is newer than 1.0.0, so resume starts the notice popup for a result with request
        // code 1053.
        assertEquals(PopupNotice.class.getName(), shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(1053, shadowOf(main).peekNextStartedActivityForResult().requestCode);
    }

    private CommentActivity board(MainActivity main) {
        click(main, R.id.btnMore);
        // The more button on the main screen is the way into the comment board.
        return open(main, CommentActivity.class);
    }

    @Test
    public void boardWritesAfterTheQualityWarningAndReplies() {
        CommentActivity board = board(registered("금연왕"));
        RecyclerView list = board.findViewById(R.id.commentList);

        type(board, R.id.editComment, "짧은글");
        click(board, R.id.btnSend);
        // Short text gets only the guide toast, and no warning popup is started.
        assertEquals(str(R.string.write_comment_guide), toast());
        assertNull(shadowOf(board).peekNextStartedActivityForResult());

        type(board, R.id.editComment, "오늘로 금연 삼일째입니다");
        click(board, R.id.btnSend);
        // Longer text first brings up the quality warning; its first button goes ahead with
        // posting.
        PopupSelection warning = open(board, PopupSelection.class);
        assertEquals(str(R.string.write_quality_warn_title), text(warning, R.id.textPopupTitle));
        click(warning, R.id.btnPopupFirst);
        returnTo(warning, board);

        waitFor(() -> rows(list) == 1);
        View mine = row(list, 0);
        assertEquals("오늘로 금연 삼일째입니다", text(mine, R.id.textComment));
        // The nickname line shows the writer's name followed by a status in parentheses.
        assertEquals("금연왕 (금연 준비 중)", text(mine, R.id.textNickname));

        // Tapping the reply text fills the editor with an @ mention of that writer plus a trailing
        // space.
        assertTrue(mine.findViewById(R.id.textRecomment).performClick());
        assertEquals("@금연왕 ", ((EditText) board.findViewById(R.id.editComment)).getText().toString());
    }

    @Test
    public void boardTabsShowTheirOwnCommentsAndPagePastTenRows() throws Exception {
        RLoginRegister.Param other = otherUser("응원단");
        RLoginRegister.Param blocked = otherUser("차단된이");
        // Category 0 ends up with 25 posts: 24 from one user and 1 from the user blocked below.
        for (int i = 1; i <= 24; i++)
            postAs(other, 0, "잡담 게시판 글 " + i);
        postAs(blocked, 0, "차단된 사람의 글");
        postAs(other, 1, "질문 게시판 글");
        MainActivity main = registered("금연왕");
        // The block list is stored as a JSON array of user id strings, written before the board
        // opens.
        prefs().setPrefString("comment_user_block", "[\"" + blocked.getUser_id() + "\"]");
        CommentActivity board = board(main);
        RecyclerView list = board.findViewById(R.id.commentList);

        // the first page holds one hidden row, which still counts for the next page's offset
        waitFor(() -> rows(list) == StubServer.PAGE_SIZE - 1);
        // Rows are newest first, so the last post written comes first.
        assertEquals("잡담 게시판 글 24", text(list.getChildAt(0), R.id.textComment));
        list.scrollToPosition(StubServer.PAGE_SIZE - 2);
        idle();
        for (int i = 0; i < 2; i++) {  // scrolling stops at the bottom twice before the page comes
            list.smoothScrollBy(0, 1);
            list.stopScroll();
        }
        // 25 category-0 posts minus the blocked one gives 24 rows once the second page arrives.
        waitFor(() -> rows(list) == 24);
        // The pause and second check make sure no further page load adds rows after the count
        // first reaches 24.
        Thread.sleep(300);
        idle();
        assertEquals(24, rows(list));
        assertEquals("잡담 게시판 글 1", text(row(list, 23), R.id.textComment));

        // The second tab lists only the category 1 post.
        click(board, R.id.layoutTabMenu2);
        waitFor(() -> rows(list) == 1);
        assertEquals("질문 게시판 글", text(row(list, 0), R.id.textComment));
    }

    @Test
    public void boardMenuDeletesOwnAndHidesReportedAndBlocked() throws Exception {
        RLoginRegister.Param first = otherUser("첫째사람");
        RLoginRegister.Param second = otherUser("둘째사람");
        postAs(first, 0, "첫째가 쓴 예전 글");
        postAs(second, 0, "둘째가 쓴 신고될 글");
        MainActivity main = registered("금연");  // two letters, the shortest nickname allowed
        // Posting as the new user between the other users' posts puts the own comment at row 1
        // once rows are ordered newest first.
        postAsMe(0, "내가 쓴 지울 글입니다");
        postAs(first, 0, "첫째가 쓴 최신 글");
        CommentActivity board = board(main);
        RecyclerView list = board.findViewById(R.id.commentList);
        waitFor(() -> rows(list) == 4);

        // own comment: delete
        assertTrue(row(list, 1).findViewById(R.id.btnMenu).performClick());
        PopupMenu menu = open(board, PopupMenu.class);
        // The menu on one's own comment offers delete but hides report.
        assertEquals(View.GONE, menu.findViewById(R.id.btnReport).getVisibility());
        click(menu, R.id.btnDelete);
        returnTo(menu, board);
        // Three rows remain: the first user's newest post, the second user's post, and the first
        // user's older post.
        waitFor(() -> rows(list) == 3);

        // someone else's: report, hidden from then on
        assertTrue(row(list, 1).findViewById(R.id.btnMenu).performClick());
        menu = open(board, PopupMenu.class);
        assertEquals(View.GONE, menu.findViewById(R.id.btnDelete).getVisibility());
        // Row 1 is now the second user's post; reporting it removes it from the list.
        click(menu, R.id.btnReport);
        returnTo(menu, board);
        waitFor(() -> str(R.string.post_report_complete).equals(toast()));
        // Checked right after the toast: the reported row is already gone, leaving the first
        // user's two posts.
        assertEquals(2, rows(list));

        // block the first user: both of that user's comments go
        assertTrue(row(list, 0).findViewById(R.id.btnMenu).performClick());
        menu = open(board, PopupMenu.class);
        click(menu, R.id.btnBlock);
        returnTo(menu, board);
        // Blocking the first user clears both of that user's remaining rows.
        waitFor(() -> rows(list) == 0);

        // on every later load both stay hidden, and others' new comments show
        postAs(first, 0, "첫째가 또 쓴 글");
        postAs(second, 0, "둘째가 새로 쓴 글");
        // The second user's question lands in category 1, so the second tab should show exactly
        // that one row.
        postAs(second, 1, "둘째가 쓴 질문 글");
        click(board, R.id.layoutTabMenu2);
        waitFor(() -> rows(list) == 1);
        click(board, R.id.layoutTabMenu1);
        // These conditions wait until the list shows the first tab's reload rather than the second
        // tab's leftover row.
        waitFor(() -> rows(list) == 1 && list.getAdapter().getItemId(0) != 0 && text(row(list, 0), R.id.textComment).startsWith("둘째가 새로"));
        waitFor(() -> rows(list) == 1);
        assertEquals("둘째가 새로 쓴 글", text(row(list, 0), R.id.textComment));
    }

    @Test
    public void profileShowsOneUsersCommentsWritesDeletesAndRefreshesTheBoard() throws Exception {
        RLoginRegister.Param other = otherUser("응원단");
        postAs(other, 0, "응원단의 첫 글입니다");
        postAs(other, 1, "응원단의 응원 글입니다");
        // The own post comes after the other user's, so the board shows it at row 0 and the other
        // user's category 0 post at row 1.
        MainActivity main = registered("금연");
        postAsMe(0, "금연왕의 글입니다");
        CommentActivity board = board(main);
        RecyclerView boardList = board.findViewById(R.id.commentList);
        waitFor(() -> rows(boardList) == 2);

        // Tapping a nickname opens that writer's profile, titled with their name.
        assertTrue(row(boardList, 1).findViewById(R.id.textNickname).performClick());
        ProfileActivity profile = open(board, ProfileActivity.class);
        RecyclerView list = profile.findViewById(R.id.commentList);
        assertEquals("응원단", text(profile, R.id.textTitle));
        // The profile's first tab holds only that user's one category 0 post.
        waitFor(() -> rows(list) == 1);
        assertEquals("응원단의 첫 글입니다", text(row(list, 0), R.id.textComment));
        click(profile, R.id.layoutTabMenu2);
        waitFor(() -> "응원단의 응원 글입니다".equals(text(row(list, 0), R.id.textComment)));

        // The my button opens the current user's profile, which starts with the one post written
        // earlier.
        click(board, R.id.btnMy);
        ProfileActivity mine = open(board, ProfileActivity.class);
        RecyclerView myList = mine.findViewById(R.id.commentList);
        waitFor(() -> rows(myList) == 1);
        type(mine, R.id.editComment, "프로필에서 쓴 새 글입니다");
        click(mine, R.id.btnSend);
        PopupSelection warning = open(mine, PopupSelection.class);
        click(warning, R.id.btnPopupFirst);
        returnTo(warning, mine);
        waitFor(() -> rows(myList) == 2);
        // With the server down the post fails with the network toast; the server is brought back
        // before the delete step.
        server.down = true;
        type(mine, R.id.editComment, "서버가 멈춘 때 쓴 글입니다");
        click(mine, R.id.btnSend);
        warning = open(mine, PopupSelection.class);
        click(warning, R.id.btnPopupFirst);
        returnTo(warning, mine);
        waitFor(() -> str(R.string.err_network_access).equals(toast()));
        server.down = false;

        // Row 1 is the older own post, since the profile post is newest and sits at row 0.
        assertTrue(row(myList, 1).findViewById(R.id.btnMenu).performClick());
        PopupMenu menu = open(mine, PopupMenu.class);
        click(menu, R.id.btnDelete);
        returnTo(menu, mine);
        waitFor(() -> rows(myList) == 1);

        click(mine, R.id.btnBack);
        returnTo(mine, board);
        // Going back reloads the board: the other user's post plus the profile post on top, while
        // the deleted one is gone.
        waitFor(() -> rows(boardList) == 2 && "프로필에서 쓴 새 글입니다".equals(text(row(boardList, 0), R.id.textComment)));
    }

    @Test
    public void nicknameChangeAnswersEachFlag() throws Exception {
        otherUser("먼저온이");
        MainActivity main = registered("금연왕");
        click(main, R.id.btnLockMenu);
        PopupSideMenu side = open(main, PopupSideMenu.class);
        click(side, R.id.textChangeNickname);
        PopupChangeNickname change = open(side, PopupChangeNickname.class);

        type(change, R.id.editNickname, "금연왕");
        // Submitting the current nickname is answered with the not-changed toast.
        click(change, R.id.btnPopupSecond);
        waitFor(() -> str(R.string.setting_nickname_not_changed).equals(toast()));

        type(change, R.id.editNickname, "먼저온이");
        click(change, R.id.btnPopupSecond);
        waitFor(() -> str(R.string.register_err_nickname_duplicate).equals(toast()));

        type(change, R.id.editNickname, "바보라네");
        click(change, R.id.btnPopupSecond);
        waitFor(() -> str(R.string.setting_nickname_failed).equals(toast()));
        // An abusive name gets the failure toast and leaves the popup open for another try.
        assertFalse(change.isFinishing());

        type(change, R.id.editNickname, "새이름");
        click(change, R.id.btnPopupSecond);
        // Only a successful change finishes the popup, then the stored nickname and the side menu
        // both show the new name.
        waitFor(change::isFinishing);
        assertEquals(str(R.string.setting_nickname_complete), toast());
        assertEquals("새이름", prefs().getPrefString("nickname", ""));
        returnTo(change, side);
        assertEquals("새이름", text(side, R.id.textNickname));
    }

    @Test
    public void storedPushTokenIsSentOnResume() {
        MainActivity main = registered("금연왕");
        waitFor(() -> !prefs().getPrefString("access_date", "").isEmpty());
        // A stored token with the registration flag set marks a token still waiting to be sent.
        prefs().setPrefString("fcm_value", "push-token-0123456789");
        prefs().setPrefBoolean("fcm_registration", true);

        reopen(main);
        // Sending on resume clears the flag, and the server then holds the token under this user's
        // id.
        waitFor(() -> !prefs().getPrefBoolean("fcm_registration", true));
        assertEquals("push-token-0123456789", server.tokenOf(prefs().getPrefLong("user_id", -1)));
    }

    @Test
    public void aRequestWithAWrongSessionKeyIsRefused() {
        CommentActivity board = board(registered("금연왕"));
        // Changed after the board is open, so the next post goes out with a key the server does
        // not accept.
        prefs().setPrefString("access_key", "not-the-key");
        type(board, R.id.editComment, "세션이 틀린 글입니다");
        click(board, R.id.btnSend);
        PopupSelection warning = open(board, PopupSelection.class);
        click(warning, R.id.btnPopupFirst);
        returnTo(warning, board);
        // The toast shows the server's refusal text as it came back, not a string resource, and no
        // row is added.
        waitFor(() -> "invalid session".equals(toast()));
        assertEquals(0, rows(board.findViewById(R.id.commentList)));
    }
}
