/*
 * Starts the app as the launcher would, then follows each activity it starts by itself, at most
 * five, and checks which screen it ends on. Each step builds and sets up the activity, runs the
 * main looper for three seconds, then takes the next started intent. The last screen built is
 * searched for its visible texts, which are printed.
 */
package com.prisario.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.prisario.lock.activity.ALPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: taps the app's icon in Robolectric (the manifest's launcher intent),
 * follows the screens the app starts on its own and prints the one it stays on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void startFromTheLauncher() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ShadowEnvironment.addExternalDir("sdcard");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest has no launcher activity", intent);
        ActivityInfo icon = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        // An activity-alias resolves with targetActivity set to the real class. The alias name
        // could not be loaded by Class.forName below, so the real class goes on the intent.
        intent = new Intent(intent).setClassName(app, icon.targetActivity != null ? icon.targetActivity : icon.name);
        Activity screen = null;
        // The loop stops after five screens, on a null intent, or when a started intent names
        // another package, whose class is not loadable here.
        for (int step = 0; step < 5 && intent != null && app.getPackageName().equals(intent.getComponent().getPackageName()); step++) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // The screens' own delays (the welcome screen waits 1.5 s) pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // A null result means nothing else was started, which ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        // Null only when the launcher intent names another package, so no screen is built.
        assertNotNull(screen);
        List<String> texts = new ArrayList<>();
        visibleTexts(screen.getWindow().getDecorView(), texts);
        // The min keeps subList valid when fewer than three texts were found.
        System.out.println("Screen reached: " + screen.getClass().getSimpleName()
                + " (" + String.join(" | ", texts.subList(0, Math.min(3, texts.size()))) + ")");
        // A first start, with no password yet, stays on the password set-up.
        assertEquals(ALPasswordActivity.class, screen.getClass());
    }

    /** The visible non-empty texts of the screen, top to bottom: its title and prompts. */
    private static void visibleTexts(View view, List<String> texts) {
        // A view that is not visible skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts that are only whitespace are dropped.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
