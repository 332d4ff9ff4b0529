/*
 * Checks the main screen right after login. The drawer header must show the username in capitals,
 * the intro text must hold exactly one image span, and the first toolbar item must show the
 * default country's name. It then opens each drawer item in turn and checks both the class of the
 * fragment in the container and the action bar title. The three arrays are parallel, so entry i of
 * each describes the same section.
 */
package com.drariro.esau.samsungwlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends StandInTestBase {

    @Test
    public void drawerOpensEachSection() {
        MainActivity main = logIn("agent", "agent123");
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // The login name "agent" appears upper-cased in the header.
        assertEquals("AGENT", ((TextView) navigation.getHeaderView(0).findViewById(R.id.loginUsernameTextView)).getText().toString());
        Spanned intro = (Spanned) ((TextView) main.findViewById(R.id.content_main_intro)).getText();
        assertEquals(1, intro.getSpans(0, intro.length(), ImageSpan.class).length);
        assertEquals("KENYA", ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().getItem(0).getTitle().toString());
        int[] items = {R.id.nav_serial, R.id.nav_dealer, R.id.nav_salesperson, R.id.nav_model, R.id.nav_rawmessage, R.id.nav_customerregistration};
        Class<?>[] sections = {SerialFragment.class, DealerFragment.class, SalesPersonFragment.class, ModelFragment.class, RawMessagesFragment.class, CustomerFragment.class};
        String[] titles = {"IMEI", "Dealer", "Sales Person", "Model", "Raw Messages", "Customer Registration"};
        for (int i = 0; i < items.length; i++) {
            open(main, items[i]);
            // The fragment currently held by the container view is the section that the drawer
            // item just opened.
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            assertTrue(titles[i], sections[i].isInstance(shown));
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
        }
    }
}
