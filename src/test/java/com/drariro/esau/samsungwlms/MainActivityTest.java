package com.drariro.esau.samsungwlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;

public class MainActivityTest extends StandInTestBase {

    @Test
    public void drawerOpensEachSection() {
        MainActivity main = logIn("agent", "agent123");
        int[] items = {R.id.nav_serial, R.id.nav_dealer, R.id.nav_salesperson, R.id.nav_model, R.id.nav_rawmessage, R.id.nav_customerregistration};
        Class<?>[] sections = {SerialFragment.class, DealerFragment.class, SalesPersonFragment.class, ModelFragment.class, RawMessagesFragment.class, CustomerFragment.class};
        String[] titles = {"IMEI", "Dealer", "Sales Person", "Model", "Raw Messages", "Customer Registration"};
        for (int i = 0; i < items.length; i++) {
            open(main, items[i]);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            assertTrue(titles[i], sections[i].isInstance(shown));
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
        }
    }
}
