/*
 * Abstract Robolectric base for the app's tests. A static block fixes the aidlife.root_url system
 * property once per JVM. Before each test, BackendStub serves stubs/data afresh on that URL's
 * port, and the server is stopped after each test. Static helpers open screens, follow started
 * intents, type and click, and wait on dialogs and toasts. They drive the main looper between
 * steps so Volley replies are delivered.
 */
package com.tordaria.aidlife;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import backend.BackendStub;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;
import com.tordaria.aidlife.utilhelper.DBController;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in Robolectric against the stand-in back end of stubs/, started afresh from its data
 * files for each test on the port that the setting aidlife.root_url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String ROOT;

    static {
        if (System.getProperty("aidlife.root_url") == null) {
            // Binding port 0 asks the OS for a free port. The socket is closed at once, so the
            // number is only reserved long enough to be read and may be taken again before the
            // backend binds it.
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("aidlife.root_url", "http://127.0.0.1:" + socket.getLocalPort() + "/user/app/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // A value already given on the command line wins over the free-port choice.
        ROOT = System.getProperty("aidlife.root_url");
    }

    HttpServer server;

    @Before
    public void startBackend() throws IOException {
        // The port is taken from ROOT, so the server and the app's URL agree. The server is
        // rebuilt from the data files, which means changes made in one test do not carry into the
        // next.
        server = BackendStub.start(URI.create(ROOT).getPort(), Paths.get("stubs/data"));
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopBackend() {
        // A delay of 0 stops the server without waiting for open exchanges. Tests also call this
        // in the middle of a run to simulate a network failure.
        server.stop(0);
    }

    static DBController db() {
        return new DBController(RuntimeEnvironment.getApplication());
    }

    static void storeMember() {
        // Tests compare screens and the database against these fixed values, with username AL1001
        // and password secret1.
        db().insertPersonal("AL1001", "Ravi Kumar", "9800000001", "secret1", "ravi@mail.test", "0", "Active");
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so onCreate logic such as
        // the login redirect has already run.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that the activity started last, with its intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen opened", intent != null);
        // Fails with the actual class name when a different screen was started.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Lets the main looper run, replies of the stand-in included, until the condition holds. */
    static void await(BooleanSupplier condition) {
        // Each round runs 10 ms of looper time and then sleeps 10 ms of real time, giving Volley's
        // worker threads a chance to post replies. After 1000 rounds, about 10 s of real time, the
        // final assert fails with "timed out".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling, since the loop's bound still ends
                // it.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static AlertDialog awaitDialog(String title) {
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog must be showing and carry the expected title, so an older dialog with
            // another title does not satisfy the wait.
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static void tap(AlertDialog dialog, String label) {
        // Positive, negative and neutral buttons are tried in turn, and the first one whose text
        // matches the label is clicked.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && label.contentEquals(button.getText())) {
                button.performClick();
                // Idling the looper lets work posted by the click run before the test continues.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    static void pickDate(Activity a, int field, int year, int month, int day) {
        click(a, field);
        // This assumes the field's click opened a DatePickerDialog as the latest dialog. Month is
        // zero-based, as DatePicker uses it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Clicks are followed by an idle, so listeners' posted work runs before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
