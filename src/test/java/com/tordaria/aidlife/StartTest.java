/*
 * Covers the app's entry path under Robolectric. The manifest launcher must be the login screen,
 * and a good login stores the member and leads to home. Refused logins keep the user on the form,
 * and home's menu entries and logout reach their screens. launch builds the login screen from the
 * real launch intent, and logIn fills and submits it. home opens the home screen and waits until
 * its data has loaded; other test classes reuse it.
 */
package com.tordaria.aidlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.aidlife.ui.ActivityLogin;
import com.tordaria.aidlife.ui.home.ActivityHome;
import com.tordaria.aidlife.ui.myprofile.ActivityMyProfile;
import com.tordaria.aidlife.ui.registration.ActivityRegistration;
import com.tordaria.aidlife.ui.settings.ActivitySettings;
import com.tordaria.aidlife.ui.topup.ActivityTopUp;
import com.tordaria.aidlife.ui.treeweb.ActivityTreeWebView;
import com.tordaria.aidlife.ui.voucher.ActivityVoucher;
import com.tordaria.aidlife.ui.wallet.ActivityMyWallet;
import com.tordaria.aidlife.utilhelper.DBController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    private ActivityLogin launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Guards the manifest: the launcher intent must name the login activity, or the remaining
        // tests would exercise the wrong screen.
        assertEquals(ActivityLogin.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityLogin.class, launcher).setup().get();
    }

    private ActivityLogin logIn(String username, String password) {
        ActivityLogin login = launch();
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        click(login, R.id.loginBtn);
        return login;
    }

    /**
     * Package-private and static so other test classes can get a loaded home screen; loaded means
     * the content is shown and the plan progress bar has gone.
     */
    static ActivityHome home() {
        ActivityHome home = open(ActivityHome.class);
        await(() -> shown(home, R.id.content) && !shown(home, R.id.progressBarPlan));
        return home;
    }

    @Test
    public void logInStoresTheMemberAndHomeShowsTheBackendsData() {
        ActivityLogin login = logIn("AL1001", "secret1");
        // The login screen finishes once the member is stored, so the database can be checked
        // before home is followed.
        await(login::isFinishing);
        assertEquals("Ravi Kumar", db().getPersonName());
        follow(login, ActivityHome.class);

        ActivityHome home = home();
        assertEquals("Ravi Kumar", text(home, R.id.unm));
        assertEquals("AL1001", text(home, R.id.uid));
        // The total of 3 splits as 2 direct plus 1 indirect downline members.
        assertEquals("3", text(home, R.id.total_downline));
        assertEquals("2", text(home, R.id.direct_downline));
        assertEquals("1", text(home, R.id.indirect_downline));
        RecyclerView points = home.findViewById(R.id.recyclerProject);
        assertEquals(2, points.getAdapter().getItemCount());
        RecyclerView plans = home.findViewById(R.id.recyclerPlan);
        assertEquals(2, plans.getAdapter().getItemCount());
        assertTrue(shown(home, R.id.recyclerPlan));
    }

    @Test
    public void loginRefusals() {
        // Empty fields are caught on the form as field errors. Only the wrong password reaches the
        // back end, and it comes back as an alert; the screen stays open and no member record is
        // stored.
        ActivityLogin login = logIn("", "secret1");
        assertEquals("Enter your username", ((EditText) login.findViewById(R.id.username)).getError().toString());
        login = logIn("AL1001", "");
        assertEquals("Enter your password", ((EditText) login.findViewById(R.id.password)).getError().toString());

        login = logIn("AL1001", "wrong");
        AlertDialog dialog = awaitDialog("Oops...");
        assertEquals("Invalid username or password", message(dialog));
        assertFalse(login.isFinishing());
        assertFalse(db().isPersonExists("1"));
    }

    @Test
    public void aStoredMemberStartsAtHome() {
        storeMember();
        ActivityLogin login = launch();
        // With a member already stored, the login screen finishes straight away and starts home.
        assertTrue(login.isFinishing());
        follow(login, ActivityHome.class);
    }

    @Test
    public void homeReloadsAfterAnError() throws Exception {
        storeMember();
        // Stopping the server makes home's load fail into the no-data view. After the back end
        // restarts, pressing reload must bring the content back without reopening the screen.
        server.stop(0);
        ActivityHome home = open(ActivityHome.class);
        await(() -> shown(home, R.id.noData));
        assertFalse(shown(home, R.id.content));
        startBackend();
        click(home, R.id.reloadBtn);
        await(() -> shown(home, R.id.content));
        assertEquals("3", text(home, R.id.total_downline));
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        storeMember();
        ActivityHome home = home();
        RecyclerView menu = home.findViewById(R.id.recyclerMenu);
        // Expected target for each menu position. null marks position 5, which opens a logout
        // confirmation instead of starting a screen, so that dialog is dismissed and the loop
        // moves on. The tree view entry must also carry the member's id in its title and link
        // extras.
        Class<?>[] screens = {ActivityMyProfile.class, ActivityRegistration.class, ActivityMyWallet.class, ActivityTopUp.class,
                ActivitySettings.class, null, ActivityVoucher.class, ActivityTreeWebView.class};
        for (int i = 0; i < screens.length; i++) {
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            if (screens[i] == null) {
                assertNull(next);
                awaitDialog("Logout (AL1001)").dismiss();
                continue;
            }
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (screens[i] == ActivityTreeWebView.class) {
                assertEquals("Tree View - AL1001", next.getStringExtra("title"));
                assertEquals(ROOT + "treeview.php?uid=AL1001", next.getStringExtra("link"));
            }
        }
    }

    @Test
    public void logOutReturnsToTheForm() {
        storeMember();
        ActivityHome home = home();
        RecyclerView menu = home.findViewById(R.id.recyclerMenu);
        // Position 5 is the logout entry, matching the table in the menu test.
        menu.findViewHolderForAdapterPosition(5).itemView.performClick();
        tap(awaitDialog("Logout (AL1001)"), "Yes, Logout");
        assertFalse(db().isPersonExists("1"));
        DBController db = db();
        // Joining the stored fields checks in one assertion that each of them reads empty after
        // logout.
        assertEquals("", db.getPersonLvl() + db.getPersonEmail() + db.getPersonName() + db.getPersonUsername() + db.getPersonMobile());
        assertTrue(home.isFinishing());
        ActivityLogin login = follow(home, ActivityLogin.class);
        // Unlike the stored-member case, the login screen now stays open with its form shown.
        assertFalse(login.isFinishing());
        assertTrue(shown(login, R.id.loginBtn));
    }
}
