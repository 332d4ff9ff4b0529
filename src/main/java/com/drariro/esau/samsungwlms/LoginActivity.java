/*
 * Logs the user in on a background task, then keeps the credentials and device id in the default
 * shared preferences, loads the user's permitted countries into a static array and settles a
 * default country before opening MainActivity. The button's listener hands the two typed fields to
 * a new LogInTask. Its doInBackground does every network call and preference write off the UI
 * thread. onPostExecute then picks one of three outcomes: a connection alert, a wrong-credentials
 * alert, or starting MainActivity and finishing this activity.
 */
package com.drariro.esau.samsungwlms;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.drariro.esau.samsungwlms.objects.user_log_in_replies;
import com.drariro.esau.samsungwlms.objects.user_permission_country_replies;
import com.drariro.esau.samsungwlms.services.SysConnection;
import com.drariro.esau.samsungwlms.services.SysDataRetrieval;

/**
 * The launcher: checks the username and password with the API, keeps them for the later calls,
 * fetches the user's countries and opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {
	/**
	 * The logged-in user's countries, read by MainActivity; a single entry with the country id
	 * "NA" when the user has none.
	 */
	static user_permission_country_replies[] userpermissioncountryreplies;
	/**
	 * Set in onCreate and written from LogInTask's background thread, so it must exist before the
	 * button can be tapped.
	 */
	private SharedPreferences sharedpreferences;
	private EditText loginUsernameEditText, loginPasswordEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
		loginUsernameEditText = (EditText) findViewById(R.id.login_username);
		loginPasswordEditText = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The texts are read on the UI thread at tap time and passed as param[0] username
				// and param[1] password; each tap builds a fresh task, since an AsyncTask can run
				// only once.
				new LogInTask().execute(loginUsernameEditText.getText().toString(), loginPasswordEditText.getText().toString());
			}
		});
	}

	public class LogInTask extends AsyncTask<String, Void, user_log_in_replies> {
		private ProgressDialog progressdialog;

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user cannot dismiss it; it stays until
			// onPostExecute dismisses it.
			progressdialog = ProgressDialog.show(LoginActivity.this, null, "Logging in...", true, false);
		}

		@Override
		protected user_log_in_replies doInBackground(String... param) {
			SysConnection sysconnection = new SysConnection();
			user_log_in_replies reply = sysconnection.doUserLogIn(LoginActivity.this, param[0], param[1]);
			// A null reply means the connection failed and any status other than "true" means
			// refused; in both cases nothing is written to preferences and the reply goes straight
			// to onPostExecute.
			if (reply != null && reply.getStatus().equals("true")) {
				// This session only checked the password; each SysDataRetrieval call opens its own.
				sysconnection.doDeleteUserSession(reply.getSession_id());
				// Each SysDataRetrieval call logs in again with these.
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString("username", param[0]);
				editor.putString("password", param[1]);
				// Kept as pref_deviceid; the customer registration test expects this id to
				// reappear in the history remarks.
				editor.putString("pref_deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
				editor.commit();
				// Called only after the commit above, because the lookup logs in with the stored
				// username and password.
				userpermissioncountryreplies = SysDataRetrieval.getUserPermissionCountry(LoginActivity.this);
				if (userpermissioncountryreplies == null || userpermissioncountryreplies.length == 0) {
					// The placeholder lets later code index entry zero without a length check;
					// with it, the default becomes "NA" unless that was already stored.
					userpermissioncountryreplies = new user_permission_country_replies[] {new user_permission_country_replies("", "NA", "", "")};
				}
				// A stored default still in the list is kept. For example, stored "2" with
				// permitted ids "1" and "2" returns early and changes nothing, while stored "" or
				// an id no longer permitted falls through and the first entry becomes the default.
				String defaultcountry = sharedpreferences.getString("pref_defaultcountry", "");
				for (user_permission_country_replies country : userpermissioncountryreplies) {
					if (country.getCountry_id().equals(defaultcountry)) return reply;
				}
				editor.putString("pref_defaultcountry", userpermissioncountryreplies[0].getCountry_id());
				editor.putString("pref_defaultcountryname", userpermissioncountryreplies[0].getCountry_name());
				editor.commit();
			}
			return reply;
		}

		@Override
		protected void onPostExecute(user_log_in_replies reply) {
			// Dismissed before any alert or activity change so the dialog does not outlive the
			// task's window.
			progressdialog.dismiss();
			if (reply == null) {
				MainActivity.alertDialog(LoginActivity.this, "FAILED CONNECTION.", "Connection to the server has failed. Please try again later.");
			} else if (!reply.getStatus().equals("true")) {
				MainActivity.alertDialog(LoginActivity.this, "LOGIN FAILED.", "Wrong username or password. Please try again.");
			} else {
				// finish removes the login screen so MainActivity is not stacked above it.
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			}
		}
	}
}
