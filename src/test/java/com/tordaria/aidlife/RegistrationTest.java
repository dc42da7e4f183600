/*
 * Robolectric tests of the associate registration form. Each test opens the form with a stored
 * member and waits for the plan spinner to load from the back end. It then drives the form's
 * address and bank lookups, the date picker, the required-field checks or a full submit. Each test
 * asserts on the widgets, toasts and dialogs that result.
 */
package com.tordaria.aidlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.tordaria.aidlife.ui.registration.ActivityRegistration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTest {

    /**
     * Waits until the plan spinner holds more than its placeholder entry, so every test starts
     * after the plan list has arrived; without the wait, reads or selections on the spinner would
     * race the load.
     */
    private ActivityRegistration openForm() {
        storeMember();
        ActivityRegistration form = open(ActivityRegistration.class);
        Spinner plans = form.findViewById(R.id.spinnerPlan);
        await(() -> plans.getCount() > 1);
        return form;
    }

    @Test
    public void lookupsFillPlanPostOfficePoliceDistrictStateBankAndBranch() {
        ActivityRegistration form = openForm();
        Spinner plans = form.findViewById(R.id.spinnerPlan);
        // Four entries: the "Select" placeholder at position 0, then three plans, each labelled as
        // its name with the price in brackets.
        assertEquals(4, plans.getCount());
        assertEquals("Select", plans.getItemAtPosition(0).toString());
        assertEquals("Silver (1000.00)", plans.getItemAtPosition(1).toString());

        // Typing a PIN fills the post office suggestions; choosing one then fills the police
        // station, district and state fields.
        type(form, R.id.pin, "700124");
        AutoCompleteTextView postOffice = form.findViewById(R.id.postOffice);
        await(() -> postOffice.getAdapter().getCount() == 2);
        assertEquals("Barasat", postOffice.getAdapter().getItem(0));
        type(form, R.id.postOffice, "Barasat");
        await(() -> text(form, R.id.police).equals("Barasat"));
        assertEquals("North 24 Parganas", text(form, R.id.dist));
        assertEquals("West Bengal", text(form, R.id.state));

        // The IFSC field upper-cases what is typed, as the next assertion shows, and the bank and
        // branch are then looked up from that code.
        type(form, R.id.ifsc, "sbin0001234");
        assertEquals("SBIN0001234", text(form, R.id.ifsc));
        await(() -> text(form, R.id.bank).equals("State Bank of India"));
        assertEquals("Barasat", text(form, R.id.branch));
    }

    @Test
    public void dateOfBirthComesFromThePicker() {
        ActivityRegistration form = openForm();
        pickDate(form, R.id.dob, 1990, 0, 21);
        assertEquals("21-Jan-1990", text(form, R.id.dob));
    }

    @Test
    public void submitRefusesTheFirstMissingRequiredField() {
        ActivityRegistration form = openForm();
        // Fields are filled one at a time in the order the form checks them, so each submit must
        // report the first field still empty. After the fourth field is filled, the only complaint
        // left is the unselected plan, and no confirmation dialog may appear.
        int[] fields = {R.id.name, R.id.mobile, R.id.email, R.id.pan};
        String[] toasts = {"Enter associate name", "Enter associate mobile number", "Enter associate email",
                "Enter associate pan number", "Select associate plan"};
        for (int i = 0; i < toasts.length; i++) {
            click(form, R.id.submitBtn);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                type(form, fields[i], "x");
            }
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void submitAddsTheAssociateToTheMembersDownline() {
        ActivityRegistration form = openForm();
        type(form, R.id.name, "Tapas Pal");
        type(form, R.id.mobile, "9800000005");
        type(form, R.id.email, "tapas@mail.test");
        type(form, R.id.pan, "EFGPP5678E");
        ((Spinner) form.findViewById(R.id.spinnerPlan)).setSelection(1);
        // Drains the main looper so the spinner's selection callback has run before submit reads
        // the chosen plan.
        shadowOf(Looper.getMainLooper()).idle();
        click(form, R.id.submitBtn);
        tap(awaitDialog("Submitted Successfully"), "Ok");
        assertTrue(form.isFinishing());
        // The downline total reads 4 here, against the 3 that home shows before registering, so
        // the new associate must have reached the back end.
        assertEquals("4", text(StartTest.home(), R.id.total_downline));
    }
}
