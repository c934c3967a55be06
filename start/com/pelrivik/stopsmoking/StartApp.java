package com.pelrivik.stopsmoking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.server.StubServer;
import com.pelrivik.stopsmoking.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric as Android would. MApp is created, MainActivity is
 * launched from the launcher intent and every screen it opens is started in turn; the top
 * screen's texts are printed and its picture is written to target/start-screen.png. The server
 * stand-in is started first.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The app's server is the stand-in in stubs/server, on 127.0.0.1.
        Definition.SERVER_URL = StubServer.shared().baseUrl();
        // SERVER_URL is set before the launch, so the first request MainActivity makes goes to
        // StubServer.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(MApp.getMAppContext(), MainActivity.class);
        // Focus is given too, as on a device, because some screens wait for it.
        Activity top = Robolectric.buildActivity(MainActivity.class, launch).setup().windowFocusChanged(true).get();

        Intent next;
        // The walk follows each screen the top one starts within this package. A chooser or other
        // outside intent ends it, and so does an intent with no component.
        while ((next = shadowOf(top).getNextStartedActivity()) != null
                && next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            top = Robolectric.buildActivity(screen, next).setup().windowFocusChanged(true).get();
        }
        // Running the posted main-looper work settles texts and layout before printing and
        // drawing.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        System.out.println("== " + top.getClass().getSimpleName());
        View root = top.getWindow().getDecorView();
        printTexts(root);

        // The root has a size only because setup and focus laid it out. NATIVE graphics mode makes
        // draw put real pixels into the bitmap.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Hidden views are skipped along with all their children. An empty TextView prints its
        // hint instead.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                System.out.println(shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                printTexts(group.getChildAt(i));
        }
    }
}
