/*
 * Drives assisted customer registration against the server from StandInTestBase. It checks that a
 * malformed IMEI and customer numbers of the wrong length are refused. It then confirms the
 * details and reads back the code the server recorded as sent. A wrong code fails without using up
 * that code, the right one succeeds, and a second registration of the same IMEI is refused. Last,
 * it checks that the IMEI screen shows today's date in its INFO tab and a history row with the
 * customer's number and the device id set before login.
 */
package com.drariro.esau.samsungwlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomerFragmentTest extends StandInTestBase {
    /**
     * Fifteen digits, the length the IMEI step accepts.
     */
    private static final String IMEI = "356789012345678";
    /**
     * Typed without its "+" through substring(1); the server's messages and history give it back
     * with the "+".
     */
    private static final String CUSTOMER = "+254711000222";

    /**
     * step is the id of one of the stacked step views; true only while that view is VISIBLE.
     */
    private static boolean showing(MainActivity main, int step) {
        return main.findViewById(step).getVisibility() == View.VISIBLE;
    }

    /** IMEI, CONTINUE, the customer's number, CONTINUE: the confirmation it asks for. */
    private static void enterDetails(MainActivity main, String imei, String number) {
        type(main, R.id.serial_verification_display, imei);
        tap(main.findViewById(R.id.serial_verification_next_button));
        type(main, R.id.consumer_verifcation_display, number);
        tap(main.findViewById(R.id.consumer_verification_next_button));
    }

    private static void confirm(MainActivity main) {
        assertEquals("DETAILS CONFIRMATION.", alertTitle());
        ((AlertDialog) alert()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands the click on through the main looper; the check's progress shows then
        shadowOf(Looper.getMainLooper()).idle();
        waitForProgress();
    }

    /**
     * Types the code and taps FINISH; callers wait for the progress themselves because the answer
     * comes from a background task.
     */
    private static void finish(MainActivity main, String code) {
        type(main, R.id.registration_code_display, code);
        tap(main.findViewById(R.id.registration_code_finish_button));
    }

    @Test
    public void assistedRegistrationWithTheCodeSentToTheCustomer() {
        // Must be set before logIn, because LoginActivity copies ANDROID_ID into pref_deviceid at
        // login and the history remarks checked at the end carry it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        MainActivity main = logIn("agent", "agent123");
        open(main, R.id.nav_customerregistration);
        // Fifteen characters but ending in a letter, so the IMEI check is about more than length.
        type(main, R.id.serial_verification_display, "35678901234567X");
        tap(main.findViewById(R.id.serial_verification_next_button));
        assertEquals("INVALID IMEI.", alertTitle());
        // Ten digits here and fourteen below are both refused, while the twelve digits of CUSTOMER
        // without "+" pass.
        enterDetails(main, IMEI, "2547110002");
        assertEquals("INVALID MSISDN.", alertTitle());
        type(main, R.id.consumer_verifcation_display, "25471100022233");
        tap(main.findViewById(R.id.consumer_verification_next_button));
        assertEquals("INVALID MSISDN.", alertTitle());

        enterDetails(main, IMEI, CUSTOMER.substring(1));
        confirm(main);
        assertTrue(showing(main, R.id.registration_code_verifcation));
        // The code the server recorded for this number; it becomes null once a registration with
        // it succeeds.
        String code = server.codeSentTo(CUSTOMER);
        finish(main, "WRONG");
        waitForProgress();
        assertEquals("REGISTRATION FAILED.", alertTitle());
        assertEquals("Incorrect registration code for " + CUSTOMER + ".", alertMessage());
        assertTrue(showing(main, R.id.registration_code_verifcation));
        // A failed attempt leaves the same code pending, so the customer need not be sent a new
        // one.
        assertEquals(code, server.codeSentTo(CUSTOMER));

        finish(main, code);
        waitForProgress();
        assertEquals("SUCCESSFUL REGISTRATION.", alertTitle());
        assertTrue(showing(main, R.id.serial_verifcation));
        // Success returns the screen to its first step with the IMEI field emptied.
        assertEquals("", ((TextView) main.findViewById(R.id.serial_verification_display)).getText().toString());
        assertNull(server.codeSentTo(CUSTOMER));

        enterDetails(main, IMEI, CUSTOMER.substring(1));
        confirm(main);
        // The refusal arrives from the check run after confirmation, before any code step is
        // shown.
        assertEquals("REGISTRATION FAILED.", alertTitle());
        assertEquals("IMEI " + IMEI + " is already registered to " + CUSTOMER + ".", alertMessage());

        open(main, R.id.nav_serial);
        search(main, R.id.serial_display, IMEI, R.id.serial_search);
        waitForProgress();
        // Index seven of the INFO tab is the registration date, following populateView's order
        // where index five is the serial.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), shown(page(main, SerialDetailFragment.class), 7));
        ListView history = list(page(main, SerialHistoryFragment.class).getView());
        assertEquals(CUSTOMER, row(history, 2, R.id.serial_history_msisdn));
        assertEquals("Assisted registration, device device-42", row(history, 2, R.id.serial_history_remarks));
    }
}
