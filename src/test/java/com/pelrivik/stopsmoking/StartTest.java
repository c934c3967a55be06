/*
 * Checks the first launch: with nothing set up beforehand, starting MainActivity from the launcher
 * intent makes it start PopupRegister for a result with request code 1000.
 */
package com.pelrivik.stopsmoking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelrivik.stopsmoking.view.activity.MainActivity;
import com.pelrivik.stopsmoking.view.popup.PopupRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensRegistration() {
        // The launcher action and category make this launch match what Android sends from the home
        // screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(MApp.getMAppContext(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // setup() drives the activity to resumed, so the registration request has already been
        // recorded by this point.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PopupRegister.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1000, started.requestCode);
    }
}
