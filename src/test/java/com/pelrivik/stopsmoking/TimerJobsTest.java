/*
 * Exercises the quit timer on the main screen, ending an attempt, the records list and health
 * info, and also calls DBManager and UtilManager directly. startQuitting drives the start popup
 * through its date and time pickers, so a test can begin an attempt a chosen number of days back.
 * Later assertions work out the shown days, cigarettes and money from that start. Records are
 * either written through the app's own flow or inserted straight through DBManager, then read back
 * with fetchAllRecord, where columns 1 to 4 hold the start, end, price and count.
 */
package com.pelrivik.stopsmoking;

import static com.pelrivik.stopsmoking.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.manager.DBManager;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.view.activity.HealthInfoActivity;
import com.pelrivik.stopsmoking.view.activity.MainActivity;
import com.pelrivik.stopsmoking.view.activity.RecordActivity;
import com.pelrivik.stopsmoking.view.popup.PopupSelection;
import com.pelrivik.stopsmoking.view.popup.PopupTimeSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Quit timer, ending an attempt, records and health info. */
@RunWith(RobolectricTestRunner.class)
public class TimerJobsTest {
    /**
     * Uses the same pattern as the app's stored dates, as dateParts shows by round-tripping
     * 2026-12-31 07:08:09 through UtilManager.
     */
    static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

    @Before
    public void setUp() throws Exception {
        freshInstall();
    }

    @After
    public void tearDown() {
        closeAll();
    }


    /** Starts quitting through the start popup, dated the given number of days back. */
    private static void startQuitting(MainActivity main, int daysBack, int plus, String price) {
        click(main, R.id.btnSmokeStart);
        PopupTimeSetting popup = open(main, PopupTimeSetting.class);
        // The start is now minus daysBack days at the current hour and minute, so the elapsed time
        // is whole days plus less than a minute.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -daysBack);

        click(popup, R.id.btnDateSetting);
        // Each picker is taken as the latest dialog shown, and its positive button must be pressed
        // for the popup to take the value.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(popup, R.id.btnTimeSetting);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Plus clicks raise the daily count from its default, and two clicks give the 12 checked
        // below.
        for (int i = 0; i < plus; i++)
            click(popup, R.id.btnSmokingPlus);
        type(popup, R.id.editSmokingPrice, price);
        // Confirming starts the attempt, and returnTo hands the popup's result back so main
        // refreshes.
        click(popup, R.id.btnPopupSecond);
        returnTo(popup, main);
    }

    @Test
    public void quitTimerCountsFromTheChosenStart() {
        MainActivity main = registered("금연왕");
        startQuitting(main, 2, 2, "5000");

        String start = prefs().getPrefString("smoke_start_date", "");
        // Starting the attempt creates exactly one record for the start time.
        assertEquals(1, database().checkRecord(start));
        assertEquals(12, prefs().getPrefInteger("smoking_num", 0));
        assertEquals(5000, prefs().getPrefInteger("smoking_price", 0));
        // Two whole days at the same hour and minute show 02 days and 00 hours.
        assertEquals("02", text(main, R.id.textTimeDay));
        assertEquals("00", text(main, R.id.textTimeHours));
        // 12 a day for 2 days; 12 / 20 packs a day at 5000 for 2 days
        assertEquals("24", text(main, R.id.textSmokingNum));
        // 12 / 20 x 5000 x 2 = 6000, shown with a thousands separator.
        assertEquals("6,000", text(main, R.id.textSmokingPrice));
        // 2880 minutes: step 5 (up to 4320 minutes)
        assertEquals(str(R.string.health_info_text_5), text(main, R.id.textSmokingState));
        // 2880 of 4320 minutes is 0.666..., shown as 66%, so the percent is cut off, not rounded.
        assertEquals("66%", text(main, R.id.textHealthPercent));
        // While an attempt runs, the start button reads the failed text, and pressing it ends the
        // attempt.
        assertEquals(str(R.string.smoke_failed), text(main, R.id.btnSmokeStart));
        assertTrue(shadowOf(MApp.getMAppContext()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.pelrivik.stopsmoking.REFRESH_LOAD".equals(i.getAction())));

        String before = text(main, R.id.textTimeSec);
        // The seconds text changes without any input, which shows the timer keeps ticking after
        // the start.
        waitFor(() -> !text(main, R.id.textTimeSec).equals(before));
    }

    @Test
    public void startPopupRefusesALowPrice() {
        MainActivity main = registered("금연왕");
        click(main, R.id.btnSmokeStart);
        PopupTimeSetting popup = open(main, PopupTimeSetting.class);
        // Fifteen minus clicks from the default stop at 1, so the count never drops below one.
        for (int i = 0; i < 15; i++)
            click(popup, R.id.btnSmokingMinus);
        assertEquals("1 개비", text(popup, R.id.textSmokingNum));
        type(popup, R.id.editSmokingPrice, "900");
        click(popup, R.id.btnPopupSecond);
        assertEquals(str(R.string.register_err_smoking_price), toast());
        assertFalse(popup.isFinishing());
        // No start date is written when the price is refused.
        assertEquals("", prefs().getPrefString("smoke_start_date", ""));
    }

    @Test
    public void endingAnAttemptRecordsItAndResets() {
        MainActivity main = registered("금연왕");
        startQuitting(main, 3, 0, "4500");
        String start = prefs().getPrefString("smoke_start_date", "");

        // The same button now asks for confirmation with the stop warning, and the first button
        // confirms it.
        click(main, R.id.btnSmokeStart);
        PopupSelection confirm = open(main, PopupSelection.class);
        assertEquals(str(R.string.smoke_stop_warning), text(confirm, R.id.textPopupTitle));
        click(confirm, R.id.btnPopupFirst);
        returnTo(confirm, main);

        Cursor row = database().fetchAllRecord();
        assertTrue(row.moveToFirst());
        assertEquals(start, row.getString(1));
        assertNotNull(row.getString(2));
        assertEquals(6750, row.getInt(3));   // 10 / 20 packs a day at 4500 for 3 days
        // The count is 30, that is 10 a day for 3 days.
        assertEquals(30, row.getInt(4));
        row.close();
        // Ending clears the start date and resets the main screen's counters and button label.
        assertEquals("", prefs().getPrefString("smoke_start_date", ""));
        assertEquals("00", text(main, R.id.textTimeDay));
        assertEquals("0", text(main, R.id.textSmokingNum));
        assertEquals(str(R.string.smoke_start), text(main, R.id.btnSmokeStart));
        assertEquals(str(R.string.smoke_from_date_failed), text(main, R.id.textFromDate));
    }

    @Test
    public void recordsListFinishedAttemptsAndDeleteOnConfirm() throws Exception {
        MainActivity main = registered("금연왕");
        DBManager db = database();
        // Records are inserted directly: createRecord writes a start, and updateRecord fills in
        // its end, price and count.
        db.createRecord("2026-01-01 10:00:00");
        db.updateRecord("2026-01-01 10:00:00", "2026-01-02 10:05:03", 2250, 10);
        db.createRecord("2026-03-01 08:00:00");
        db.updateRecord("2026-03-01 08:00:00", "2026-03-11 09:00:00", 22500, 100);
        db.createRecord("2026-05-01 08:00:00");    // still running: not listed

        click(main, R.id.btnRecord);
        RecordActivity records = open(main, RecordActivity.class);
        RecyclerView list = records.findViewById(R.id.listRecord);
        // Only the two finished records are listed, and the one with no end is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        // The list is newest first, so the March record is row 0. From 03-01 08:00 to 03-11 09:00
        // is 10 days 1 hour; zero minutes and seconds are dropped, which keeps the trailing space.
        assertEquals("2026-03-01 ~ 2026-03-11", text(newest, R.id.textSmokingDate));
        assertEquals("10일 1시간 ", text(newest, R.id.textSmokingDday));
        assertEquals("22,500 원", text(newest, R.id.textSmokingPrice));
        assertEquals("100 개비", text(newest, R.id.textSmokingNum));
        // From 01-01 10:00:00 to 01-02 10:05:03 is 1 day, 0 hours, 5 minutes and 3 seconds, and
        // the zero hours part is dropped.
        assertEquals("1일 5분 3초", text(row(list, 1), R.id.textSmokingDday));

        // Each pass deletes the top row after confirmation, so the count goes to 1 and then 0,
        // with the delete toast each time.
        for (int left = 1; left >= 0; left--) {
            assertTrue(row(list, 0).performClick());
            PopupSelection confirm = open(records, PopupSelection.class);
            click(confirm, R.id.btnPopupFirst);
            returnTo(confirm, records);
            assertEquals(left, list.getAdapter().getItemCount());
            assertEquals(str(R.string.record_delete_complete), toast());
        }
        // Once no records are left, the guide text shows.
        assertEquals(View.VISIBLE, records.findViewById(R.id.textRecordGuide).getVisibility());
    }

    @Test
    public void healthInfoListsFourteenMilestonesWithProgress() {
        MainActivity main = registered("금연왕");
        Date oneDayAgo = new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        // The start is written straight into preferences as exactly one day, 1440 minutes, ago.
        prefs().setPrefString("smoke_start_date", FORMAT.format(oneDayAgo));

        click(main, R.id.btnHealthInfo);
        HealthInfoActivity health = open(main, HealthInfoActivity.class);
        RecyclerView list = health.findViewById(R.id.listHealthInfo);
        // All 14 milestones are listed whatever the elapsed time.
        assertEquals(14, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals(str(R.string.health_info_until_1_text), text(first, R.id.textHealthTime));
        // The first milestone has been passed, so it shows 100%. The fourth is checked below at
        // 50%.
        assertEquals("100%", text(first, R.id.textHealthPercent));
        View fourth = row(list, 3);
        assertEquals(str(R.string.health_info_text_4), text(fourth, R.id.textHealthGuide));
        assertEquals("50%", text(fourth, R.id.textHealthPercent));
    }

    @Test
    public void healthStepFollowsTheThresholdsAndStaysAtTheLast() {
        MainActivity main = registered("금연왕");
        // Minutes 0 to 19 are step 1 and minute 20 starts step 2, so each threshold counts toward
        // the next step.
        assertEquals(1, main.getCurrentHealthStep(0));
        assertEquals(1, main.getCurrentHealthStep(19));
        assertEquals(2, main.getCurrentHealthStep(20));
        // 14 is the top step: minutes at and past 10512000 stay at 14 and do not go on to 15.
        assertEquals(14, main.getCurrentHealthStep(10511999));
        assertEquals(14, main.getCurrentHealthStep(10512000));
    }

    @Test
    public void updateRecordLeavesMinusOneColumnsAlone() {
        registered("금연왕");
        DBManager db = database();
        db.createRecord("2026-02-01 09:00:00");
        // Passing -1 for price or count keeps the stored value, so the second update changes only
        // the end date.
        assertTrue(db.updateRecord("2026-02-01 09:00:00", "2026-02-03 09:00:00", 4500, 20));
        assertTrue(db.updateRecord("2026-02-01 09:00:00", "2026-02-04 09:00:00", -1, -1));
        Cursor row = db.fetchAllRecord();
        assertTrue(row.moveToFirst());
        assertEquals("2026-02-04 09:00:00", row.getString(2));
        assertEquals(4500, row.getInt(3));
        assertEquals(20, row.getInt(4));
        row.close();
        // An update for a start that has no record returns false.
        assertFalse(db.updateRecord("2000-01-01 00:00:00", null, 0, 0));
    }

    @Test
    public void aFailedFirstCopyOfTheDatabaseLeavesNoFileToOpen() throws Exception {
        // DBManager keeps its instance in a private static field named database. Clearing it makes
        // getInstance build a new one with the changed name.
        Field instance = DBManager.class.getDeclaredField("database");
        instance.setAccessible(true);
        instance.set(null, null);
        Definition.DB_NAME = "missing.sqlite";  // no such asset, so reading it fails
        try {
            // The open call must throw an Error and leave no partial file at the database path.
            assertThrows(Error.class, () -> DBManager.getInstance(MApp.getMAppContext()).open());
            assertFalse(MApp.getMAppContext().getDatabasePath("missing.sqlite").exists());
        } finally {
            // The name is put back in finally, so a failure here does not change the database name
            // for later code in the same run.
            Definition.DB_NAME = "apps.sqlite";
        }
    }

    @Test
    public void dateParts() throws Exception {
        // 23:00 on the 1st to 01:02:03 on the 3rd is 26 h 2 min 3 s. That gives 1 day, 2 hours
        // left over, 2 minutes and 3 seconds, and getDiffHour gives the total of 26.
        long diff = UtilManager.getDiffDate(FORMAT.parse("2026-01-01 23:00:00"), FORMAT.parse("2026-01-03 01:02:03"));
        assertEquals(1, UtilManager.getDiffDay(diff));
        assertEquals(2, UtilManager.getDiffHours(diff));
        assertEquals(2, UtilManager.getDiffMin(diff));
        assertEquals(3, UtilManager.getDiffSec(diff));
        assertEquals(26, UtilManager.getDiffHour(FORMAT.parse("2026-01-01 23:00:00"), FORMAT.parse("2026-01-03 01:02:03")));
        Date date = UtilManager.stringToDate("2026-12-31 07:08:09");
        // getMonth returns 12 for December, so it counts from 1, unlike Calendar.MONTH.
        assertEquals(12, UtilManager.getMonth(date));
        assertEquals(31, UtilManager.getDay(date));
        assertEquals("2026-12-31 07:08:09", UtilManager.dateToString(date));
    }
}
