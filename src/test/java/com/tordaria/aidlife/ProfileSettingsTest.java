/*
 * End-to-end tests of the profile and settings screens against the BackendStub server. They cover
 * loading and reloading the profile, navigation from Settings, profile edits saved both locally
 * and on the server, the password-change checks and logout, and photo crop and upload. Each test
 * starts from a local member record written by storeMember or by a direct insert, and checks
 * results through the UI, the local DBController and the server's responses.
 */
package com.tordaria.aidlife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.tordaria.aidlife.ui.ActivityLogin;
import com.tordaria.aidlife.ui.myprofile.ActivityMyProfile;
import com.tordaria.aidlife.ui.settings.ActivityChangePassword;
import com.tordaria.aidlife.ui.settings.ActivitySettings;
import com.tordaria.aidlife.ui.settings.ActivityUpdatePicture;
import com.tordaria.aidlife.ui.settings.ActivityUpdateProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ProfileSettingsTest extends AppTest {

    /**
     * The profile counts as loaded once its content is visible and its image progress indicator is
     * hidden.
     */
    private static ActivityMyProfile profile() {
        ActivityMyProfile profile = open(ActivityMyProfile.class);
        await(() -> shown(profile, R.id.content) && !shown(profile, R.id.imgprogress));
        return profile;
    }

    @Test
    public void myProfileShowsTheMembersRecordAndReloadsAfterAFailure() throws Exception {
        storeMember();
        // Stopping the server before the screen opens makes its first load fail, which should
        // leave only the noData view.
        server.stop(0);
        ActivityMyProfile profile = open(ActivityMyProfile.class);
        await(() -> shown(profile, R.id.noData));
        // startBackend binds a new server on the same port, so the reload request reaches it.
        startBackend();
        click(profile, R.id.reloadBtn);
        await(() -> shown(profile, R.id.content) && !shown(profile, R.id.imgprogress));
        // The ids and values arrays line up by index. For example, ids[4], dob, must read
        // "12-Mar-1980".
        int[] ids = {R.id.uname, R.id.uinfo, R.id.gender, R.id.father, R.id.dob, R.id.mob, R.id.email, R.id.addr, R.id.dist,
                R.id.state, R.id.pin, R.id.account, R.id.bank, R.id.branch, R.id.ifsc, R.id.pan};
        String[] values = {"Ravi Kumar", "AL1001", "Male", "Mohan Kumar", "12-Mar-1980", "9800000001", "ravi@mail.test",
                "12 Station Road, Barasat", "North 24 Parganas", "West Bengal", "700124", "1100220033", "State Bank of India",
                "Barasat", "SBIN0001234", "ABCPK1234A"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], text(profile, ids[i]));
        }
        // No log line may contain the PAN value ABCPK1234A, even though the screen displays it.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("ABCPK1234A")));
    }

    @Test
    public void settingsOpensItsThreeScreens() {
        storeMember();
        ActivitySettings settings = open(ActivitySettings.class);
        click(settings, R.id.updateBtn);
        // Each follow checks and consumes the next started intent, so the three buttons are
        // verified in order.
        follow(settings, ActivityUpdateProfile.class);
        click(settings, R.id.changePassBtn);
        follow(settings, ActivityChangePassword.class);
        click(settings, R.id.updatePicBtn);
        follow(settings, ActivityUpdatePicture.class);
    }

    @Test
    public void updateProfileKeepsTheNewValuesHereAndOnTheServer() {
        storeMember();
        ActivityUpdateProfile update = open(ActivityUpdateProfile.class);
        assertEquals("Ravi Kumar", text(update, R.id.name));
        assertEquals("9800000001", text(update, R.id.mobile));
        assertEquals("ravi@mail.test", text(update, R.id.email));
        // With name empty, the click stops at the first check, so no request is sent and only the
        // name field shows an error.
        type(update, R.id.name, "");
        click(update, R.id.updateBtn);
        assertEquals("Enter your name", ((EditText) update.findViewById(R.id.name)).getError().toString());

        type(update, R.id.name, "Ravi Sharma");
        type(update, R.id.mobile, "9800000099");
        click(update, R.id.updateBtn);
        // The screen should finish only after Ok in the success dialog is tapped.
        tap(awaitDialog("Success"), "Ok");
        assertTrue(update.isFinishing());
        assertEquals("Ravi Sharma", db().getPersonName());
        assertEquals("9800000099", db().getPersonMobile());
        // The stored password must be unchanged, because the update carries it over from the
        // existing record.
        assertEquals("secret1", db().getPersonPass());
        assertEquals("Ravi Sharma", text(StartTest.home(), R.id.unm));
        // The new values must appear both on the home screen's name and in a fresh profile load
        // from the server.
        assertEquals("9800000099", text(profile(), R.id.mob));
    }

    @Test
    public void changePasswordChecksTheFieldsInOrder() {
        storeMember();
        ActivityChangePassword change = open(ActivityChangePassword.class);
        // Each row is one attempt, with the field expected to show the error at the same index.
        // Row 3, new password "abc", fails the six-character minimum on newpass. Row 6, "abcdef"
        // against "abcdeg", reaches the mismatch check on renewpass.
        String[][] cases = {{"", "", ""}, {"secret1", "", ""}, {"secret1", "abc", ""}, {"secret1", "abcdef", ""},
                {"secret1", "abcdef", "abc"}, {"secret1", "abcdef", "abcdeg"}};
        int[] fields = {R.id.oldpass, R.id.newpass, R.id.newpass, R.id.renewpass, R.id.renewpass, R.id.renewpass};
        String[] errors = {"Enter your old password", "Enter your new password", "Minimum 6 Characters",
                "Re enter your new password", "Minimum 6 Characters", "Password Mismatched"};
        for (int i = 0; i < cases.length; i++) {
            type(change, R.id.oldpass, cases[i][0]);
            type(change, R.id.newpass, cases[i][1]);
            type(change, R.id.renewpass, cases[i][2]);
            ((EditText) change.findViewById(fields[i])).setError(null);
            click(change, R.id.updateBtn);
            assertEquals(errors[i], String.valueOf(((EditText) change.findViewById(fields[i])).getError()));
        }
        // No validation failure may reach the confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static ActivityChangePassword changePassword(String old) {
        ActivityChangePassword change = open(ActivityChangePassword.class);
        type(change, R.id.oldpass, old);
        type(change, R.id.newpass, "newpass1");
        type(change, R.id.renewpass, "newpass1");
        click(change, R.id.updateBtn);
        // Typing and confirming sends the change. Callers then wait for either the logout or an
        // error dialog.
        tap(awaitDialog("Want to change the password?"), "Yes! Change Password");
        return change;
    }

    @Test
    public void aChangedPasswordLogsOutAndOnlyTheNewOneLogsIn() {
        storeMember();
        ActivityChangePassword change = changePassword("secret1");
        await(change::isFinishing);
        // A successful change removes the local member and starts login with
        // FLAG_ACTIVITY_CLEAR_TASK, which drops the old back stack.
        assertFalse(db().isPersonExists("1"));
        assertTrue((shadowOf(change).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        ActivityLogin login = follow(change, ActivityLogin.class);
        type(login, R.id.username, "AL1001");
        type(login, R.id.password, "secret1");
        click(login, R.id.loginBtn);
        // The server now rejects secret1. Only newpass1 logs in, and the login stores it as the
        // local password.
        assertEquals("Invalid username or password", message(awaitDialog("Oops...")));
        type(login, R.id.password, "newpass1");
        click(login, R.id.loginBtn);
        await(login::isFinishing);
        assertEquals("newpass1", db().getPersonPass());
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessage() {
        storeMember();
        ActivityChangePassword change = changePassword("secret9");
        // With a wrong old password, the server's message is shown, the screen stays open and the
        // member is kept.
        assertEquals("Old password is wrong", message(awaitDialog("Oops...")));
        assertFalse(change.isFinishing());
        assertTrue(db().isPersonExists("1"));
    }

    /** Taps the photo, picks a 400x300 image in the crop stand-in and hands its result back. */
    private static File pickPhoto(ActivityUpdatePicture update) throws Exception {
        click(update, R.id.proPic);
        // Tapping the photo launches the crop activity for a result. That activity in turn asks
        // for content with ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult crop = shadowOf(update).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 400x300 blue PNG is written to the cache and returned as the picked file.
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(source)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        assertTrue(cropper.isFinishing());
        Intent result = shadowOf(cropper).getResultIntent();
        shadowOf(update).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);
        return new File(CropImage.getActivityResult(result).getUri().getPath());
    }

    @Test
    public void updatePictureCropsAndUploadsTheSquarePhoto() throws Exception {
        storeMember();
        ActivityUpdatePicture update = open(ActivityUpdatePicture.class);
        click(update, R.id.uploadBtn);
        assertEquals("Please capture or browse your photo", ShadowToast.getTextOfLatestToast());

        File photo = pickPhoto(update);
        Bitmap shown = ((BitmapDrawable) ((ImageView) update.findViewById(R.id.proPic)).getDrawable()).getBitmap();
        // The displayed bitmap is 250x250, so the 400x300 source was cropped to a square before
        // display.
        assertEquals(250, shown.getWidth());
        assertEquals(250, shown.getHeight());
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // The saved file starts with 0xFF 0xD8, the JPEG start-of-image marker, so the crop output
        // is a JPEG, not the source PNG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));

        click(update, R.id.uploadBtn);
        tap(awaitDialog("Upload Photo"), "Yes");
        tap(awaitDialog("Success"), "Ok");
        assertTrue(update.isFinishing());
        // The server must now serve exactly the uploaded bytes for AL1001.
        try (InputStream served = new URL(ROOT + "img/AL1001").openStream()) {
            assertArrayEquals(jpeg, served.readAllBytes());
        }
    }

    @Test
    public void aRefusedUploadSaysOops() throws Exception {
        // AL9999 is a member the backend's data refuses, so the upload reply should lead to the
        // "Oops!" dialog.
        db().insertPersonal("AL9999", "Nobody", "1", "x", "x@mail.test", "0", "Inactive");
        ActivityUpdatePicture update = open(ActivityUpdatePicture.class);
        pickPhoto(update);
        click(update, R.id.uploadBtn);
        tap(awaitDialog("Upload Photo"), "Yes");
        tap(awaitDialog("Oops!"), "Ok");
        // After a refused upload, the screen stays open so the member can try again.
        assertFalse(update.isFinishing());

        // With the server down, the network-failure path must also end in an "Oops!" dialog.
        server.stop(0);
        click(update, R.id.uploadBtn);
        tap(awaitDialog("Upload Photo"), "Yes");
        awaitDialog("Oops!");
    }
}
