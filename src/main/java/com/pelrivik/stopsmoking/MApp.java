/*
 * Sets up process-wide state when the app starts and hands it out to the rest of the code.
 * onCreate stores the single MApp instance, sets the debug flag, loads two fonts and registers the
 * notification channels, then starts the ads SDK. Other classes reach the database, preference
 * manager and fonts through getMAppContext(), so those calls only work between onCreate and
 * onTerminate. The database and the preference context are attached lazily on first request.
 */
package com.pelrivik.stopsmoking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDexApplication;

import com.pelrivik.stopsmoking.alarm.NotificationHelper;
import com.pelrivik.stopsmoking.manager.DBManager;
import com.pelrivik.stopsmoking.manager.DataManager;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MApp extends MultiDexApplication {

    public static final String TAG = "MApp";
    /**
     * Static handle read by getMAppContext(); volatile so a thread other than the one running
     * onCreate sees the stored instance.
     */
    private static volatile MApp instance = null;

    /**
     * Opened on the first getDatabase() call and then reused for the life of the process.
     */
    DBManager mDatabase;
    private Typeface regularType;
    private Typeface boldType;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before anything below runs, because later steps may reach the app through
        // getMAppContext().
        instance = MApp.this;
        Definition.DEBUG_MODE = isDebuggable(this);

        setBaseFont();
        createNotiChannels();

        // The completion callback only logs, so nothing waits for the ads SDK to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                UtilManager.ELog(TAG, "MobileAds.initialize Completed");
            }
        });
    }

    /**
     * Below API 33 there is no runtime notification permission, so the method returns true without
     * asking the package manager.
     */
    public boolean checkNotiPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public void createNotiChannels() {
        // Without the permission no channel is registered here, so on API 33+ the channels exist
        // only if the permission was already granted at launch.
        if (checkNotiPermission()) {
            //default fcm noti
            NotificationHelper.getInstance(this).createNotiChannel(Definition.NOTIFICATION_FCM);
            //foreground
            NotificationHelper.getInstance(this).createNotiChannel(Definition.NOTIFICATION_FOREGROUND);
        }
    }

    /**
     * Must run before setNormalFontToView or setBoldFontToView, otherwise those set a null
     * typeface.
     */
    public void setBaseFont() {
        regularType = Typeface.createFromAsset(getAssets(), Definition.FONT_NOTO_REGULAR);
        boldType = Typeface.createFromAsset(getAssets(), Definition.FONT_NOTO_BOLD);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        instance = null;
    }

    /**
     * 데이터 베이스 매니저
     */
    public DBManager getDatabase() {
        // The first caller gets the instance from DBManager and opens it; later callers get the
        // same open object.
        if (mDatabase == null) {
            mDatabase = DBManager.getInstance(this);
            mDatabase.open();
        }

        return mDatabase;
    }

    /**
     * 설정 데이터 매니저
     */
    public DataManager getDataManager() {
        // Attaches this context only when DataManager has none, so a context set elsewhere first
        // is kept.
        if (DataManager.getInstance().getContext() == null)
            DataManager.getInstance().setContext(MApp.this);

        return DataManager.getInstance();
    }

    public void setNormalFontToView(TextView ... views) {
        for (TextView view : views) {
            view.setTypeface(regularType);
        }
    }

    public void setBoldFontToView(TextView ... views) {
        for (TextView view : views) {
            view.setTypeface(boldType);
        }
    }

    /**
     * App Context 얻어오기.
     */
    public static MApp getMAppContext() {
        // Throws when called before onCreate has stored the instance or after onTerminate cleared
        // it.
        if (instance == null)
            throw new IllegalStateException("this application does not inherit MultiDexApplication");
        else
            return instance;
    }

    /**
     * Debugging Build ?
     * @param context : app context
     * @return true : Debugging Mode, false : Release Mode
     */
    private boolean isDebuggable(Context context){
        boolean debuggable = false;

        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
            // A missing package is caught and ignored, so the method then reports false, meaning
            // release mode.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch (PackageManager.NameNotFoundException e) {}

        return debuggable;
    }
}
