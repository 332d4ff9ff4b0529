/*
 * Tests the change-country action and MainActivity's back and logout handling. openCountryList
 * opens the country dialog from the toolbar menu and returns its list. pickCountry clicks one
 * entry and then presses a button on the confirmation dialog that the click opens. The first test
 * checks three things: cancelling keeps the stored country and the dealer results, confirming
 * stores the new country, retitles the menu and empties the results, and later searches use the
 * new country. The second test covers drawer closing, the double back press to exit and logging
 * out.
 */
package com.drariro.esau.samsungwlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainScreenTest extends StandInTestBase {

    private ListView openCountryList(MainActivity main) {
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_changecountry, 0);
        idle();
        // Earlier dialogs stay in the shown list after closing, so only one still showing and
        // holding a list view qualifies.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ListView list = dialog.findViewById(android.R.id.list);
            if (dialog.isShowing() && list != null) return list;
        }
        throw new AssertionError("no country list");
    }

    private void pickCountry(ListView list, int position, int button) {
        // Robolectric does not lay out list rows by itself; this creates them so getChildAt can
        // return a row.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void changeCountryResetsTheSectionsAndLaterSearchesUseIt() {
        MainActivity main = logIn("agent", "agent123");
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertEquals("KENYA", menu.getItem(0).getTitle().toString());
        open(main, R.id.nav_serial);
        open(main, R.id.nav_dealer);
        search(main, R.id.dealer_dealercode, "KE-", R.id.dealer_dealercode_search);
        waitForProgress();
        ListView dealers = main.findViewById(android.R.id.list);
        // "KE-" matches three dealers in the first country, KENYA.
        assertEquals(3, dealers.getAdapter().getCount());

        ListView countries = openCountryList(main);
        shadowOf(countries).populateItems();
        assertEquals("UGANDA", ((TextView) countries.getChildAt(1).findViewById(R.id.country_countryname)).getText().toString());
        assertEquals("256", ((TextView) countries.getChildAt(1).findViewById(R.id.country_countrycode)).getText().toString());
        // Cancelling leaves the stored country at "1" and the three dealer rows in place.
        pickCountry(countries, 1, DialogInterface.BUTTON_NEGATIVE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("1", preferences.getString("pref_defaultcountry", ""));
        assertEquals(3, dealers.getAdapter().getCount());

        pickCountry(openCountryList(main), 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", preferences.getString("pref_defaultcountry", ""));
        assertEquals("UGANDA", preferences.getString("pref_defaultcountryname", ""));
        assertEquals("UGANDA", menu.getItem(0).getTitle().toString());
        // Confirming switches to id "2" and clears the dealer results from the previous country.
        assertEquals(0, dealers.getAdapter().getCount());

        // "-KLA-" finds one dealer, showing the search now runs in the newly chosen country.
        search(main, R.id.dealer_dealercode, "-KLA-", R.id.dealer_dealercode_search);
        waitForProgress();
        assertEquals(1, dealers.getAdapter().getCount());

        MainActivity unassigned = logIn("newcomer", "newcomer123");
        // After the second login, no session is left open on the server.
        assertEquals(0, server.openSessions());
        openCountryList(unassigned);
        // For a user with no assigned country, the action shows an alert instead of the list.
        assertEquals("NO COUNTRY ASSIGNED.", alertTitle());
    }

    @Test
    public void logoutAndBackPresses() throws InterruptedException {
        MainActivity main = logIn("agent", "agent123");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        main.onBackPressed();
        // Sixty steps of 16 ms move the drawer's close animation on, since nothing draws frames in
        // the test.
        for (int frame = 0; frame < 60; frame++) {
            // the frames Robolectric does not draw: each moves the drawer's slide on
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // A back press with the drawer open only closes the drawer and does not exit.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // The first back press with the drawer closed only warns with a toast.
        assertEquals("Press again to exit App!", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        main.onBackPressed();
        // A press 2100 ms after the warning does not exit, so the exit window is shorter; it shows
        // the warning again instead.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // A press right after that warning exits.
        assertTrue(main.isFinishing());

        MainActivity again = logIn("agent", "agent123");
        // Logging out finishes MainActivity and starts LoginActivity.
        open(again, R.id.nav_logout);
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
