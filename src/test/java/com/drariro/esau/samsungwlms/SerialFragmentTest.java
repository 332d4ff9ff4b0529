/*
 * Tests the IMEI screen. A typed IMEI fills the INFO tab and the history list, and an unknown one
 * clears them. Short and empty input each get their own alert, and the screen still works after
 * leaveAndRecreate. The scan test registers a capture activity for the zxing SCAN action so
 * IntentIntegrator finds a scanner. It answers the camera permission request first with a denial
 * and then with a grant, and feeds scan results back. On the IMEI screen the result is searched,
 * and on the customer registration screen it only fills the IMEI field.
 */
package com.drariro.esau.samsungwlms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SerialFragmentTest extends StandInTestBase {
    /**
     * The action of the intent IntentIntegrator starts; scanStarted tells the scan apart from the
     * permission requests by it.
     */
    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    @Test
    public void typedImeiShowsItsRecordAndHistory() {
        MainActivity main = logIn("agent", "agent123");
        open(main, R.id.nav_serial);
        search(main, R.id.serial_display, "356789012345678", R.id.serial_search);
        waitForProgress();
        SerialDetailFragment info = page(main, SerialDetailFragment.class);
        ListView transactions = list(page(main, SerialHistoryFragment.class).getView());
        assertEquals("Galaxy A50", shown(info, 0));
        // Index five is the serial and index ten the file name, in populateView's order.
        assertEquals("356789012345678", shown(info, 5));
        assertEquals("ke_allocation_2025_12.csv", shown(info, 10));
        assertEquals(2, transactions.getAdapter().getCount());
        assertEquals("SALE", row(transactions, 1, R.id.serial_history_transactiontype));

        search(main, R.id.serial_display, "111111111111111", R.id.serial_search);
        waitForProgress();
        assertEquals("NO MATCH FOUND.", alertTitle());
        // An unknown IMEI blanks the first value to "", where the sales person screen shows "NA"
        // instead.
        assertEquals("", shown(info, 0));
        assertEquals(0, transactions.getAdapter().getCount());
        search(main, R.id.serial_display, "35678901234", R.id.serial_search);
        // Eleven digits get this alert, and the empty field below gets its own.
        assertEquals("MISSING IMEI CHARACTERS.", alertTitle());
        search(main, R.id.serial_display, "", R.id.serial_search);
        assertEquals("MISSING IMEI.", alertTitle());

        main = leaveAndRecreate(main, R.id.nav_serial);
        search(main, R.id.serial_display, "356789012345679", R.id.serial_search);
        waitForProgress();
        assertEquals("Galaxy S10", shown(page(main, SerialDetailFragment.class), 0));
    }

    @Test
    public void scanAsksForTheCameraAndSearchesTheResult() {
        MainActivity main = logIn("agent", "agent123");
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        // Gives the SCAN intent an activity to resolve to, so IntentIntegrator starts the scan
        // rather than reporting no scanner.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(SCAN).addCategory(Intent.CATEGORY_DEFAULT), scanner);
        open(main, R.id.nav_serial);
        ShadowActivity activity = shadowOf(main);

        tap(main.findViewById(R.id.serial_scan));
        answerCameraRequest(activity, PackageManager.PERMISSION_DENIED);
        // With the camera denied, only the alert shows and no scan is started.
        assertEquals("CAMERA PERMISSION DENIED", alertTitle());

        tap(main.findViewById(R.id.serial_scan));
        // Granting in the shadow app as well keeps a later permission check from asking again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answerCameraRequest(activity, PackageManager.PERMISSION_GRANTED);
        // The scan's answer carries the IMEI in SCAN_RESULT, which the screen puts in its field
        // and searches.
        activity.receiveResult(scanStarted(activity), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "356789012345679"));
        waitForProgress();
        assertEquals("Galaxy S10", shown(page(main, SerialDetailFragment.class), 0));
        assertEquals("356789012345679", ((TextView) main.findViewById(R.id.serial_display)).getText().toString());

        open(main, R.id.nav_customerregistration);
        tap(main.findViewById(R.id.serial_verification_scan));
        activity.receiveResult(scanStarted(activity), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "356789012345678"));
        // On the registration screen the result only fills the field, so idling the looper is
        // enough.
        idle();
        assertEquals("356789012345678", ((TextView) main.findViewById(R.id.serial_verification_display)).getText().toString());
    }

    /** The answer the system's permission screen sends back to the activity that asked. */
    private static void answerCameraRequest(ShadowActivity activity, int result) {
        // The permission request is the next activity started for result; the extras carry the
        // camera permission's name and its result.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        // Lets the activity's permission callback run on the main looper before the caller checks
        // the outcome.
        idle();
    }

    /** The scan that zxing's IntentIntegrator started, past the permission requests. */
    private static Intent scanStarted(ShadowActivity activity) {
        Intent started;
        // Permission requests are also started for result, so started intents are skipped until
        // one carries the SCAN action.
        do {
            started = activity.getNextStartedActivityForResult().intent;
        } while (!SCAN.equals(started.getAction()));
        return started;
    }
}
