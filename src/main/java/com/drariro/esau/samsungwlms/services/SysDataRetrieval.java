/*
 * Sends backend requests through SysConnection for callers that hold an Android Context. The
 * search and lookup methods share one sequence on a fresh SysConnection: log in with the context,
 * check that the reply has a session id longer than one character, run one request with that id,
 * then ask for the session to be deleted. The two registration methods skip login and send a
 * hand-built JSON request over backendSocketConnection, then parse the reply field named after the
 * action. Every method catches any Exception, logs it and returns whatever ret held at that point.
 */
package com.drariro.esau.samsungwlms.services;

import android.content.Context;
import android.util.Log;

import com.drariro.esau.samsungwlms.objects.customer_reg;
import com.drariro.esau.samsungwlms.objects.customer_reg_check;
import com.drariro.esau.samsungwlms.objects.customer_reg_code;
import com.drariro.esau.samsungwlms.objects.dealer_information;
import com.drariro.esau.samsungwlms.objects.list_global_search_replies;
import com.drariro.esau.samsungwlms.objects.model_information;
import com.drariro.esau.samsungwlms.objects.raw_messages;
import com.drariro.esau.samsungwlms.objects.salesperson_information;
import com.drariro.esau.samsungwlms.objects.user_log_in_replies;
import com.drariro.esau.samsungwlms.objects.user_permission_country_replies;

import org.json.JSONObject;

public class SysDataRetrieval {
	/**
	 * Log tag used by every method here: the fully qualified class name.
	 */
	static String TAG = SysDataRetrieval.class.getCanonicalName();
	private int CONNECTION_TIMEOUT = 60000;

	public SysDataRetrieval() {
	}

	/**
	 * Returns null when login gives no usable session or when any step throws before the search
	 * returns; a result already returned by the search is kept even if the session deletion
	 * afterwards throws.
	 */
	public static list_global_search_replies doGlobalSearchUsingSerial(Context context, String serial) {
		Log.d(TAG, "doGlobalSearchUsingSerial|" + serial);
		list_global_search_replies ret = null;
		
		SysConnection sysconnection = new SysConnection();
		
		try {
			// Each call opens its own session and none is reused, so every lookup costs a login,
			// one request and a session deletion.
			user_log_in_replies login_reply = sysconnection.doUserLogIn(context);

			// The session id must be non-null and at least two characters long, so an id such as
			// "7" (length 1) skips the search and returns null. With no session there is nothing
			// to delete. A null login reply makes this line throw and ends in the catch.
			if(login_reply.getSession_id() != null && login_reply.getSession_id().length() > 1) {
				// If the search throws, control jumps to the catch and the deletion below is never
				// reached.
				ret = sysconnection.doGlobalSearchUsingSerial(login_reply.getSession_id(), serial);

				// The session is deleted whatever the search returned, null included.
				if(sysconnection.doDeleteUserSession(login_reply.getSession_id())) {
					System.out.println("Session Closed");
				} else {
					System.err.println("Session NOT Closed");
				}
			}
		} catch(Exception ex) {
			Log.d(TAG, "doGlobalSearchUsingSerial|" + ex.toString());
		}
		return ret;
	}

	/**
	 * Follows the same login, search and delete sequence, passing the country id, dealer code and
	 * shop name through unchanged.
	 */
	public static dealer_information[] doDealerSearch(Context context, String set_countryid, String dealer_code, String shop_name) {
		Log.v(TAG, "doDealerSearch");
		SysConnection sysconnection = new SysConnection();
		dealer_information[] ret = null;
		
		try {
			user_log_in_replies login_reply = sysconnection.doUserLogIn(context);

			if(login_reply.getSession_id() != null && login_reply.getSession_id().length() > 1) {
				
				ret = sysconnection.doDealerSearch(login_reply.getSession_id(),  set_countryid, dealer_code, shop_name);

				// The session is deleted whatever the search returned, null included.
				if(sysconnection.doDeleteUserSession(login_reply.getSession_id())) {
					System.out.println("Session Closed");
				} else {
					System.err.println("Session NOT Closed");
				}
				// A null result throws here and is caught, leaving ret null.
				Log.v(TAG, "doDealerSearch ret|" + ret.length);
			}
		} catch(Exception ex) {
			System.err.println("ex|" + ex.toString());
		}
		return ret;
	}

	/**
	 * Returns null on login failure or exception; otherwise the sales person as given by the
	 * connection.
	 */
	public static salesperson_information doSalesPersonSearch(Context context, String set_countryid, String msisdn) {
		Log.v(TAG, "doSalesPersonSearch");
		SysConnection sysconnection = new SysConnection();
		salesperson_information ret = null;
		
		try {
			user_log_in_replies login_reply = sysconnection.doUserLogIn(context);

			if(login_reply.getSession_id() != null && login_reply.getSession_id().length() > 1) {
				
				// No length log follows this call, so a null search result is returned directly
				// rather than by way of the catch.
				ret = sysconnection.doSalesPersonSearch(login_reply.getSession_id(),  set_countryid, msisdn);

				if(sysconnection.doDeleteUserSession(login_reply.getSession_id())) {
					System.out.println("Session Closed");
				} else {
					System.err.println("Session NOT Closed");
				}
			}
		} catch(Exception ex) {
			System.err.println("ex|" + ex.toString());
		}
		return ret;
	}

	public static model_information[] doModelSearch(Context context, String set_countryid, String model_name) {
		Log.v(TAG, "doModelSearch");
		SysConnection sysconnection = new SysConnection();
		model_information[] ret = null;
		
		try {
			user_log_in_replies login_reply = sysconnection.doUserLogIn(context);

			if(login_reply.getSession_id() != null && login_reply.getSession_id().length() > 1) {
				
				ret = sysconnection.doModelSearch(login_reply.getSession_id(),  set_countryid, model_name);

				// The session is deleted whatever the search returned, null included.
				if(sysconnection.doDeleteUserSession(login_reply.getSession_id())) {
					System.out.println("Session Closed");
				} else {
					System.err.println("Session NOT Closed");
				}
				// Reading length sends a null result into the catch; the method still returns
				// null, but only after the session above has been deleted.
				Log.v(TAG, "doModelSearch ret|" + ret.length);
			}
		} catch(Exception ex) {
			System.err.println("ex|" + ex.toString());
		}
		return ret;
	}

	public static raw_messages[] doConsumerSearch(Context context, String set_countryid, String msisdn) {
		Log.v(TAG, "doConsumerSearch");
		SysConnection sysconnection = new SysConnection();
		raw_messages[] ret = null;
		
		try {
			user_log_in_replies login_reply = sysconnection.doUserLogIn(context);

			if(login_reply.getSession_id() != null && login_reply.getSession_id().length() > 1) {
				
				ret = sysconnection.doConsumerSearch(login_reply.getSession_id(),  set_countryid, msisdn);

				// The session is deleted whatever the search returned, null included.
				if(sysconnection.doDeleteUserSession(login_reply.getSession_id())) {
					System.out.println("Session Closed");
				} else {
					System.err.println("Session NOT Closed");
				}
				// A null reply throws here, and the catch returns null.
				Log.v(TAG, "doConsumerSearch ret|" + ret.length);
			}
		} catch(Exception ex) {
			System.err.println("ex|" + ex.toString());
		}
		return ret;
	}

	/**
	 * Needs no search input, because the country list is keyed by the user id that the login reply
	 * itself supplies.
	 */
	public static user_permission_country_replies[] getUserPermissionCountry(Context context) {
		SysConnection sysconnection = new SysConnection();
		user_permission_country_replies[] ret = null;
		
		try {
			user_log_in_replies login_reply = sysconnection.doUserLogIn(context);

			if(login_reply.getSession_id() != null && login_reply.getSession_id().length() > 1) {
				
				// Both arguments come from the same login reply, so the session and the user
				// always belong to one login.
				ret = sysconnection.getUserPermissionCountry(login_reply.getSession_id(),  login_reply.getUser_id());

				// The session is deleted whatever the request returned, null included.
				if(sysconnection.doDeleteUserSession(login_reply.getSession_id())) {
					System.out.println("Session Closed");
				} else {
					System.err.println("Session NOT Closed");
				}
			}
		} catch(Exception ex) {
			System.err.println("ex|" + ex.toString());
		}
		return ret;
	}

	/**
	 * Unlike the static searches, this is an instance method, so callers need a SysDataRetrieval
	 * object. Otherwise it follows the same session sequence and passes the msisdn and imei
	 * through.
	 */
	public customer_reg_check doCustomerRegistrationCheck(Context context, String country_id, String customer_msisdn, String imei) {
		SysConnection sysconnection = new SysConnection();
		customer_reg_check ret = null;
		
		try {
			user_log_in_replies login_reply = sysconnection.doUserLogIn(context);

			if(login_reply.getSession_id() != null && login_reply.getSession_id().length() > 1) {
				ret = sysconnection.doCustomerRegistrationCheck(login_reply.getSession_id(), country_id, customer_msisdn, imei);
				
				if(sysconnection.doDeleteUserSession(login_reply.getSession_id())) {
					System.out.println("Session Closed");
				} else {
					System.err.println("Session NOT Closed");
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "doCustomerRegistrationChecks|" + ex.toString());
		}
		return ret;
	}

	/**
	 * Does no login: the request goes straight to backendSocketConnection with the context, so no
	 * session is created or deleted.
	 */
	public customer_reg_code sendRegistrationCodeToCustomer(Context context, String mobile_number) {
		customer_reg_code ret = null;
		SysConnection sysconnection = new SysConnection();
		
		try {
			JSONObject data = new JSONObject();
			data.put("msisdn", mobile_number);
			
			// accumulate on a key not yet present stores the value just as put would. The request
			// therefore has two keys: api_action_data, holding the object above, and api_action,
			// naming the operation.
			JSONObject complete = new JSONObject();
			complete.accumulate("api_action_data", data);
			complete.accumulate("api_action", "send_registration_code_to_customer");
			
			String json = complete.toString();
			String reply = sysconnection.backendSocketConnection(context, json);
			
			// A null, empty or whitespace-only reply leaves ret null without any parsing; for
			// example, a reply of "  " trims to length 0.
			if(reply != null && reply.trim().length() > 0) {
				Log.e(TAG, "reply|" + reply);
				
				JSONObject jsonobject = new JSONObject(reply);
				// The result is nested under a key equal to the action name. Its value is read as
				// a string and then parsed again as an object of its own. A missing key or invalid
				// JSON throws JSONException, which the catch turns into null.
				String send_registration_code_to_customer = jsonobject.getString("send_registration_code_to_customer");
				
				JSONObject jsonobject_send_registration_code_to_customer = new JSONObject(send_registration_code_to_customer);
				
				// All three fields are required, because getString throws when a key is absent; a
				// reply with status and message but no code yields null, not a partial object.
				String status = jsonobject_send_registration_code_to_customer.getString("status");
				String message = jsonobject_send_registration_code_to_customer.getString("message");
				String code = jsonobject_send_registration_code_to_customer.getString("code");
				
				ret = new customer_reg_code(status, message, code);
				
				Log.v(TAG, status + "|" + message + "|" + code);
			}
		} catch(Exception e) {
			Log.e(TAG, "sendRegistrationCodeToCustomer|" + e.toString());
		}
		return ret;
	}

	/**
	 * Sends one request that registers a customer against a device, again without a session; all
	 * five arguments go into the payload under their own names.
	 */
	public customer_reg completeAssistedCustomerRegistration(Context context, String customer_mobile_number, String device_id, String serial, String short_code, String country_id) {
		customer_reg ret = null;
		SysConnection sysconnection = new SysConnection();
		
		try {
			JSONObject data = new JSONObject();
			data.put("customer_mobile_number", customer_mobile_number);
			data.put("device_id", device_id);
			data.put("serial", serial);
			data.put("short_code", short_code);
			data.put("country_id", country_id);
									   
			JSONObject complete = new JSONObject();
			complete.accumulate("api_action_data", data);
			// The action name here must match the reply key read below, or getString throws and
			// null is returned.
			complete.accumulate("api_action", "complete_assisted_customer_registration");
			
			String json = complete.toString();
			String reply = sysconnection.backendSocketConnection(context, json);
			
			if(reply != null && reply.trim().length() > 0) {
				Log.v(TAG, "reply|" + reply);
				
				JSONObject jsonobject = new JSONObject(reply);
				String complete_assisted_customer_registration = jsonobject.getString("complete_assisted_customer_registration");
				
				JSONObject jsonobject_complete_assisted_customer_registration = new JSONObject(complete_assisted_customer_registration);
				
				// Only status and message are read; if either is missing the call throws and the
				// method returns null.
				String status = jsonobject_complete_assisted_customer_registration.getString("status");
				String message = jsonobject_complete_assisted_customer_registration.getString("message");
				
				ret = new customer_reg(status, message);
				
				Log.v(TAG, status + "|" + message);
			}
		} catch(Exception e) {
			Log.e(TAG, "completeAssistedCustomerRegistration|" + e.toString());
		}
		return ret;
	}

}
