/*
 * Drives the app in Robolectric from the main screen's side menu into each settings screen, then
 * checks stored preferences and what the main screen shows after it returns. Every test starts
 * with freshInstall(), ends with closeAll(), and gets its main screen from registered(...) for a
 * named user. The helpers sideMenu, backgrounds and pickPicture chain screens in the order the app
 * opens them, so a later screen is reached only through the earlier ones. Some steps must run the
 * main looper, through animate() or waitFor, before a finished screen's result or a loaded picture
 * can be seen.
 */
package com.pelrivik.stopsmoking;

import static com.pelrivik.stopsmoking.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.view.activity.BackgroundActivity;
import com.pelrivik.stopsmoking.view.activity.CommentActivity;
import com.pelrivik.stopsmoking.view.activity.MainActivity;
import com.pelrivik.stopsmoking.view.activity.SettingGuideActivity;
import com.pelrivik.stopsmoking.view.popup.PopupChangeInfo;
import com.pelrivik.stopsmoking.view.popup.PopupNotice;
import com.pelrivik.stopsmoking.view.popup.PopupRewardAd;
import com.pelrivik.stopsmoking.view.popup.PopupSettingAlarm;
import com.pelrivik.stopsmoking.view.popup.PopupSideMenu;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

/** Side menu and the settings it opens: info, backgrounds, reminder, ads, share, agreements, back key. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() throws Exception {
        // The banner test writes open_num_n only after this runs, so the value is in place before
        // registered() builds the main screen.
        freshInstall();
    }

    @After
    public void tearDown() {
        // JUnit calls @After methods whether the test passed or failed, so closeAll() also runs
        // after a failed assertion.
        closeAll();
    }


    /**
     * Opens the menu from the lock-menu button and returns it. The assertion on the pending enter
     * animation checks that the menu was started with the side_enter transition, and it fails the
     * calling test at once if the button opens nothing or uses another transition.
     */
    private static PopupSideMenu sideMenu(MainActivity main) {
        click(main, R.id.btnLockMenu);
        assertEquals(R.anim.side_enter, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        return open(main, PopupSideMenu.class);
    }

    /** Lets the side menu's fade-out run to its end. */
    private static void animate() {
        // idleFor moves the main looper's clock forward one second and runs every task that falls
        // due in that span, so delayed work posted by the menu has run by the time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void sideMenuSharesAsksAndShowsTheAgreements() {
        // The nickname given to registered() is the one the menu shows and the one the share text
        // begins with.
        PopupSideMenu side = sideMenu(registered("금연왕"));
        assertEquals("금연왕", text(side, R.id.textNickname));

        // Inviting a friend starts a chooser, and the real ACTION_SEND intent sits in its
        // EXTRA_INTENT, so the test unwraps it before reading the text.
        click(side, R.id.textFriend);
        Intent share = shadowOf(side).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("금연왕" + str(R.string.recommend_text)));

        // The question item also goes through a chooser, and the wrapped intent's body carries the
        // app version, here 1.0.0.
        click(side, R.id.textQnA);
        Intent mail = shadowOf(side).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("앱버전 : 1.0.0"));

        // The service agreement opens a PopupNotice from the menu itself, filled with the
        // agreement_service string.
        click(side, R.id.textServiceAgreement);
        PopupNotice notice = open(side, PopupNotice.class);
        assertEquals(str(R.string.agreement_service), text(notice, R.id.textNoticeMessage));
        // the long notice layout scrolls
        assertTrue(notice.findViewById(R.id.textNoticeMessage).getParent() instanceof android.widget.ScrollView);
    }

    @Test
    public void healthToggleInTheSideMenuHidesTheMainHealthBox() {
        MainActivity main = registered("금연왕");
        PopupSideMenu side = sideMenu(main);
        // One click flips the health item: its label changes to the off text, and health_info is
        // already false before the menu closes.
        click(side, R.id.textHealthInfo);
        assertEquals(str(R.string.setting_change_health_off), text(side, R.id.textHealthInfo));
        assertFalse(prefs().getPrefBoolean("health_info", true));

        // The menu finishes with RESULT_OK once its fade-out has run. The main screen's health box
        // is checked only after returnTo hands that result back.
        side.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        animate();
        assertEquals(Activity.RESULT_OK, shadowOf(side).getResultCode());
        returnTo(side, main);
        assertEquals(View.GONE, main.findViewById(R.id.layoutHealthInfo).getVisibility());
    }

    @Test
    public void changeInfoRefusesALowPriceAndSaves() {
        PopupSideMenu side = sideMenu(registered("금연왕"));
        click(side, R.id.textChangeInfo);
        PopupChangeInfo info = open(side, PopupChangeInfo.class);

        // One plus click gives the count of 11 that is checked after saving.
        click(info, R.id.btnSmokingPlus);
        // 900 is below the accepted price, so saving shows the price error and the popup stays
        // open.
        type(info, R.id.editSmokingPrice, "900");
        click(info, R.id.btnPopupSecond);
        assertEquals(str(R.string.register_err_smoking_price), toast());
        assertFalse(info.isFinishing());
        // The oversized value gets the same error rather than a crash, and the popup again stays
        // open.
        type(info, R.id.editSmokingPrice, "99999999999");  // more than an int holds
        click(info, R.id.btnPopupSecond);
        assertEquals(str(R.string.register_err_smoking_price), toast());
        assertFalse(info.isFinishing());

        // 5500 passes, so the popup finishes and both the price and the daily count are written.
        type(info, R.id.editSmokingPrice, "5500");
        click(info, R.id.btnPopupSecond);
        assertTrue(info.isFinishing());
        assertEquals(5500, prefs().getPrefInteger("smoking_price", 0));
        assertEquals(11, prefs().getPrefInteger("smoking_num", 0));
    }

    /**
     * The background item closes the side menu first. After its fade-out and the return to main,
     * the background screen is found as started from main, not from the menu.
     */
    private static BackgroundActivity backgrounds(MainActivity main) {
        PopupSideMenu side = sideMenu(main);
        click(side, R.id.textBackground);
        animate();
        returnTo(side, main);
        return open(main, BackgroundActivity.class);
    }

    @Test
    public void presetAndRandomBackgroundsAreStoredAndShown() {
        MainActivity main = registered("금연왕");
        BackgroundActivity bg = backgrounds(main);
        RecyclerView list = bg.findViewById(R.id.listBG);
        // The grid offers 54 rows.
        assertEquals(54, list.getAdapter().getItemCount());

        // Row index 6 is the seventh preset, stored as #BG7. This preset makes the main screen
        // show its frontBG layer.
        assertTrue(row(list, 6).performClick());
        assertEquals("#BG7", prefs().getPrefString("background", ""));
        returnTo(bg, main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frontBG).getVisibility());

        bg = backgrounds(main);
        // Row index 1 leaves frontBG hidden, so that layer's visibility depends on which preset is
        // chosen.
        assertTrue(row(bg.findViewById(R.id.listBG), 1).performClick());
        returnTo(bg, main);
        assertEquals(View.GONE, main.findViewById(R.id.frontBG).getVisibility());

        bg = backgrounds(main);
        // The random button writes #BG_RANDOM without any row being picked.
        click(bg, R.id.btnRandomBackground);
        assertEquals("#BG_RANDOM", prefs().getPrefString("background", ""));
        returnTo(bg, main);
    }

    /** Picks a picture on the background screen; returns the cropper it opens. */
    private static CropImageActivity pickPicture(BackgroundActivity bg) throws Exception {
        // The select button starts a chooser for a result, and the intent wrapped inside it must
        // be ACTION_GET_CONTENT.
        click(bg, R.id.btnSelectBackground);
        Intent chooser = shadowOf(bg).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picture = new File(MApp.getMAppContext().getCacheDir(), "picked.png");
        // A 1200 x 600 single-colour PNG is written to the cache directory. It is handed back as
        // the chooser's result, and the background screen then opens the cropper.
        Bitmap source = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(bg).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return open(bg, CropImageActivity.class);
    }

    @Test
    public void ownPictureIsCroppedScaledSavedAndShown() throws Exception {
        MainActivity main = registered("금연왕");
        BackgroundActivity bg = backgrounds(main);
        View board = bg.findViewById(R.id.layoutBackground);

        CropImageActivity crop = pickPicture(bg);
        // When the crop result comes back, the background screen saves the picture, stores USER_BG
        // and finishes. The saved file's size must equal the board view's size, which shows the
        // picture was scaled to the board.
        returnTo(crop, bg);
        assertTrue(bg.isFinishing());
        assertEquals("USER_BG", prefs().getPrefString("background", ""));
        File saved = new File(UtilManager.getInstance().getBGFilePath(bg));
        Bitmap stored = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertEquals(board.getWidth(), stored.getWidth());
        assertEquals(board.getHeight(), stored.getHeight());

        returnTo(bg, main);
        assertEquals("USER_BG", prefs().getPrefString("background", ""));
        BackgroundActivity again = backgrounds(main);  // opened and left without choosing
        // Leaving through the back button without a choice must not delete or replace the saved
        // picture.
        click(again, R.id.btnBack);
        returnTo(again, main);
        assertTrue(saved.exists());
        click(main, R.id.btnMore);
        CommentActivity comments = open(main, CommentActivity.class);
        ImageView shown = comments.findViewById(R.id.imgLockBG);
        // The comment screen's lock background is filled after the screen is created, so the test
        // waits for a drawable instead of checking at once.
        waitFor(() -> shown.getDrawable() != null);

        // Once the saved file is gone, setBackgroundImg falls back to the random background and
        // writes #BG_RANDOM.
        assertTrue(saved.delete());
        main.setBackgroundImg();
        assertEquals("#BG_RANDOM", prefs().getPrefString("background", ""));
    }

    @Test
    public void cropResultReachingARecreatedScreenWaitsForItsBoardSize() throws Exception {
        MainActivity main = registered("금연왕");
        CropImageActivity crop = pickPicture(backgrounds(main));
        // the process is killed while the cropper is open: the board sizes are gone, and the new
        // screen gets the result before its first focus
        for (String size : new String[]{"PAINTBOARD_WIDTH", "PAINTBOARD_HEIGHT"}) {
            // The size fields are private statics, so reflection with setAccessible is needed.
            // Passing null to setInt targets the static field itself.
            Field field = BackgroundActivity.class.getDeclaredField(size);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
        ActivityController<BackgroundActivity> recreated = Robolectric.buildActivity(BackgroundActivity.class).setup();
        // The cropper's own result code and intent are delivered with request code 203 before any
        // window focus, and focus is given only afterwards.
        shadowOf(recreated.get()).callOnActivityResult(203, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        recreated.windowFocusChanged(true);

        assertTrue(recreated.get().isFinishing());
        Bitmap stored = BitmapFactory.decodeFile(UtilManager.getInstance().getBGFilePath(main));
        // A stored width equal to the recreated board's width shows that the save waited for the
        // measured size and did not use 0.
        assertEquals(recreated.get().findViewById(R.id.layoutBackground).getWidth(), stored.getWidth());
    }

    @Test
    public void bitmapSamplingKeepsTheImageAtLeastTheBoardSize() {
        BackgroundActivity bg = backgrounds(registered("금연왕"));
        View board = bg.findViewById(R.id.layoutBackground);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The source here is five times the board on each side, and the expected inSampleSize is
        // 4. Sampling by 4 leaves 1.25 times the board, while 8 would make it smaller than the
        // board.
        options.outWidth = board.getWidth() * 5;
        options.outHeight = board.getHeight() * 5;
        assertEquals(4, bg.getBitmapSize(options).inSampleSize);
        // getBitmapSize also clears inJustDecodeBounds, which leaves the options ready for a full
        // pixel decode.
        assertFalse(options.inJustDecodeBounds);

        options = new BitmapFactory.Options();
        options.outWidth = 60;
        options.outHeight = 60;
        // A 60 x 60 source, smaller than the board, gets 0, which BitmapFactory treats as 1,
        // meaning no sampling.
        assertEquals(0, bg.getBitmapSize(options).inSampleSize);
    }

    @Test
    public void reminderSettingsAreStoredAndNeedTheGuideWithoutPermissions() {
        PopupSideMenu side = sideMenu(registered("금연왕"));
        click(side, R.id.textRemind);
        PopupSettingAlarm alarm = open(side, PopupSettingAlarm.class);
        // Reminders start switched on, as the on label shows.
        assertEquals(str(R.string.on), text(alarm, R.id.btnRemindType));

        // Turning reminders off writes remind_flag 0 and hides the lock-screen front option, and
        // turning them on again writes 1.
        click(alarm, R.id.btnRemindType);
        assertEquals(0, prefs().getPrefInteger("remind_flag", 1));
        assertEquals(View.GONE, alarm.findViewById(R.id.layoutRemindFront).getVisibility());
        click(alarm, R.id.btnRemindType);
        assertEquals(1, prefs().getPrefInteger("remind_flag", 0));
        click(alarm, R.id.btnRemindFront);
        assertTrue(prefs().getPrefBoolean("lockscreen_front", false));

        // With overlay drawing refused, turning reminders off still works. Turning them on instead
        // opens the settings guide and leaves remind_flag at 0.
        ShadowSettings.setCanDrawOverlays(false);
        click(alarm, R.id.btnRemindType);
        assertEquals(0, prefs().getPrefInteger("remind_flag", 1));
        click(alarm, R.id.btnRemindType);
        open(alarm, SettingGuideActivity.class);
        assertEquals(0, prefs().getPrefInteger("remind_flag", 1));
    }

    @Test
    public void bannerShowsAfterFiveOpensUntilARewardRemovesIt() {
        // open_num_n is set to 5 before the main screen is built, so the banner shows on this
        // launch.
        prefs().setPrefInteger("open_num_n", 5);
        MainActivity main = registered("금연왕");
        ViewGroup banner = main.findViewById(R.id.layoutAdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(0, banner.getMinimumHeight());

        PopupSideMenu side = sideMenu(main);
        // With no removal in effect, the menu offers removal for today.
        assertEquals(str(R.string.ad_remove_today), text(side, R.id.textRemoveAds));
        click(side, R.id.layoutRemoveAds);
        PopupRewardAd reward = open(side, PopupRewardAd.class);
        assertEquals(str(R.string.ad_remove_reward), text(reward, R.id.btnReward));
        RewardedAd.watchedToEnd = false;  // closed before the reward
        click(reward, R.id.btnReward);
        RewardedAd.watchedToEnd = true;
        // The first show gave no reward, so the popup stays open. The second, watched to the end,
        // finishes the popup with the complete toast.
        assertFalse(reward.isFinishing());
        click(reward, R.id.btnReward);
        assertTrue(reward.isFinishing());
        assertEquals(str(R.string.ad_remove_complete), toast());
        returnTo(reward, side);
        // After a reward, the item shows the removal with 24 hours left. Clicking it again only
        // shows a toast saying removal is already on.
        assertEquals(str(R.string.ad_remove) + " (24" + str(R.string.ad_remove_remained) + ")", text(side, R.id.textRemoveAds));
        click(side, R.id.layoutRemoveAds);
        assertEquals(str(R.string.ad_remove_off), toast());

        side.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        animate();
        returnTo(side, main);
        // Back on main, after the menu's result, the banner view is gone.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerRemovalLastsTwentyFourHours() {
        MainActivity main = registered("금연왕");
        // The banner comes back only when ad_enable_nv is true and the removal time is more than
        // 24 hours old. A removal 23 hours ago still holds, while one 24 hours and one minute ago
        // has run out.
        prefs().setPrefBoolean("ad_enable_nv", true);
        prefs().setPrefString("ad_remove_time", UtilManager.dateToString(new Date(System.currentTimeMillis() - 23L * 3600 * 1000)));
        assertFalse(main.checkBannerEnable());
        prefs().setPrefString("ad_remove_time", UtilManager.dateToString(new Date(System.currentTimeMillis() - 24L * 3600 * 1000 - 60000)));
        assertTrue(main.checkBannerEnable());
        prefs().setPrefBoolean("ad_enable_nv", false);
        // With ad_enable_nv false, the banner stays off whatever the removal time.
        assertFalse(main.checkBannerEnable());
    }

    @Test
    public void backIsCountedAndTheSeventhAsksForAReview() {
        MainActivity main = registered("금연왕");
        // Each back key on main adds one to review_count_nv. The first press finishes the screen
        // and sends the REFRESH_LOAD broadcast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, prefs().getPrefInteger("review_count_nv", 0));
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(MApp.getMAppContext()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.pelrivik.stopsmoking.REFRESH_LOAD".equals(i.getAction())));

        // A second main screen is launched and the counter set to 6, so this back press makes it
        // 7.
        MainActivity again = launch();
        prefs().setPrefInteger("review_count_nv", 6);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(7, prefs().getPrefInteger("review_count_nv", 0));
        // without the Play Store the review flow fails, and the app then finishes
        waitFor(again::isFinishing);
        // review_enable is still false after the failed review flow.
        assertFalse(prefs().getPrefBoolean("review_enable", false));
    }
}
