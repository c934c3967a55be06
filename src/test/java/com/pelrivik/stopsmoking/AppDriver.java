package com.pelrivik.stopsmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.PowerManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.manager.DBManager;
import com.pelrivik.stopsmoking.manager.DataManager;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.model.Request.AddComment;
import com.pelrivik.stopsmoking.model.Request.LoginRegister;
import com.pelrivik.stopsmoking.model.Response.RLoginRegister;
import com.pelrivik.stopsmoking.network.RManager.RetrofitManager;
import com.pelrivik.stopsmoking.server.StubServer;
import com.pelrivik.stopsmoking.view.activity.MainActivity;
import com.pelrivik.stopsmoking.view.popup.PopupRegister;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as Android would: launches MainActivity from the launcher, starts the screens it
 * opens and hands their results back. The server stand-in from stubs/server answers on 127.0.0.1.
 */
public final class AppDriver {
    /**
     * Keyed by instance, not equals, and holds the request code each child was opened with so
     * returnTo can hand it back.
     */
    private static final Map<Activity, Integer> requestCodes = new IdentityHashMap<>();
    /**
     * Controllers of the screens the driver built, used to pause, resume and stop them.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();

    private AppDriver() {
    }

    /**
     * Robolectric makes a new MApp for every test but keeps the app's own singletons; they are
     * dropped so each test starts like a fresh install.
     */
    public static StubServer freshInstall() throws Exception {
        // Class and field names are looked up by reflection, so renaming one fails here at run
        // time. Passing null as the target works only because the fields are static.
        for (String[] field : new String[][]{{"com.pelrivik.stopsmoking.manager.DataManager", "m_instance"},
                {"com.pelrivik.stopsmoking.manager.DBManager", "database"},
                {"com.pelrivik.stopsmoking.alarm.AlarmController", "aInstance"},
                {"com.pelrivik.stopsmoking.alarm.NotificationHelper", "aInstance"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // These maps are static and outlive a test, so they are emptied here.
        requestCodes.clear();
        controllers.clear();
        // Each test starts with everything granted. Tests of refusals call grantPermissions(false)
        // after this.
        grantPermissions(true);
        StubServer server = StubServer.shared();
        server.reset();
        // Set before any screen launches, so the app's requests go to the stub server.
        Definition.SERVER_URL = server.baseUrl();
        return server;
    }

    /** Notification, overlay and battery-optimisation permissions, as the settings screens set them. */
    public static void grantPermissions(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted)
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        else
            shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(granted);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), granted);
    }

    /** Stops the screens a test left open, so the main screen's ticking ends with the test. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : controllers.values()) {
            // Only main screens are stopped; the others are just forgotten.
            if (controller.get() instanceof MainActivity)
                controller.stop();
        }
        controllers.clear();
    }

    public static MainActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(MApp.getMAppContext(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup().windowFocusChanged(true);
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Starts the screen the parent asked for last, which must be of the given class. */
    public static <T extends Activity> T open(Activity parent, Class<T> expected) {
        // Taking the entry removes it, so each call consumes the next start in order, and a second
        // call for the same start finds nothing.
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull("nothing started by " + parent.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        // The parent is paused as Android would when a screen covers it. A parent without a
        // controller is left as is.
        if (controllers.containsKey(parent))
            controllers.get(parent).pause();
        ActivityController<T> controller = Robolectric.buildActivity(expected, next.intent).setup().windowFocusChanged(true);
        T child = controller.get();
        controllers.put(child, controller);
        requestCodes.put(child, next.requestCode);
        return child;
    }

    /** Hands a finished screen's result to the screen that opened it. */
    public static void returnTo(Activity child, Activity parent) {
        assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        ShadowActivity shadow = shadowOf(child);
        // The child must have come from open(); otherwise there is no request code and unboxing it
        // throws.
        shadowOf(parent).callOnActivityResult(requestCodes.get(child), shadow.getResultCode(), shadow.getResultIntent());
        // A parent that finished while handling the result is not resumed.
        if (controllers.containsKey(parent) && !parent.isFinishing())
            controllers.get(parent).resume();
        idle();
    }

    /** The user leaves the screen for a moment and comes back to it. */
    public static void reopen(Activity screen) {
        controllers.get(screen).pause().resume();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (server replies arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline. The short sleep gives background threads time to post their replies
        // before the next idle.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored instead of being swallowed.
                Thread.currentThread().interrupt();
            }
        }
        // The latest toast often shows the error the app reported instead of proceeding.
        throw new AssertionError("timed out; last toast: " + toast());
    }

    public static String str(int id) {
        return MApp.getMAppContext().getString(id);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static void type(Activity screen, int editId, String text) {
        ((EditText) screen.findViewById(editId)).setText(text);
    }

    public static void click(Activity screen, int viewId) {
        View view = screen.findViewById(viewId);
        // performClick returns true only when a click listener is attached, so clicking a view
        // without one fails the test.
        assertTrue(view.performClick());
        idle();
    }

    public static DataManager prefs() {
        return MApp.getMAppContext().getDataManager();
    }

    /** Fills in the registration screen with both agreements and sends it. */
    public static void fillRegistration(PopupRegister register, String nickname, String price) {
        type(register, R.id.editNickname, nickname);
        type(register, R.id.editSmokingPrice, price);
        click(register, R.id.btnAllAgreement);
        click(register, R.id.btnRegisterComplete);
    }

    /** A fresh install registered as the given user; returns the main screen after registration. */
    public static MainActivity registered(String nickname) {
        MainActivity main = launch();
        PopupRegister register = open(main, PopupRegister.class);
        fillRegistration(register, nickname, "4500");
        // Registration waits for the server's reply, so the popup finishes only after the looper
        // has run it.
        waitFor(register::isFinishing);
        returnTo(register, main);
        return main;
    }

    /** Another user, registered straight through the app's own network classes. */
    public static RLoginRegister.Param otherUser(String nickname) throws Exception {
        LoginRegister request = new LoginRegister();
        request.app_name = "stopsmoking";
        request.nickname = nickname;
        request.smoking_num = 10;
        request.smoking_price = 4500;
        // Assumes a successful reply; an error response has no body and throws here.
        return RetrofitManager.getInstance().goRegister(request).execute().body().getParam();
    }

    /** A comment written by that user on a board tab. */
    public static void postAs(RLoginRegister.Param user, int menu, String text) throws Exception {
        postAs(user.getUser_id(), user.getAccess_key(), menu, text);
    }

    /** A comment written by the registered user of this install. */
    public static void postAsMe(int menu, String text) throws Exception {
        // The ids registration stored in prefs. The defaults show up only on an install that never
        // registered.
        postAs(prefs().getPrefLong("user_id", -1), prefs().getPrefString("access_key", ""), menu, text);
    }

    private static void postAs(long userId, String accessKey, int menu, String text) throws Exception {
        AddComment comment = new AddComment();
        comment.user_id = userId;
        comment.random_key = UtilManager.getInstance().createSecretKey();
        // The session key is the MD5 hex of the access key followed by the fresh random key.
        comment.session_key = UtilManager.getInstance().makeMD5(accessKey + comment.random_key);
        comment.menu = menu;
        comment.comment = text;
        comment.smokeTime = "(금연 준비 중)";
        // The server must answer with complete_flag 1, or the comment counts as not posted.
        assertEquals(1, RetrofitManager.getInstance().addComment(comment).execute().body().getParam().getComplete_flag());
    }

    /** A row of a list, laid out so its views can be clicked. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The scroll takes effect only once the looper runs, so the holder exists only after idle.
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The message lists the list's layout state, to show why the row was not bound.
        assertNotNull("row " + position + " not shown; children " + list.getChildCount() + " h " + list.getHeight() + " layoutRequested " + list.isLayoutRequested() + " attached " + list.isAttachedToWindow(), holder);
        return holder.itemView;
    }

    static DBManager database() {
        return MApp.getMAppContext().getDatabase();
    }
}
