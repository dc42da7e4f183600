/*
 * Runs the app headless under Robolectric for inspection rather than for verification. It starts
 * the manifest's launcher activity and, when the properties are given, submits the login form. It
 * then follows each activity that a finishing screen started and lets the main looper run for a
 * while. Finally it prints the last screen's visible texts and any dialog that is showing.
 */
package com.tordaria.aidlife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Not a test: README's start command. With the stand-in back end running, it opens the launcher
 * activity of the manifest as Android does, logs in when -Dunm and -Dpass are given, and prints
 * the screen that opened and the texts it shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        if (System.getProperty("unm") != null && screen.findViewById(R.id.loginBtn) != null) {
            type(screen, R.id.username, System.getProperty("unm"));
            type(screen, R.id.password, System.getProperty("pass", ""));
            click(screen, R.id.loginBtn);
            Activity login = screen;
            // Login settles in one of four ways: the screen finishes, an alert appears, or either
            // field gets an error. Waiting for any of them keeps the screen from being read
            // mid-request.
            await(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
                    || ((TextView) login.findViewById(R.id.username)).getError() != null || ((TextView) login.findViewById(R.id.password)).getError() != null);
        }
        // Moves on to the next started activity only while the current screen is finishing, so a
        // screen that stays open ends the walk.
        for (Intent next; screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            screen = open(next);
        }
        // 150 rounds of 10 ms, about 1.5 s in all, both advance the looper's clock and give
        // background requests real time to answer.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + message(dialog));
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must carry an explicit component, whose class name is loaded by reflection
        // and built through the full activity lifecycle setup.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Walks the view tree depth first and skips hidden subtrees. A text view prints its text, or
     * its hint in brackets when the text is empty, followed by any error. A text view with nothing
     * to show prints no line.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            String text = (t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]")
                    + (t.getError() == null ? "" : "  (error: " + t.getError() + ")");
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
