/*
 * Tests the wallet, balance transfer, top-up and voucher screens against the back end, using a
 * stored member or, in one case, a member inserted directly. The helpers open the wallet and wait
 * for its list, fetch a list row after draining the main looper, and check a row's title, amount
 * colour and icon resource. Transfers go through the receiver check and the confirm dialogs,
 * top-ups through the plan spinner, and vouchers through their from and to date fields. Assertions
 * cover the resulting balances, list counts and totals.
 */
package com.tordaria.aidlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.aidlife.ui.topup.ActivityTopUp;
import com.tordaria.aidlife.ui.voucher.ActivityVoucher;
import com.tordaria.aidlife.ui.wallet.ActivityMyWallet;
import com.tordaria.aidlife.ui.wallet.ActivityTransferBalance;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTest {

    private static ActivityMyWallet wallet() {
        ActivityMyWallet wallet = open(ActivityMyWallet.class);
        await(() -> shown(wallet, R.id.recyclerView));
        return wallet;
    }

    /**
     * Idling first lets the adapter bind its rows; findViewHolderForAdapterPosition returns null
     * for a row that is not bound, and reading itemView would then throw.
     */
    private static View row(Activity a, int list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertRow(View row, String title, int color, int icon) {
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Compares resolved colour values, because the text view holds only the colour it was
        // given, not the resource id.
        assertEquals(RuntimeEnvironment.getApplication().getColor(color), ((TextView) row.findViewById(R.id.amount)).getCurrentTextColor());
        // getCreatedFromResId tells which drawable resource the icon was built from.
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    }

    private static int count(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void walletShowsBalanceAndTransactionsOrTheNoDataText() {
        storeMember();
        ActivityMyWallet wallet = wallet();
        assertEquals("5000.00", text(wallet, R.id.bal));
        assertEquals(3, count(wallet, R.id.recyclerView));
        // Colour and icon follow the kind of entry: the income row is green with ic_debit, and the
        // outgoing transfer is red with ic_credit.
        assertRow(row(wallet, R.id.recyclerView, 0), "Level Income", R.color.green, R.drawable.ic_debit);
        assertRow(row(wallet, R.id.recyclerView, 1), "Balance Transfer (Ref. User: AL1003)", R.color.red, R.drawable.ic_credit);

        // With the server stopped, a freshly opened wallet shows the no-data view and hides the
        // list.
        server.stop(0);
        ActivityMyWallet failed = open(ActivityMyWallet.class);
        await(() -> shown(failed, R.id.noData));
        assertFalse(shown(failed, R.id.recyclerView));
    }

    @Test
    public void transferFromTheWalletMovesTheMoneyToTheCheckedReceiver() {
        storeMember();
        // Kept as a controller so the wallet can later be paused and resumed, which must reload
        // its balance after the transfer.
        ActivityController<ActivityMyWallet> screen = Robolectric.buildActivity(ActivityMyWallet.class).setup();
        ActivityMyWallet wallet = screen.get();
        await(() -> shown(wallet, R.id.recyclerView));
        click(wallet, R.id.transferBtn);
        ActivityTransferBalance transfer = follow(wallet, ActivityTransferBalance.class);
        type(transfer, R.id.uid, "AL1003");
        click(transfer, R.id.checkBtn);
        await(() -> shown(transfer, R.id.userContent));
        assertEquals("Amit Roy", text(transfer, R.id.selectUser));
        type(transfer, R.id.amount, "250");
        type(transfer, R.id.remark, "gift");
        click(transfer, R.id.submitBtn);
        tap(awaitDialog("Transfer Cash Balance"), "YES");
        tap(awaitDialog("Success"), "Ok");
        assertTrue(transfer.isFinishing());

        screen.pause().resume();
        // 5000.00 minus the 250 sent leaves 4750.00, and the new transfer is listed first with its
        // remark in the title.
        await(() -> text(wallet, R.id.bal).equals("4750.00"));
        assertRow(row(wallet, R.id.recyclerView, 0), "Balance Transfer - gift (Ref. User: AL1003)", R.color.red, R.drawable.ic_credit);
    }

    @Test
    public void transferRefusals() {
        storeMember();
        ActivityTransferBalance transfer = open(ActivityTransferBalance.class);
        // The refusals come in the order submit checks them: an empty id, an empty amount, then an
        // unchecked receiver. An amount above the balance fails only after confirmation, as an
        // alert from the back end.
        type(transfer, R.id.uid, "AL1999");
        click(transfer, R.id.checkBtn);
        awaitToast("Invalid User ID");
        assertFalse(shown(transfer, R.id.userContent));

        type(transfer, R.id.uid, "");
        click(transfer, R.id.submitBtn);
        assertEquals("Please enter user id", ShadowToast.getTextOfLatestToast());
        type(transfer, R.id.uid, "AL1003");
        click(transfer, R.id.submitBtn);
        assertEquals("Please enter transfer amount", ShadowToast.getTextOfLatestToast());

        type(transfer, R.id.amount, "99999");
        click(transfer, R.id.submitBtn);
        assertEquals("Please check the user id", ShadowToast.getTextOfLatestToast());
        click(transfer, R.id.checkBtn);
        await(() -> shown(transfer, R.id.userContent));
        click(transfer, R.id.submitBtn);
        tap(awaitDialog("Transfer Cash Balance"), "YES");
        assertEquals("Insufficient wallet balance", message(awaitDialog("Oops...")));
        tap(awaitDialog("Oops..."), "Ok");

        // Changing the id after a successful check drops that check, so submit asks for a new one
        // and no confirmation dialog shows.
        type(transfer, R.id.uid, "AL1002");
        type(transfer, R.id.amount, "10");
        click(transfer, R.id.submitBtn);
        assertEquals("Please check the user id", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aSlowTransferIsSentOnce() {
        storeMember();
        ActivityTransferBalance transfer = open(ActivityTransferBalance.class);
        type(transfer, R.id.uid, "AL1003");
        click(transfer, R.id.checkBtn);
        await(() -> shown(transfer, R.id.userContent));
        AtomicInteger posts = new AtomicInteger();
        // Registers a handler at the transfer path that counts posts and answers after 3 seconds,
        // so any repeat submit during the wait would show up as a second post.
        server.createContext("/user/app/transfer.php", exchange -> {
            posts.incrementAndGet();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] reply = "{\"error\":false}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        type(transfer, R.id.amount, "250");
        click(transfer, R.id.submitBtn);
        tap(awaitDialog("Transfer Cash Balance"), "YES");
        awaitDialog("Success");
        // Exactly one post must reach the server even though the reply came slowly.
        assertEquals(1, posts.get());
    }

    /**
     * Waits for the four spinner entries, selects the given position and submits. Position 0 is
     * the placeholder, which submit refuses with a toast.
     */
    private static ActivityTopUp topUp(int plan) {
        ActivityTopUp topUp = open(ActivityTopUp.class);
        Spinner plans = topUp.findViewById(R.id.spinnerPlan);
        await(() -> plans.getCount() == 4);
        plans.setSelection(plan);
        shadowOf(Looper.getMainLooper()).idle();
        click(topUp, R.id.submitBtn);
        return topUp;
    }

    @Test
    public void topUpDebitsTheWalletAndAddsThePlan() {
        storeMember();
        ActivityTopUp topUp = topUp(0);
        assertEquals("Please select a plan to continue", ShadowToast.getTextOfLatestToast());
        topUp = topUp(2);
        tap(awaitDialog("Submit Topup"), "YES");
        tap(awaitDialog("Success"), "Ok");
        assertTrue(topUp.isFinishing());

        // The balance falls from 5000.00 to 2500.00 for plan 2, and home's plan list grows from 2
        // entries to 3.
        assertEquals("2500.00", text(wallet(), R.id.bal));
        assertEquals(3, count(StartTest.home(), R.id.recyclerPlan));
    }

    @Test
    public void topUpRefusedOnAShortBalance() {
        // Inserts a different member directly instead of calling storeMember; for this member the
        // back end reports too little balance even for plan 1.
        db().insertPersonal("AL1004", "Nila Sen", "9800000004", "secret4", "nila@mail.test", "2", "Inactive");
        ActivityTopUp topUp = topUp(1);
        tap(awaitDialog("Submit Topup"), "YES");
        assertEquals("Insufficient wallet balance", message(awaitDialog("Oops...")));
        assertFalse(topUp.isFinishing());
    }

    @Test
    public void vouchersListTheRangeWithTheirTotals() {
        storeMember();
        ActivityVoucher vouchers = open(ActivityVoucher.class);
        // The from date defaults to the first of the current month, because the digit 1 in the
        // pattern is a literal that is printed unpadded. The to date defaults to today.
        assertEquals(new SimpleDateFormat("1-MMM-yyyy").format(new Date()), text(vouchers, R.id.fdt));
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), text(vouchers, R.id.tdt));
        await(() -> shown(vouchers, R.id.content));
        assertEquals(1, count(vouchers, R.id.recyclerProject));
        assertEquals("Voucher Amount: 1000.00", text(vouchers, R.id.v_m));

        // Moving the from date 60 days back widens the range to take in a second voucher. The
        // totals then read 1500.00 voucher, 150.00 flash and 1350.00 payable, which is 1500.00
        // less 150.00.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -60);
        pickDate(vouchers, R.id.fdt, from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(from.getTime()), text(vouchers, R.id.fdt));
        click(vouchers, R.id.reloadBtn);
        await(() -> count(vouchers, R.id.recyclerProject) == 2 && shown(vouchers, R.id.content));
        assertEquals("Voucher Amount: 1500.00", text(vouchers, R.id.v_m));
        assertEquals("Payable Amount: 1350.00", text(vouchers, R.id.p_m));
        assertEquals("Flash Amount: 150.00", text(vouchers, R.id.f_m));
        assertEquals("Voucher ID: V5001", ((TextView) row(vouchers, R.id.recyclerProject, 0).findViewById(R.id.id)).getText().toString());
    }

    @Test
    public void voucherRangeErrorsAndEmptyRanges() {
        storeMember();
        ActivityVoucher vouchers = open(ActivityVoucher.class);
        await(() -> shown(vouchers, R.id.content));
        // A from date in 2099 lies after today's to date, so reload is refused with a toast.
        type(vouchers, R.id.fdt, "20-Dec-2099");
        click(vouchers, R.id.reloadBtn);
        assertEquals("Invalid Date Range", ShadowToast.getTextOfLatestToast());

        // A valid range with no vouchers in it shows the no-data view instead of the content.
        type(vouchers, R.id.fdt, "01-Jan-2020");
        type(vouchers, R.id.tdt, "31-Jan-2020");
        click(vouchers, R.id.reloadBtn);
        await(() -> shown(vouchers, R.id.noData));
        assertFalse(shown(vouchers, R.id.content));
    }
}
