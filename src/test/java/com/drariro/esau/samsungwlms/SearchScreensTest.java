/*
 * Covers the dealer, model and raw message screens against the server's data. It checks list rows,
 * result toasts, no-match alerts and inputs refused before any search. Each test ends by checking
 * that no server session is left open after its searches.
 */
package com.drariro.esau.samsungwlms;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

public class SearchScreensTest extends StandInTestBase {

    @Test
    public void dealerByCodeAndByShopName() {
        MainActivity main = logIn("agent", "agent123");
        open(main, R.id.nav_dealer);
        ListView dealers = list(main.findViewById(R.id.container));
        // Lowercase "nbi" still finds two dealers, the first coded KE-NBI-001.
        searchWithNoFocus(main, R.id.dealer_dealercode, "nbi", R.id.dealer_dealercode_search);
        waitForProgress();
        assertEquals("2 MATCHING RECORDS FOUND.", toast());
        assertEquals("Peter Otieno", row(dealers, 0, R.id.dealer_information_owner));
        assertEquals("Nairobi", row(dealers, 0, R.id.dealer_information_town));
        assertEquals("KE-NBI-001", row(dealers, 0, R.id.dealer_information_dealercode));
        assertEquals("Moi Avenue/", row(dealers, 0, R.id.dealer_information_branch));
        // The first dealer's branch is shown with a trailing "/" and the second's is empty.
        assertEquals("", row(dealers, 1, R.id.dealer_information_branch));
        assertEquals("Galaxy Corner", row(dealers, 0, R.id.dealer_information_shopname));
        assertEquals("Nairobi Central", row(dealers, 0, R.id.dealer_information_dealergroup));
        assertEquals("+254722000100", row(dealers, 0, R.id.dealer_information_msisdn));
        assertEquals("Moi Avenue 12", row(dealers, 0, R.id.dealer_information_address));

        search(main, R.id.dealer_shopname, "Coast", R.id.dealer_shopname_search);
        waitForProgress();
        assertEquals(1, dealers.getAdapter().getCount());
        assertEquals("KE-MSA-010", row(dealers, 0, R.id.dealer_information_dealercode));
        search(main, R.id.dealer_shopname, "Kampala", R.id.dealer_shopname_search);
        waitForProgress();
        // A search that finds nothing also empties the rows left by the previous search.
        assertEquals("NO MATCH FOUND.", alertTitle());
        assertEquals(0, dealers.getAdapter().getCount());

        search(main, R.id.dealer_dealercode, "KE", R.id.dealer_dealercode_search);
        // Two characters are refused here, while "KE-" with three is accepted on the main screen.
        assertEquals("LONGER DEALER CODE REQUIRED.", alertTitle());
        search(main, R.id.dealer_shopname, "Gal", R.id.dealer_shopname_search);
        // Three characters are refused for a shop name, while the five of "Coast" are accepted.
        assertEquals("LONGER SHOP NAME HINT REQUIRED.", alertTitle());
        assertEquals(0, server.openSessions());
    }

    @Test
    public void modelWithItsPoints() {
        MainActivity main = logIn("agent", "agent123");
        open(main, R.id.nav_model);
        ListView models = list(main.findViewById(R.id.container));
        searchWithNoFocus(main, R.id.model_display, "SM-A", R.id.model_search);
        waitForProgress();
        assertEquals(2, models.getAdapter().getCount());
        assertEquals("Galaxy A30 SM-A305F", row(models, 0, R.id.model_modelname));
        assertEquals("Mid range", row(models, 0, R.id.model_modelsegment));
        // The three points columns show sale, registration and promotion points as plain numbers.
        assertEquals("8", row(models, 0, R.id.model_salepoints));
        assertEquals("4", row(models, 0, R.id.model_regpoints));
        assertEquals("0", row(models, 0, R.id.model_promopoints));

        search(main, R.id.model_display, "X99", R.id.model_search);
        waitForProgress();
        // "X99" passes the input check and reaches the server, which finds nothing.
        assertEquals("NO MATCH FOUND.", alertTitle());
        search(main, R.id.model_display, "Galaxy", R.id.model_search);
        // "Galaxy" is refused before searching, although "SM-A" and "X99" are accepted.
        assertEquals("LONGER MODEL CODE REQUIRED.", alertTitle());
        assertEquals(0, server.openSessions());
    }

    @Test
    public void rawMessagesOfANumberAndTheLastHundred() {
        MainActivity main = logIn("agent", "agent123");
        open(main, R.id.nav_rawmessage);
        ListView messages = list(main.findViewById(R.id.container));
        search(main, R.id.consumer_display, "254722000001", R.id.consumer_search);
        waitForProgress();
        assertEquals("2 MESSAGES FOUND.", toast());
        assertEquals("+254722000001", row(messages, 0, R.id.rawmessage_msisdn));
        assertEquals("You have 120 points.", row(messages, 0, R.id.rawmessage_messageout));
        assertEquals("SALE 356789012345678", row(messages, 1, R.id.rawmessage_messagein));

        // The last-100 button searches without the typed number and lists three messages.
        tap(main.findViewById(R.id.consumer_last100));
        waitForProgress();
        assertEquals(3, messages.getAdapter().getCount());
        assertEquals("2026-01-07 14:40", row(messages, 0, R.id.rawmessage_dateadded));
        assertEquals("POINTS", row(messages, 0, R.id.rawmessage_transactiontype));

        search(main, R.id.consumer_display, "+2547", R.id.consumer_search);
        // "+2547" is too short and is refused without a search.
        assertEquals("INVALID MSISDN.", alertTitle());

        searchWithNoFocus(main, R.id.consumer_display, "254722000002", R.id.consumer_search);
        waitForProgress();
        // One result gives the singular "MESSAGE" in the toast.
        assertEquals("1 MESSAGE FOUND.", toast());
        assertEquals(0, server.openSessions());
    }
}
