/*
 * Robolectric tests drive the app through AppDriver: they register a user, open each screen the
 * current one started, click its buttons and hand results back with returnTo. Permission state
 * lives in Robolectric shadows. It is flipped between the moment a popup opens a settings screen
 * and the moment settingsReturn answers it, as the user would toggle the setting there. Services,
 * alarms, widgets, broadcasts and push callbacks are driven by hand, and their output is read from
 * the shadow managers. setUp resets the install and the server before each test, and tearDown
 * stops any main screen left running.
 */
package com.pelrivik.stopsmoking;

import static com.pelrivik.stopsmoking.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrivik.stopsmoking.alarm.FCMService;
import com.pelrivik.stopsmoking.service.BootReceiver;
import com.pelrivik.stopsmoking.service.StopSmokingService;
import com.pelrivik.stopsmoking.view.activity.MainActivity;
import com.pelrivik.stopsmoking.view.activity.SettingGuideActivity;
import com.pelrivik.stopsmoking.view.popup.PopupPermissionBattery;
import com.pelrivik.stopsmoking.view.popup.PopupPermissionNoti;
import com.pelrivik.stopsmoking.view.popup.PopupPermissionOverlay;
import com.pelrivik.stopsmoking.view.popup.PopupPermissionRetry;
import com.pelrivik.stopsmoking.view.widget.SmokingWidget;
import com.pelrivik.stopsmoking.view.widget.SmokingWidget2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Permissions guide, reminder service, daily alarm, notifications, widgets, boot and push. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        // freshInstall grants every permission, so tests that need a prompt deny them again
        // themselves.
        freshInstall();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stops the main screens so their ticking does not carry into the next test.
        closeAll();
    }


    private static String daysAgo(int days) {
        // The long literal keeps days * 86400000 from overflowing int. The pattern matches
        // UtilManager's DATE_FORMAT; e.g. daysAgo(4) formats the time 345,600,000 ms before now.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private void setBattery(boolean ignoring) {
        // Changes only the battery flag, unlike grantPermissions, which also sets notifications
        // and overlay.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), ignoring);
    }

    /** A settings screen the popup opened returns, as Android's settings app would. */
    private static void settingsReturn(Activity popup, String action) {
        // Consumes the intent the popup started for result, so a second call sees the next
        // settings screen.
        Intent settings = shadowOf(popup).getNextStartedActivityForResult().intent;
        assertEquals(action, settings.getAction());
        // RESULT_CANCELED with no data is sent whatever was toggled; the overlay and retry popups
        // ignore the code and re-check the permission.
        shadowOf(popup).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void firstOpenAsksForNotificationsThenWalksTheGuide() {
        // Denied before registration, so the main screen opens the notification popup first.
        grantPermissions(false);
        MainActivity main = registered("금연왕");

        PopupPermissionNoti noti = open(main, PopupPermissionNoti.class);
        click(noti, R.id.btnConfirm);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(noti).getLastRequestedPermission().requestedPermissions[0]);
        // No permission dialog runs here, so the grant is set on the shadow and the callback is
        // invoked by hand. Its request code must equal Definition.REQ_NOTIFICATION_PERMISSION, or
        // the popup would not finish and returnTo would fail its assertion.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        noti.onRequestPermissionsResult(4000, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        returnTo(noti, main);

        // Returning the grant to main has already started the reminder service; the guide is
        // checked next.
        assertEquals(StopSmokingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        SettingGuideActivity guide = open(main, SettingGuideActivity.class);
        assertTrue(prefs().getPrefBoolean("setting_guide_open", false));
        // The guide's next page shows the confirm button that leads on to the permission popups.
        click(guide, R.id.btnNext);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btnConfirm).getVisibility());
        click(guide, R.id.btnConfirm);

        PopupPermissionOverlay overlay = open(guide, PopupPermissionOverlay.class);
        click(overlay, R.id.btnConfirm);
        // Turned on after the confirm click and before the return, so the popup's check after
        // settings passes and it finishes with true.
        ShadowSettings.setCanDrawOverlays(true);
        settingsReturn(overlay, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        returnTo(overlay, guide);

        PopupPermissionBattery battery = open(guide, PopupPermissionBattery.class);
        click(battery, R.id.btnConfirm);
        // The first battery attempt returns with optimisation still active: the failure toast
        // appears and the popup stays open for a second try.
        settingsReturn(battery, Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        assertEquals(str(R.string.permission_battery_failed), toast());
        assertFalse(battery.isFinishing());
        click(battery, R.id.btnConfirm);
        setBattery(true);
        settingsReturn(battery, Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        returnTo(battery, guide);

        // By the time the guide has finished, notification_agreed is already stored, before main
        // has seen the result.
        assertTrue(guide.isFinishing());
        assertTrue(prefs().getPrefBoolean("notification_agreed", false));
        returnTo(guide, main);
        // Main turns the reminder on and toasts completion only once the guide's result has been
        // handed back.
        assertEquals(1, prefs().getPrefInteger("remind_flag", 0));
        assertEquals(str(R.string.guide_complete), toast());
    }

    @Test
    public void refusedNotificationsShowTheGuideNotice() {
        grantPermissions(false);
        MainActivity main = registered("금연왕");
        PopupPermissionNoti noti = open(main, PopupPermissionNoti.class);
        click(noti, R.id.btnClose);
        // Closing the popup returns false, and main then starts a notice screen for result.
        returnTo(noti, main);
        assertEquals(com.pelrivik.stopsmoking.view.popup.PopupNotice.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Opens the app once more with the given number of earlier opens. */
    private MainActivity openAgain(int earlierOpens) {
        // Stored before launch, because the main screen acts on the open count while it starts.
        prefs().setPrefInteger("open_num_n", earlierOpens);
        forgetStartedScreens();
        return launch();
    }

    /** What Robolectric recorded as started so far, for the whole app. */
    private void forgetStartedScreens() {
        // Each call removes one recorded start; the empty loop runs until none are left.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    private static String nextScreen(Activity parent) {
        // Peeking leaves the entry in place; null means the launch started nothing.
        Intent next = shadowOf(parent).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void laterOpensAskAgainAsTheOpenCountSays() {
        registered("금연왕");
        // Guide already seen and reminder on, so only the open count and the missing settings
        // decide what appears.
        prefs().setPrefBoolean("setting_guide_open", true);
        prefs().setPrefInteger("remind_flag", 1);
        ShadowSettings.setCanDrawOverlays(false);
        setBattery(false);

        assertEquals(SettingGuideActivity.class.getName(), nextScreen(openAgain(5)));
        assertEquals(SettingGuideActivity.class.getName(), nextScreen(openAgain(19)));
        // An open count of 3 with both settings off gives the combined retry popup; with one off,
        // the test expects the popup for that one alone.
        assertEquals(PopupPermissionRetry.class.getName(), nextScreen(openAgain(3)));
        setBattery(true);
        MainActivity overlayOnly = openAgain(3);
        assertEquals(PopupPermissionOverlay.class.getName(), nextScreen(overlayOnly));
        // The overlay popup opens in its retry form, which adds the notice and relabels the close
        // button.
        assertTrue(shadowOf(overlayOnly).peekNextStartedActivity().getBooleanExtra("PermissionRetry", false));
        ShadowSettings.setCanDrawOverlays(true);
        setBattery(false);
        assertEquals(PopupPermissionBattery.class.getName(), nextScreen(openAgain(3)));
        prefs().setPrefInteger("remind_flag", 0);
        // With the reminder off, nothing is started even though the battery setting is still off.
        assertNull(nextScreen(openAgain(3)));
    }

    @Test
    public void retryPopupOpensBothSettingsInTurn() {
        registered("금연왕");
        prefs().setPrefBoolean("setting_guide_open", true);
        prefs().setPrefInteger("remind_flag", 1);
        ShadowSettings.setCanDrawOverlays(false);
        setBattery(false);
        MainActivity main = openAgain(3);

        PopupPermissionRetry retry = open(main, PopupPermissionRetry.class);
        click(retry, R.id.btnConfirm);
        ShadowSettings.setCanDrawOverlays(true);
        // Returning from overlay settings with it granted makes the retry popup open the battery
        // setting next; settingsReturn then asserts that action.
        settingsReturn(retry, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        setBattery(true);
        settingsReturn(retry, Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        returnTo(retry, main);
        // With both granted the popup finishes with true, and main toasts completion.
        assertEquals(str(R.string.guide_complete), toast());
    }

    private ServiceController<StopSmokingService> startService() {
        // Takes the recorded start request and runs it through create and onStartCommand as the
        // system would. It fails if a different service was recorded first.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StopSmokingService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(StopSmokingService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void reminderServiceRunsInTheForegroundAndShowsTheAppOnScreenOff() {
        registered("금연왕");
        prefs().setPrefString("smoke_start_date", daysAgo(4));
        StopSmokingService service = startService().get();

        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals(44002, shadowOf(service).getLastForegroundNotificationId());
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so their text
        // can be read.
        View content = foreground.contentView.apply(app, new android.widget.FrameLayout(app));
        assertEquals("4" + str(R.string.notification_unit), ((TextView) content.findViewById(R.id.textDDay)).getText().toString());

        forgetStartedScreens();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off reaction does not happen within one idle, so the test keeps running the
        // looper until something is started.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shown.getComponent().getClassName());

        // A remind_off_date equal to today, in the yyyy.MM.dd form, silences the screen-off
        // reaction.
        prefs().setPrefString("remind_off_date", new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // One second of looper time and a short real pause give a late start time to be recorded
        // before the test asserts that none was.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        try { Thread.sleep(400); } catch (InterruptedException e) { throw new AssertionError(e); }
        idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void screenOffWithTheLockscreenFlagTurnsTheReminderBackOn() {
        registered("금연왕");
        startService();
        prefs().setPrefInteger("remind_flag", 0);
        // Lockscreen flag set while the reminder is off.
        prefs().setPrefBoolean("lockscreen", true);
        forgetStartedScreens();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Screen off turns the reminder back on and clears the flag; an activity start follows,
        // which waitFor then awaits.
        assertEquals(1, prefs().getPrefInteger("remind_flag", 0));
        assertFalse(prefs().getPrefBoolean("lockscreen", true));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    private int widget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        // Creates an instance in the shadow AppWidgetManager and returns its id for widgetText.
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
    }

    private String widgetText(int id, int viewId) {
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(viewId)).getText().toString();
    }

    @Test
    public void dailyAlarmRefreshesWidgetsAndTheNotification() throws Exception {
        registered("금연왕");
        ServiceController<StopSmokingService> service = startService();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm repeats daily at the next local midnight, which the lines below compute with
        // Calendar.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs());

        int days = widget(SmokingWidget.class, R.layout.widget_smoking);
        int small = widget(SmokingWidget2.class, R.layout.widget_smoking2);
        // The start date moves to two days ago only after the service has started, so the new
        // count can reach the widgets and the notification only through the alarm.
        prefs().setPrefString("smoke_start_date", daysAgo(2));
        app.getSystemService(NotificationManager.class).cancelAll();

        alarm.operation.send(app, 0, null, null, null);   // what AlarmManager does at midnight
        idle();
        assertEquals("2", widgetText(days, R.id.textTimeDay));
        assertEquals("2", widgetText(small, R.id.textTimeDay));
        assertEquals("2" + str(R.string.notification_unit), ((TextView) shadowOf(service.get()).getLastForegroundNotification()
                .contentView.apply(app, new android.widget.FrameLayout(app)).findViewById(R.id.textDDay)).getText().toString());
    }

    @Test
    public void widgetsShowTheCountsAndOpenTheApp() {
        registered("금연왕");
        prefs().setPrefString("smoke_start_date", daysAgo(3));
        int days = widget(SmokingWidget.class, R.layout.widget_smoking);
        int small = widget(SmokingWidget2.class, R.layout.widget_smoking2);
        // REFRESH_LOAD broadcasts make each provider redraw from the stored start date.
        app.sendBroadcast(new Intent(app, SmokingWidget.class).setAction("com.pelrivik.stopsmoking.REFRESH_LOAD"));
        app.sendBroadcast(new Intent(app, SmokingWidget2.class).setAction("com.pelrivik.stopsmoking.REFRESH_LOAD"));
        idle();

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        assertEquals("3", widgetText(days, R.id.textTimeDay));
        assertEquals("30", widgetText(days, R.id.textSmokingNum));       // 10 a day
        assertEquals("6,750", widgetText(days, R.id.textSmokingPrice));  // half a pack of 4500 a day
        assertEquals(View.VISIBLE, shadowOf(widgets).getViewFor(days).findViewById(R.id.imgNew).getVisibility());
        assertEquals("3", widgetText(small, R.id.textTimeDay));

        // Tapping the day widget's home button starts the app with DATE_ACTION.
        assertTrue(shadowOf(widgets).getViewFor(days).findViewById(R.id.btnHome).performClick());
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals("com.pelrivik.stopsmoking.DATE_ACTION", tap.getAction());
        // Starting MainActivity with that intent records today as new_date and hides imgNew on
        // both widget kinds.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        idle();
        assertEquals(new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date()), prefs().getPrefString("new_date", ""));
        assertEquals(View.GONE, shadowOf(widgets).getViewFor(days).findViewById(R.id.imgNew).getVisibility());
        assertEquals(View.GONE, shadowOf(widgets).getViewFor(small).findViewById(R.id.imgNew).getVisibility());
    }

    @Test
    public void widgetForAFutureStartShowsZeroDays() {
        registered("금연왕");
        // A start two days in the future must show 0, not a negative count.
        prefs().setPrefString("smoke_start_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA)
                .format(new Date(System.currentTimeMillis() + 2 * 86400000L)));
        int days = widget(SmokingWidget.class, R.layout.widget_smoking);
        app.sendBroadcast(new Intent(app, SmokingWidget.class).setAction("com.pelrivik.stopsmoking.REFRESH_LOAD"));
        idle();
        assertEquals("0", widgetText(days, R.id.textTimeDay));
    }

    @Test
    public void bootAndPackageReplacedRestartEverythingAndPromptForMissingPermissions() {
        registered("금연왕");
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The alarm and the recorded service starts left by registration are removed, so the boot
        // path has to recreate them.
        alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        while (shadowOf(app).getNextStartedService() != null) { }
        // Overlay off, so the restarted service posts the permission prompt under id 44001.
        ShadowSettings.setCanDrawOverlays(false);

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        StopSmokingService service = startService().get();
        Notification prompt = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(44001);
        assertEquals(str(R.string.permission_noti), prompt.extras.getString(Notification.EXTRA_TITLE));
        // The boot path also leaves setting_guide_open false.
        assertFalse(prefs().getPrefBoolean("setting_guide_open", true));

        app.getSystemService(NotificationManager.class).cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
        idle();  // another app's update restarts nothing
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(44001));
        ShadowSettings.setCanDrawOverlays(true);
        // Only this app's own replacement restarts the service; with the overlay now on, no prompt
        // is posted.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        idle();
        assertEquals(StopSmokingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(44001));
        // Ends the service that this test started.
        service.stopSelf();
    }

    @Test
    public void pushTokenIsKeptAndMessagesBecomeNotifications() {
        registered("금연왕");
        FCMService fcm = Robolectric.buildService(FCMService.class).create().get();
        // A new token is stored together with the fcm_registration flag.
        fcm.onNewToken("new-push-token-0123456789");
        assertTrue(prefs().getPrefBoolean("fcm_registration", false));
        assertEquals("new-push-token-0123456789", prefs().getPrefString("fcm_value", ""));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "금연 소식").addData("body", "오늘도 힘내세요").build());
        Notification message = shadowOf(manager).getNotification(44001);
        assertEquals("금연 소식", message.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("오늘도 힘내세요", message.extras.getString(Notification.EXTRA_TEXT));

        // A message with no data falls back to the app name as title and the default D-day text as
        // body.
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").build());
        message = shadowOf(manager).getNotification(44001);
        assertEquals(str(R.string.app_name), message.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(str(R.string.alarm_default_dday), message.extras.getString(Notification.EXTRA_TEXT));
    }
}
