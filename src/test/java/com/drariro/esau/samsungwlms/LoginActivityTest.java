/*
 * Runs the login screen in three situations. A wrong password leaves the activity open with the
 * wrong-credentials alert and starts nothing. After the server is stopped and started again
 * through startStandIn(false), the right password opens MainActivity, stores the password and
 * makes the first permitted country the default. With the server stopped and not restarted, the
 * connection alert shows and the activity stays open.
 */
package com.drariro.esau.samsungwlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;

public class LoginActivityTest extends StandInTestBase {

    @Test
    public void logInRefusesWrongPasswordAndFailsOverToTheSecondary() throws Exception {
        LoginActivity refused = typeLogin("agent", "wrong");
        assertEquals("LOGIN FAILED.", alertTitle());
        assertFalse(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());

        server.stop();
        startStandIn(false);
        LoginActivity login = typeLogin("agent", "agent123");
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The server grants two countries; with no stored default among them, LoginActivity writes
        // the first entry's id and name.
        assertEquals(2, LoginActivity.userpermissioncountryreplies.length);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("agent123", preferences.getString("password", ""));
        assertEquals("1", preferences.getString("pref_defaultcountry", ""));
        assertEquals("KENYA", preferences.getString("pref_defaultcountryname", ""));

        server.stop();
        // No server answers, so the reply is null and onPostExecute shows the connection alert
        // instead of finishing.
        LoginActivity unreachable = typeLogin("agent", "agent123");
        assertEquals("FAILED CONNECTION.", alertTitle());
        assertFalse(unreachable.isFinishing());
    }
}
