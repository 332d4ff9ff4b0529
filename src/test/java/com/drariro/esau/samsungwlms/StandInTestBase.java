package com.drariro.esau.samsungwlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/** Starts the stand-in where strings.xml points and drives the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    protected StandInServer server;
    protected ActivityController<MainActivity> mainController;
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIn() throws Exception {
        startStandIn(true);
    }

    /** A fresh stand-in on its data file; without the primary the app has to fail over. */
    protected void startStandIn(boolean primary) throws Exception {
        // Each test reads the data file afresh, so what one test registers or sends stays out of
        // the next.
        server = new StandInServer(StandInServer.DATA);
        if (primary) server.startApi(port(R.string.system_server_primary));
        server.startApi(port(R.string.system_server_secondary));
        // Unlike the two API entries, which are URLs, the backend entry holds a bare port number.
        server.startBackend(Integer.parseInt(app.getString(R.string.system_backend_port)));
    }

    @After
    public void stopStandIn() throws Exception {
        server.stop();
    }

    protected int port(int url) throws Exception {
        // The string must name its port explicitly, since getPort gives -1 when the URL has none.
        return new URL(app.getString(url)).getPort();
    }

    protected LoginActivity typeLogin(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Login runs behind a progress dialog, and the next started activity is set only once that
        // task has finished.
        waitForProgress();
        return login;
    }

    protected MainActivity logIn(String username, String password) {
        Intent next = shadowOf(typeLogin(username, password)).getNextStartedActivity();
        // Kept so that leaveAndRecreate can recreate the same main screen.
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return mainController.get();
    }

    /**
     * Leaves a section with pages for another, where none of its pages may stay behind, opens it
     * again and makes the main screen again from its saved state, as after a configuration change.
     */
    protected MainActivity leaveAndRecreate(MainActivity main, int section) {
        open(main, R.id.nav_dealer);
        // The only fragment left should be the dealer section itself, so no page of the section
        // left behind is still attached.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        open(main, section);
        // Saves the state, destroys the activity and builds a new one from that state.
        mainController.recreate();
        idle();
        return mainController.get();
    }

    /** Opens a section from the drawer, as a tap on its item does. */
    protected void open(MainActivity main, int item) {
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    protected static void idle() {
        // Runs main-looper work that falls due within one second of the test clock, such as
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits until the progress dialog that the last task showed is gone, that is until its result is shown. */
    protected static void waitForProgress() {
        // The newest ProgressDialog counts. If none was ever shown, shown is null and the wait
        // fails with a NullPointerException.
        Dialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) progress = dialog;
        }
        // The lambda needs a final variable, and progress is reassigned in the loop.
        final Dialog shown = progress;
        waitFor(() -> !shown.isShowing());
    }

    protected static void waitFor(BooleanSupplier done) {
        // The deadline is 30 seconds of real time, taken from the monotonic nanoTime.
        long end = System.nanoTime() + 30_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // The main looper runs what background threads post only when the test idles it. The
            // sleep gives those threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        // Runs what the finished work posted after the condition became true.
        idle();
    }

    /** Types into a field, which has the focus then (the host's part, told to Robolectric here). */
    protected static void type(Activity activity, int field, String text) {
        EditText editText = activity.findViewById(field);
        editText.setText(text);
        shadowOf(activity).setCurrentFocus(editText);
    }

    /** Types into a screen's field and taps its search button. */
    protected static void search(Activity activity, int field, String text, int button) {
        type(activity, field, text);
        tap(activity.findViewById(button));
    }

    /** The same while no view holds the focus. */
    protected static void searchWithNoFocus(Activity activity, int field, String text, int button) {
        ((EditText) activity.findViewById(field)).setText(text);
        shadowOf(activity).setCurrentFocus(null);
        tap(activity.findViewById(button));
    }

    /** A finger down then up on the view, as the app's touch listeners expect. */
    protected static void tap(View view) {
        // performClick would bypass touch listeners, so real down and up events are sent at (0,
        // 0).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The alert on top, shown through the app's custom title view. */
    protected static Dialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog, skipping hidden ones. A dialog without the custom
        // title, such as the progress dialog, is not an alert.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.title) != null) return shown.get(i);
        }
        throw new AssertionError("no alert showing");
    }

    protected static String alertTitle() {
        return ((TextView) alert().findViewById(R.id.title)).getText().toString();
    }

    protected static String alertMessage() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    /** The page of that class that the shown section's pager holds. */
    protected static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Pages live in the section's child fragment manager, not in the activity's.
        Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : section.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) return type.cast(page);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The text of one of the TextViews that a page shows in a column, as the detail tabs do. */
    protected static String shown(Fragment page, int position) {
        // The page's root must be a ViewGroup whose child at position is a TextView. Otherwise
        // this throws ClassCastException.
        return ((TextView) ((ViewGroup) page.getView()).getChildAt(position)).getText().toString();
    }

    /** The list a screen or page shows. */
    protected static ListView list(View screen) {
        return screen.findViewById(android.R.id.list);
    }

    /** The text one field of a list row shows. */
    protected static String row(ListView list, int position, int field) {
        // Asks the adapter for a new row view instead of the list's children, so the row need not
        // be laid out or on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(field)).getText().toString();
    }

    /** The count the screens announce in their custom toast. */
    protected static String toast() {
        // Fails with a NullPointerException when no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView)).getText().toString();
    }
}
