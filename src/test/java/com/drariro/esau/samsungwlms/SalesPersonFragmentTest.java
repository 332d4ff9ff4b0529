/*
 * Searches the sales person screen by number and checks the INFO tab's eleven values in
 * populateView's order, plus the first row of the transactions tab. It then checks a second
 * person, whose ninth and tenth values show "N/A" and "NO". An unknown number leaves "NA" in the
 * first field and an empty list, and a too-short number gets an alert. After leaveAndRecreate, the
 * screen searches again.
 */
package com.drariro.esau.samsungwlms;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

public class SalesPersonFragmentTest extends StandInTestBase {

    @Test
    public void salesPersonInfoAndMessages() {
        MainActivity main = logIn("agent", "agent123");
        open(main, R.id.nav_salesperson);
        search(main, R.id.salesperson_display, "254722000001", R.id.salesperson_search);
        waitForProgress();
        SalesPersonDetailFragment info = page(main, SalesPersonDetailFragment.class);
        ListView transactions = list(page(main, SalesPersonRawMessageFragment.class).getView());
        String[] expected = {"501", "+254722000001", "Jane Wanjiku", "2025-06-01", "23456789", "KE-NBI-001",
                "Galaxy Corner", "F", "Nairobi", "1995-04-12", "YES"};
        // Index i follows populateView's parameters, from the id and number through shop, gender,
        // town, birth date and completion flag.
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], shown(info, i));
        assertEquals("2 TRANSACTIONS FOUND.", toast());
        assertEquals("You have 120 points.", row(transactions, 0, R.id.rawmessage_messageout));

        // A number typed with its leading "+" is accepted as well.
        search(main, R.id.salesperson_display, "+254722000002", R.id.salesperson_search);
        waitForProgress();
        assertEquals("N/A", shown(info, 9));
        assertEquals("NO", shown(info, 10));

        search(main, R.id.salesperson_display, "254799999999", R.id.salesperson_search);
        waitForProgress();
        assertEquals("NO MATCH FOUND.", alertTitle());
        assertEquals("NA", shown(info, 0));
        assertEquals(0, transactions.getAdapter().getCount());
        search(main, R.id.salesperson_display, "2547220", R.id.salesperson_search);
        // The short number is refused on the spot, so there is no progress to wait for.
        assertEquals("INVALID MSISDN.", alertTitle());

        main = leaveAndRecreate(main, R.id.nav_salesperson);
        search(main, R.id.salesperson_display, "254722000001", R.id.salesperson_search);
        waitForProgress();
        assertEquals("Jane Wanjiku", shown(page(main, SalesPersonDetailFragment.class), 2));
        assertEquals(SalesPersonRawMessageFragment.class, SalesPersonRawMessageFragment.newInstance("param1", "param2").getClass());
    }
}
