/*
 * Talks to a JSON-over-HTTP service for an Android app. Each request method wraps its arguments in
 * an action_content object beside an api_action name, usually with a session_id and an order
 * object, POSTs it, and maps the JSON reply onto the app's reply objects. The endpoint is picked
 * by the three-argument doUserLogIn, which probes a primary server, falls back to a secondary one
 * and stores the choice in a field that later calls reuse, so a login on the same instance must
 * come before the calls that take a session id. Replies hold either a bare object or an array
 * under record depending on how many matches there are, so the list methods branch on
 * total_records or try one shape and fall back to the other. Failures are logged and come back as
 * null, several searches return a one-element placeholder marked NA when nothing matched, and a
 * separate method exchanges raw JSON with a backend over a plain TCP socket.
 */
package com.drariro.esau.samsungwlms.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.drariro.esau.samsungwlms.R;
import com.drariro.esau.samsungwlms.objects.customer_reg_check;
import com.drariro.esau.samsungwlms.objects.dealer_information;
import com.drariro.esau.samsungwlms.objects.list_global_search_replies;
import com.drariro.esau.samsungwlms.objects.model_information;
import com.drariro.esau.samsungwlms.objects.raw_messages;
import com.drariro.esau.samsungwlms.objects.salesperson_information;
import com.drariro.esau.samsungwlms.objects.serial_history;
import com.drariro.esau.samsungwlms.objects.user_log_in_replies;
import com.drariro.esau.samsungwlms.objects.user_permission_country_replies;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the chosen endpoint and the preferences handle as instance state, so the instance used to
 * log in must also be the one used for the calls that follow. It registers itself as a preference
 * listener in doUserLogIn(Context), though its callback does nothing.
 */
public class SysConnection implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Endpoint that every HTTP request posts to. Only serverConnectionSwitch assigns it, and only
	 * the three-argument doUserLogIn calls that. Until a login has run on this instance the field
	 * is null, new HttpPost throws inside each request method's try block, and that method returns
	 * null or false.
	 */
	String URL;
	/**
	 * Assigned by doUserLogIn(Context); getUsername and getPassword dereference it, so they need
	 * that call to have run first.
	 */
	private SharedPreferences sharedpreferences;
	String TAG = getClass().getCanonicalName();

	/**
	 * Reads the stored credentials, each defaulting to an empty string when no value is saved, and
	 * hands them to the three-argument login, which picks the server and posts them.
	 */
	public user_log_in_replies doUserLogIn(Context context) {
		sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Registering on each call adds no extra work here, because the callback is empty.
		sharedpreferences.registerOnSharedPreferenceChangeListener(this);	
		String password = getPassword();
		String username = getUsername();
		return doUserLogIn(context, username, password);
	}
	
	/**
	 * Posts a user_log_in request and returns the parsed reply, or null when the body is missing
	 * or anything fails.
	 */
	public user_log_in_replies doUserLogIn(Context context, String username, String password) {
		user_log_in_replies ret = null;
		// Runs before the request is built, so URL points at a reachable server for this call and
		// for every later call on this instance.
		serverConnectionSwitch(context);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URL);
			// accumulate on a fresh key behaves like put. It would build an array only if the same
			// key were added twice, which never happens here, so the envelope has exactly two
			// keys: the arguments and the action name.
			JSONObject action_content = new JSONObject();
			action_content.put("username", username);
			action_content.put("password", password);
			JSONObject complete = new JSONObject();
			complete.accumulate("action_content", action_content);
			complete.accumulate("api_action", "user_log_in");
			String json = complete.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			// Blocking network I/O, as in the server probe above. On Android every request method
			// here must therefore run off the main thread.
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			// The whole body is read into one string and parsed as a single JSON object. A body
			// that isn't an object makes the constructor throw, and the method returns null.
			if(inputStream != null) {
				String result = convertInputStreamToString(inputStream);
				JSONObject jsonobject = new JSONObject(result);
				String status = jsonobject.getString("status");
				String language_id = "";
				String session_id = "";
				String user_type = "";
				String country_id = "";
				String active = "";
				String user_id = "";
				// Only the exact lowercase text true fills the session fields. Any other status,
				// such as false or True, yields a reply whose fields are empty strings but which
				// still carries the status, so a non-null return alone doesn't mean the login
				// succeeded.
				if(status.equals("true")) {
					language_id = jsonobject.getString("language_id");
					session_id = jsonobject.getString("session_id");
					user_type = jsonobject.getString("user_type");
					country_id = jsonobject.getString("country_id");
					active = jsonobject.getString("active");
					user_id = jsonobject.getString("user_id");
				}
				// Arguments follow the constructor's order, which puts status third rather than
				// first.
				ret = new user_log_in_replies(language_id, session_id, status, user_type, country_id, active, user_id);
			}

		} catch (Exception ex) {
			// Any failure, from the network to a missing key in a true reply, ends here and leaves
			// ret null.
			Log.e(TAG, "doUserLogIn|" + ex.toString());
		}
		return ret;
	}

	/**
	 * Asks the server to drop a session. Returns true once any reply body arrives, whatever it
	 * says, and false on a null body or any exception. It posts to URL, so a login must have set
	 * that field first.
	 */
	public boolean doDeleteUserSession(String ssn_id) {
		boolean ret = false;
		Log.v(TAG, "doDeleteUserSession..");
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URL);
			JSONObject action_content = new JSONObject();
			action_content.put("session_id", ssn_id);
			JSONObject complete = new JSONObject();
			complete.accumulate("action_content", action_content);
			complete.accumulate("api_action", "delete_user_session");
			String json = complete.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			// The body is closed unread, because only its presence decides the result.
			if(inputStream != null) {
				ret = true;
				inputStream.close();
			}
			// Shuts down this throwaway client's connection manager, which releases its
			// connections; the client isn't used again.
			httpclient.getConnectionManager().shutdown();
		} catch (Exception ex) {
			Log.e(TAG, "doDeleteUserSession|" + ex.toString());
		}
		return ret;
	}

	/**
	 * Reads line by line and joins the lines with no separator, so line terminators vanish. For
	 * example, a body of {, "a":1 and } on three lines becomes {"a":1}. Bytes are decoded with the
	 * platform default charset, and the stream is closed only after it has been read to the end.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException{
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while((line = bufferedReader.readLine()) != null) {
			result += line;
		}
		inputStream.close();
		return result;
	}

	/**
	 * Looks up one serial with list_global_search, filtering only on serial and leaving every
	 * other filter empty. The reply must hold a single record object. Fields read with plain
	 * getString are required, so a missing one sends control to the outer catch and the method
	 * returns null.
	 */
	public list_global_search_replies doGlobalSearchUsingSerial(String ssn_id, String serial) {
		list_global_search_replies ret = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URL);
			JSONObject action_content = new JSONObject();
			// Paging values are sent as strings: start 0 and limit 10 ask for the first ten
			// matches, while the code below reads record as a single object.
			action_content.put("start_pos", "0");
			action_content.put("limit", "10");
			action_content.put("serial_id", "");
			action_content.put("serial", serial);
			action_content.put("msisdn", "");
			action_content.put("colour_id", "");
			action_content.put("model_id", "");
			action_content.put("model_list_id", "");
			action_content.put("allocated_tcountry_id", "");
			action_content.put("activated_tcountry_id", "");
			action_content.put("active", "");
			action_content.put("active_date_start", "");
			action_content.put("active_date_end", "");
			action_content.put("registered", "");
			// The sort order travels as a sibling of action_content, ascending by
			// transaction_date, and session_id is added at the same level.
			JSONObject order = new JSONObject();
			order.put("order_by", "asc");
			order.put("order_column", "transaction_date");
			JSONObject complete = new JSONObject();
			complete.accumulate("action_content", action_content);
			complete.accumulate("order", order);
			complete.accumulate("api_action", "list_global_search");
			complete.accumulate("session_id", ssn_id);
			String json = complete.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if(inputStream != null) {
				String result = convertInputStreamToString(inputStream);
				JSONObject jsonobject = new JSONObject(result);
				String status = jsonobject.getString("status");
				String error_description = "";
				// A false status is only logged and parsing goes on. If that reply has no record
				// object, the getJSONObject call below throws and the method returns null.
				if(status.equalsIgnoreCase("false")) {
					error_description = jsonobject.getString("error_description");
					Log.e(TAG, "list_global_search|error_description|" + error_description);
				}
				JSONObject jsonobject_record = jsonobject.getJSONObject("record");
				String active_date = jsonobject_record.getString("active_date");
				String serial_record = jsonobject_record.getString("serial");
				String activated_country = "";
				// activated_country and import_type are optional. Each keeps its empty default
				// when absent, unlike the fields read around them.
				try {
					activated_country = jsonobject_record.getString("activated_country");
				} catch(Exception ex) {}
				String colour = jsonobject_record.getString("colour");
				String sold_date = jsonobject_record.getString("sold_date");
				String model = jsonobject_record.getString("model");
				String registered_date = jsonobject_record.getString("registered_date");
				String allocated_country = jsonobject_record.getString("allocated_country");
				String file_name = jsonobject_record.getString("file_name");
				String stolen_date = jsonobject_record.getString("stolen_date");
				String import_type = "";
				try {
					import_type = jsonobject_record.getString("import_type");
				} catch(Exception ex) {}
				// Stays null when the record has no history_items at all; that case is only
				// logged.
				serial_history[] serial_history_array = null;
				try {
					JSONObject history_items = jsonobject_record.getJSONObject("history_items");
					// history_item arrives as an array when there are several entries and as a
					// bare object when there is one. The array read is tried first; when it
					// throws, the catch reads the single object into a one-element array.
					try {
						JSONArray history_item_array = history_items.getJSONArray("history_item");
						serial_history_array = new serial_history[history_item_array.length()];
						for (int i=0;i<history_item_array.length();i++) {
							JSONObject history_item_object = history_item_array.getJSONObject(i);
							String country_name = history_item_object.getString("country_name");
							String rec_date = history_item_object.getString("transaction_date");
							String msisdn = history_item_object.getString("msisdn");
							String remarks = history_item_object.getString("remarks");
							String type = history_item_object.getString("transaction_type");
							// Each entry is stamped with serial_record, the serial as the server
							// returned it.
							serial_history_array[i] = new serial_history(serial_record,msisdn,country_name,type,remarks,rec_date);
						}
					} catch(Exception ex2) {
						JSONObject history_item_object = history_items.getJSONObject("history_item");
						serial_history_array = new serial_history[1];	
						String country_name = history_item_object.getString("country_name");
						String rec_date = history_item_object.getString("transaction_date");
						String msisdn = history_item_object.getString("msisdn");
						String remarks = history_item_object.getString("remarks");
						String type = history_item_object.getString("transaction_type");
						serial_history_array[0] = new serial_history(serial_record,msisdn,country_name,type,remarks,rec_date);
					}
				} catch (Exception ex1) {
					Log.e(TAG, "doGlobalSearchUsingSerial|history_items not found");
				}
				// The reply object gets the serial that was passed in, while the history entries
				// above use the one from the record.
				ret = new list_global_search_replies(status,
						error_description,model,colour,import_type,allocated_country,activated_country,serial,
						active_date,registered_date,sold_date,stolen_date,file_name,serial_history_array);
			}
		} catch(Exception ex) {
			Log.e(TAG, "doGlobalSearchUsingSerial|" + ex.toString());         
		}
		return ret;
	}

	/**
	 * Lists dealers for a country, filtered by dealer code and shop name, up to 1000 from position
	 * 0 and ascending by dealer_id. Returns the matches, or a one-element array holding a
	 * placeholder whose dealer_id is NA when the count is zero, missing or unparsable. Returns
	 * null when the call fails.
	 */
	public dealer_information[] doDealerSearch(String ssn_id, String country_id, String dealercode, String shopname) {
		dealer_information[] ret = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URL);
			JSONObject action_content = new JSONObject();
			action_content.put("start_pos", "0");
			action_content.put("limit", "1000");
			action_content.put("country_id", country_id);
			action_content.put("dealer_name", "");
			action_content.put("dealer_id", "");
			action_content.put("dealer_group", "");
			action_content.put("dealer_code", dealercode);
			action_content.put("active", "");
			action_content.put("deleted", "");
			action_content.put("shop_name", shopname);
			action_content.put("mobile_no", "");
			action_content.put("address", "");
			action_content.put("box_no", "");
			action_content.put("town", "");
			action_content.put("branch", "");
			JSONObject order = new JSONObject();
			order.put("order_by", "asc");
			order.put("order_column", "dealer_id");
			JSONObject complete = new JSONObject();
			complete.accumulate("action_content", action_content);
			complete.accumulate("order", order);
			complete.accumulate("api_action", "list_dealer");
			complete.accumulate("session_id", ssn_id);
			String json = complete.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if(inputStream != null) {
				String result = convertInputStreamToString(inputStream);
				JSONObject jsonobject = new JSONObject(result);
				String status = jsonobject.getString("status");
				int total_records = 0;
				// error_description is read and discarded. If a false reply lacks it, getString
				// throws and the method returns null rather than the placeholder.
				if(status.equalsIgnoreCase("false")) {
					jsonobject.getString("error_description");
				}
				else {
					// An absent or non-numeric total_records leaves the count at 0, which leads to
					// the placeholder below.
					try {
						total_records = Integer.parseInt(jsonobject.getString("total_records"));
					} catch(Exception ex) {}
				}

				// The count chooses the shape of record. With total_records 1 the server sends a
				// bare object, so getJSONObject is used; with 2 or more, such as 3, it sends an
				// array that is walked below.
				if(total_records == 1) {
					dealer_information[] dealer_information_array = new dealer_information[1];
					JSONObject jsonobject_record = jsonobject.getJSONObject("record");
					dealer_information_array[0] = extractDealerJSONInfo(jsonobject_record);
					ret = dealer_information_array;
				}
				else if(total_records > 1) {
					// The array is sized from the records actually listed, whatever the count says.
					JSONArray jsonarray_record = jsonobject.getJSONArray("record");
					dealer_information[] dealer_information_array = new dealer_information[jsonarray_record.length()];
					for(int i=0;i<jsonarray_record.length();i++) {
						JSONObject jsonarray_record_object = jsonarray_record.getJSONObject(i);
						dealer_information_array[i] = extractDealerJSONInfo(jsonarray_record_object);
					}
					ret = dealer_information_array;
				}
				else {
					// Positions follow the constructor as extractDealerJSONInfo fills it: owner,
					// deleted, town, dealer_code, box_no, branch, shop_name, then dealer_id. That
					// puts NA in the eighth, dealer_id, slot.
					dealer_information[] dealer_information_array = new dealer_information[1];
					dealer_information_array[0] = 
							new dealer_information("","","","","","","","NA","","","");
					ret = dealer_information_array;
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "doDealerSearch|" + ex.toString());         
		}
		return ret;
	}

	/**
	 * Builds one dealer from a record. Each field is read on its own, so a missing key leaves only
	 * that field as an empty string. A present value that reads as null or unknown becomes N/A
	 * through cleanDataForDisplay.
	 */
	private dealer_information extractDealerJSONInfo(JSONObject jsonobject) {
		dealer_information ret = null;
		try {
			String owner = "";
			try {
				owner = cleanDataForDisplay(jsonobject.getString("owner"));
			} catch(Exception ex) {}

			String deleted = "";
			try {
				deleted = cleanDataForDisplay(jsonobject.getString("deleted"));
			} catch(Exception ex) {}

			String town = "";
			try {
				town = cleanDataForDisplay(jsonobject.getString("town"));
			} catch(Exception ex) {}

			String dealer_code = "";
			try {
				dealer_code = cleanDataForDisplay(jsonobject.getString("dealer_code"));
			} catch(Exception ex) {}

			String box_no = "";
			try {
				box_no = cleanDataForDisplay(jsonobject.getString("box_no"));
			} catch(Exception ex) {}

			String branch = "";
			try {
				branch = cleanDataForDisplay(jsonobject.getString("branch"));
			} catch(Exception ex) {}

			String shop_name = "";
			try {
				shop_name = cleanDataForDisplay(jsonobject.getString("shop_name"));
			} catch(Exception ex) {}

			String dealer_id = "";
			try {
				dealer_id = cleanDataForDisplay(jsonobject.getString("dealer_id"));
			} catch(Exception ex) {}

			String dealer_group = "";
			try {
				dealer_group = cleanDataForDisplay(jsonobject.getString("dealer_group"));
			} catch(Exception ex) {}

			String msisdn = "";
			try {
				msisdn = cleanDataForDisplay(jsonobject.getString("msisdn"));
			} catch(Exception ex) {}

			String address = "";
			try {
				address = cleanDataForDisplay(jsonobject.getString("address"));
			} catch(Exception ex) {}

			// The eleven values go to the constructor in the order they were read.
			ret = new dealer_information(owner,deleted,
					town,dealer_code,box_no,branch,
					shop_name,dealer_id,dealer_group,
					msisdn,address);
		} catch(Exception ex) {
			Log.e(TAG, "extractDealerJSONInfo|" + ex.toString());         
		}
		return ret;
	}

	/**
	 * Looks up a sales person by msisdn in a country and, when found, attaches their message
	 * history. Both requests share one client and one HttpPost: the second request replaces the
	 * entity and the same-named headers set by the first. convertInputStreamToString reads each
	 * reply to the end and closes it before the next execute.
	 */
	public salesperson_information doSalesPersonSearch(String ssn_id, String country_id, String msisdn) {
		salesperson_information ret = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URL);

			salesperson_information salesperson_information_reply = getSalesPersonInformation(httpclient,httpPost,ssn_id,country_id,msisdn);

			// The null test comes first because getSalesPersonInformation returns null on any
			// failure. The NA test skips the history fetch for the not-found placeholder, whose
			// messages stay null.
			if(salesperson_information_reply != null && !salesperson_information_reply.getSales_person_id().equals("NA")) {
				raw_messages[] raw_messages_reply = getSalesPersonRawMessages(httpclient,httpPost,ssn_id,country_id,msisdn);
				salesperson_information_reply.setMessages(raw_messages_reply);
			}

			ret = salesperson_information_reply;
		} catch(Exception ex) {
			Log.e(TAG, "Exception : " + ex.toString());
		}
		return ret;
	}

	/**
	 * Posts list_sales_person filtered by country and msisdn and maps the first record. These
	 * fields are read without individual guards, so a record missing any of them, completed
	 * included, sends control to the catch and the method returns null. A false status, or a zero,
	 * missing or non-numeric count, gives the placeholder whose sales_person_id is NA.
	 */
	private salesperson_information getSalesPersonInformation(HttpClient httpclient, HttpPost httpPost,
			String ssn_id, String country_id, String msisdn) {
		salesperson_information ret = null;
		try {
			JSONObject action_content = new JSONObject();
			action_content.put("start_pos", "0");
			action_content.put("limit", "1000");
			action_content.put("sales_person_id", "");
			action_content.put("dealer_id", "");
			action_content.put("country_id", country_id);
			action_content.put("msisdn", msisdn);
			action_content.put("name", "");
			action_content.put("surname", "");
			action_content.put("points", "");
			action_content.put("active_date", "");
			action_content.put("active", "");
			action_content.put("id_card_no", "");
			action_content.put("dealer_code", "");
			action_content.put("shop_name", "");
			action_content.put("gender", "");
			action_content.put("town", "");
			action_content.put("active_date_start", "");
			action_content.put("active_date_end", "");
			action_content.put("completed_date_start", "");
			action_content.put("completed_date_end", "");
			action_content.put("dob_start", "");
			action_content.put("dob_end", "");
			action_content.put("deleted", "");
			JSONObject order = new JSONObject();
			order.put("order_by", "asc");
			order.put("order_column", "msisdn");
			JSONObject complete = new JSONObject();
			complete.accumulate("action_content", action_content);
			complete.accumulate("order", order);
			complete.accumulate("api_action", "list_sales_person");
			complete.accumulate("session_id", ssn_id);
			String json = complete.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if(inputStream != null) {
				String result = convertInputStreamToString(inputStream);
				Log.v(TAG, "reply|" + result);
				JSONObject jsonobject = new JSONObject(result);
				String status = jsonobject.getString("status");
				int total_records = 0;
				if(status.equalsIgnoreCase("false")) {
					String error_description = jsonobject.getString("error_description");
					Log.v(TAG, "error_description|" + error_description);
				}
				else {
					try {
						total_records = Integer.parseInt(jsonobject.getString("total_records"));
					} catch(Exception ex) {}
				}
				// Only the first record is read: the bare object of one match, or the first of an
				// array of several.
				if(total_records > 0) {
					JSONObject jsonobject_record = (total_records == 1) ? jsonobject.getJSONObject("record") : jsonobject.getJSONArray("record").getJSONObject(0);
					String sales_person_id = cleanDataForDisplay(jsonobject_record.getString("sales_person_id"));
					String msisdn_value = cleanDataForDisplay(jsonobject_record.getString("msisdn"));
					String name = cleanDataForDisplay(jsonobject_record.getString("name"));
					String active_date = cleanDataForDisplay(jsonobject_record.getString("active_date"));
					String id_card_no = cleanDataForDisplay(jsonobject_record.getString("id_card_no"));
					String dealer_code = cleanDataForDisplay(jsonobject_record.getString("dealer_code"));
					String shop_name = cleanDataForDisplay(jsonobject_record.getString("shop_name"));
					String gender = cleanDataForDisplay(jsonobject_record.getString("gender"));
					String town = cleanDataForDisplay(jsonobject_record.getString("town"));
					String dob = cleanDataForDisplay(jsonobject_record.getString("dob"));
					String completed = "";
					// completed maps to YES only for exactly 1. A value of 0, N/A or anything else
					// gives NO; for example, a record with completed null is cleaned to N/A and
					// shows NO.
					String completion_status = cleanDataForDisplay(jsonobject_record.getString("completed"));
					if(completion_status.equals("1")) {
						completed = "YES";
					} else {
						completed = "NO";
					}
					// Messages start as null; doSalesPersonSearch fills them afterwards when the
					// person was found.
					ret = new salesperson_information(sales_person_id,msisdn_value,name,active_date,
							id_card_no,dealer_code,shop_name,gender,town,dob,completed,null);
				} else {
					ret = new salesperson_information("NA","","","","","","","","","","",null);
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "getSalesPersonInformation|" + ex.toString());
		}
		return ret;
	}

	/**
	 * Fetches up to 200 list_raw_messages entries for the msisdn, newest date_reply first. Unlike
	 * doConsumerSearch there is no placeholder: a zero count, a false status or a failure all
	 * return null. A count of one yields a one-element array built from the bare record object.
	 */
	private raw_messages[] getSalesPersonRawMessages(HttpClient httpclient, HttpPost httpPost,
			String ssn_id, String country_id, String msisdn) {
		raw_messages[] ret = null;
		try {
			JSONObject action_content = new JSONObject();
			action_content.put("start_pos", "0");
			action_content.put("limit", "200");
			action_content.put("raw_messages_id", "");
			action_content.put("country_id", country_id);
			action_content.put("country_name", "");
			action_content.put("date_added_start", "");
			action_content.put("date_added_end", "");
			action_content.put("date_reply", "");
			action_content.put("message_in", "");
			action_content.put("message_out", "");
			action_content.put("msisdn", msisdn);
			action_content.put("transaction_type", "");
			action_content.put("shop_name", "");
			JSONObject order = new JSONObject();
			order.put("order_by", "desc");
			order.put("order_column", "date_reply");
			JSONObject complete = new JSONObject();
			complete.accumulate("action_content", action_content);
			complete.accumulate("order", order);
			complete.accumulate("api_action", "list_raw_messages");
			complete.accumulate("session_id", ssn_id);
			String json = complete.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if(inputStream != null) {
				String result = convertInputStreamToString(inputStream);
				JSONObject jsonobject = new JSONObject(result);
				String status = jsonobject.getString("status");
				int total_records = 0;
				if(status.equalsIgnoreCase("false")) {
					String error_description = jsonobject.getString("error_description");
					System.out.println("error_description|" + error_description);
				}
				else {
					try {
						total_records = Integer.parseInt(jsonobject.getString("total_records"));
					} catch(Exception ex) {}
				}
				raw_messages[] raw_messages_array = null;	
				if(total_records == 1) {
					System.out.println("total_records|1");
					raw_messages_array = new raw_messages[1];
					JSONObject jsonobject_record = jsonobject.getJSONObject("record");
					raw_messages_array[0] = extractRawMessageJSONInfo(jsonobject_record);
				}
				else if(total_records > 1) {
					// Built from the entries actually present in the array, so the result length
					// can differ from total_records.
					List<raw_messages> arraylist = new ArrayList<raw_messages>();
					JSONArray jsonarray_record = jsonobject.getJSONArray("record");
					for(int i=0;i<jsonarray_record.length();i++) {
						JSONObject jsonarray_record_object = jsonarray_record.getJSONObject(i);
						arraylist.add(extractRawMessageJSONInfo(jsonarray_record_object));
					}
					raw_messages_array = arraylist.toArray(new raw_messages[arraylist.size()]);
				}
				ret = raw_messages_array;
			}
		} catch(Exception ex) {
			Log.e(TAG, "getSalesPersonRawMessages|" + ex.toString());
		}
		return ret;
	}

	/**
	 * Follows the same per-field pattern as extractDealerJSONInfo: each missing key stays empty,
	 * values reading null or unknown become N/A, and the eight values go to the constructor in the
	 * order read.
	 */
	private raw_messages extractRawMessageJSONInfo(JSONObject jsonobject) {
		raw_messages ret = null;
		try {
			String raw_messages_id = "";
			try {
				raw_messages_id = cleanDataForDisplay(jsonobject.getString("raw_messages_id"));
			} catch(Exception ex) {}

			String msisdn = "";
			try {
				msisdn = cleanDataForDisplay(jsonobject.getString("msisdn"));
			} catch(Exception ex) {}

			String country_name = "";
			try {
				country_name = cleanDataForDisplay(jsonobject.getString("country_name"));
			} catch(Exception ex) {}

			String date_added = "";
			try {
				date_added = cleanDataForDisplay(jsonobject.getString("date_added"));
			} catch(Exception ex) {}

			String date_reply = "";
			try {
				date_reply = cleanDataForDisplay(jsonobject.getString("date_reply"));
			} catch(Exception ex) {}

			String message_in = "";
			try {
				message_in = cleanDataForDisplay(jsonobject.getString("message_in"));
			} catch(Exception ex) {}

			String message_out = "";
			try {
				message_out = cleanDataForDisplay(jsonobject.getString("message_out"));
			} catch(Exception ex) {}

			String transaction_type = "";
			try {
				transaction_type = cleanDataForDisplay(jsonobject.getString("transaction_type"));
			} catch(Exception ex) {}

			ret = new raw_messages(raw_messages_id,msisdn,country_name,date_added,date_reply,message_in,message_out,transaction_type);

		} catch (Exception ex) {
			System.err.println("extractRawMessageJSONInfo|" + ex.toString());
		}
		return ret;
	}

	/**
	 * Lists up to 1000 models matching model_name in a country, ascending by name, and prints the
	 * JSON it sends to standard output. Returns the matches, or a one-element placeholder whose
	 * model_id is NA and whose model_name echoes the query. The placeholder is used when the count
	 * is zero, missing or unparsable, including after a false status that carries an
	 * error_description. Returns null on failure.
	 */
	public model_information[] doModelSearch(
			String ssn_id, String country_id, String model_name) {
		model_information[] ret = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URL);
			JSONObject action_content = new JSONObject();
			action_content.put("start_pos", "0");
			action_content.put("limit", "1000");
			action_content.put("model_name", model_name);
			action_content.put("price_band_id", "");
			action_content.put("registration_point", "");
			action_content.put("promotional_point", "");
			action_content.put("active_start_date", "");
			action_content.put("active_date_end", "");
			action_content.put("country_id", country_id);
			JSONObject order = new JSONObject();
			order.put("order_by", "asc");
			order.put("order_column", "model_name");
			JSONObject complete = new JSONObject();
			complete.accumulate("action_content", action_content);
			complete.accumulate("order", order);
			complete.accumulate("api_action", "list_model");
			complete.accumulate("session_id", ssn_id);
			String json = complete.toString();
			StringEntity se = new StringEntity(json);
			System.out.println("send|" + json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if(inputStream != null) {
				String result = convertInputStreamToString(inputStream);
				JSONObject jsonobject = new JSONObject(result);
				String status = jsonobject.getString("status");
				int total_records = 0;
				// If a false reply lacks error_description, getString throws and the method
				// returns null instead of the placeholder.
				if(status.equalsIgnoreCase("false")) {
					String error_description = jsonobject.getString("error_description");        	  
					System.out.println("error_description|" + error_description);
				}
				else {
					try {
						total_records = Integer.parseInt(jsonobject.getString("total_records"));
					} catch(Exception ex) {}
				}
				model_information[] model_information_array = null;	
				if(total_records == 1) {
					System.out.println("total_records|1");
					model_information_array = new model_information[1];
					JSONObject jsonobject_record = jsonobject.getJSONObject("record");
					model_information_array[0] = extractModelJSONInfo(jsonobject_record);
				}
				else if(total_records > 1) {
					List<model_information> arraylist = new ArrayList<model_information>();
					JSONArray jsonarray_record = jsonobject.getJSONArray("record");
					for(int i=0;i<jsonarray_record.length();i++) {
						JSONObject jsonarray_record_object = jsonarray_record.getJSONObject(i);
						arraylist.add(extractModelJSONInfo(jsonarray_record_object));
					}
					model_information_array = arraylist.toArray(new model_information[arraylist.size()]);
				}
				else {
					model_information_array = new model_information[1];
					model_information_array[0] = 
							new model_information("","","","NA","",model_name,"","");
				}
				ret = model_information_array;
			}
		} catch(Exception ex) {
			System.out.println("Exception : " + ex.toString());
		}
		return ret;
	}

	/**
	 * Unlike the dealer and message extractors, values skip cleanDataForDisplay, so null or
	 * unknown reach the model object unchanged. Each key is still optional and defaults to an
	 * empty string.
	 */
	private model_information extractModelJSONInfo(JSONObject jsonobject) {
		model_information ret = null;
		try {
			String sale_points = "";
			try {
				sale_points = jsonobject.getString("sale_points");
			} catch(Exception ex) {}

			String country_name = "";
			try {
				country_name = jsonobject.getString("country_name");
			} catch(Exception ex) {}

			String strategic = "";
			try {
				// strategic becomes NO only for exactly 0. Any other present value, such as 1 or
				// null, becomes YES, and a missing key leaves it empty.
				String strategic_value = jsonobject.getString("strategic");
				if(strategic_value.equals("0")) {
					strategic = "NO";
				}
				else {
					strategic = "YES";
				}
			} catch(Exception ex) {}

			String model_id = "";
			try {
				model_id = jsonobject.getString("model_id");
			} catch(Exception ex) {}

			String registration_point = "";
			try {
				registration_point = jsonobject.getString("registration_point");
			} catch(Exception ex) {}

			String model_name = "";
			try {
				model_name = jsonobject.getString("model_name");
			} catch(Exception ex) {}

			String model_segment = "";
			try {
				model_segment = jsonobject.getString("model_segment");
			} catch(Exception ex) {}

			String promotional_point = "";
			try {
				promotional_point = jsonobject.getString("promotional_point");
			} catch(Exception ex) {}

			ret = new model_information(sale_points,country_name,strategic,model_id,registration_point,model_name,model_segment,promotional_point);
		} catch (Exception ex) {
			System.err.println("extractModelJSONInfo|" + ex.toString());
		}
		return ret;
	}

	/**
	 * Lists raw messages for a country, newest raw_messages_id first. A null msisdn throws at the
	 * equals call below, and the method returns null.
	 */
	public raw_messages[] doConsumerSearch(String ssn_id, String country_id, String msisdn) {
		raw_messages[] ret = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URL);
			JSONObject action_content = new JSONObject();
			// LAST_100_MSGS is a marker, not a number: it drops the msisdn filter and caps the
			// list at 100. Any other value filters on that msisdn with a cap of 1000; the other
			// filters are identical in both branches.
			if(msisdn.equals("LAST_100_MSGS"))  {
				action_content.put("start_pos", "0");
				action_content.put("limit", "100");
				action_content.put("raw_messages_id", "");
				action_content.put("msisdn", "");
				action_content.put("message_in", "");
				action_content.put("message_out", "");
				action_content.put("country_id", country_id);
				action_content.put("date_added_start", "");
				action_content.put("date_added_end", "");
				action_content.put("country_name", "");
				action_content.put("date_reply", "");
				action_content.put("transaction_type", "");
			}
			else {
				action_content.put("start_pos", "0");
				action_content.put("limit", "1000");
				action_content.put("raw_messages_id", "");
				action_content.put("msisdn", msisdn);
				action_content.put("message_in", "");
				action_content.put("message_out", "");
				action_content.put("country_id", country_id);
				action_content.put("date_added_start", "");
				action_content.put("date_added_end", "");
				action_content.put("country_name", "");
				action_content.put("date_reply", "");
				action_content.put("transaction_type", "");
			}
			JSONObject order = new JSONObject();
			order.put("order_by", "desc");
			order.put("order_column", "raw_messages_id");
			JSONObject complete = new JSONObject();
			complete.accumulate("action_content", action_content);
			complete.accumulate("order", order);
			complete.accumulate("api_action", "list_raw_messages");
			complete.accumulate("session_id", ssn_id);
			String json = complete.toString();
			StringEntity se = new StringEntity(json);
			System.out.println("send|" + json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if(inputStream != null) {
				String result = convertInputStreamToString(inputStream);
				Log.v(TAG, "reply|" + result);
				JSONObject jsonobject = new JSONObject(result);
				String status = jsonobject.getString("status");
				int total_records = 0;
				if(status.equalsIgnoreCase("false")) {
					String error_description = jsonobject.getString("error_description");        
					System.out.println("error_description|" + error_description);
				}
				else {
					try {
						total_records = Integer.parseInt(jsonobject.getString("total_records"));
					} catch(Exception ex) {}
				}
				raw_messages[] raw_messages_array = null;
				// a reply that begins with a record array is parsed as a list whatever the count says
				if(total_records == 1 && !result.startsWith("{\"record\":[")) {
					Log.v(TAG, "total_records|1");
					raw_messages_array = new raw_messages[1];
					JSONObject jsonobject_record = jsonobject.getJSONObject("record");
					raw_messages_array[0] = extractRawMessageJSONInfo(jsonobject_record);
				}
				else if(total_records <= 1 && !result.startsWith("{\"record\":[")) {					
					raw_messages_array = new raw_messages[1];
					raw_messages_array[0] = new raw_messages("NA","","","","","","","");
				}
				else {				
					// Covers a count of 2 or more, and any reply that starts with a record array.
					// For example, total_records 3 in a reply starting {"status" lands here and
					// reads record as an array.
					List<raw_messages> arraylist = new ArrayList<raw_messages>();
					JSONArray jsonarray_record = jsonobject.getJSONArray("record");
					for(int i=0;i<jsonarray_record.length();i++) {
						JSONObject jsonarray_record_object = jsonarray_record.getJSONObject(i);
						arraylist.add(extractRawMessageJSONInfo(jsonarray_record_object));
					}
					raw_messages_array = arraylist.toArray(new raw_messages[arraylist.size()]);
				}
				ret = raw_messages_array;
			}
		} catch(Exception ex) {
			System.out.println("Exception : " + ex.toString());
		}
		return ret;
	}

	/**
	 * Asks which countries user_id may access. Returns null when the status is false, when
	 * permissions is missing or on any failure; otherwise returns an array with one entry per
	 * country.
	 */
	public user_permission_country_replies[] getUserPermissionCountry(String ssn_id, String user_id) {
		user_permission_country_replies[] ret = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URL);
			JSONObject action_content = new JSONObject();
			action_content.put("user_id", user_id);
			JSONObject complete = new JSONObject();
			complete.accumulate("action_content", action_content);
			complete.accumulate("session_id", ssn_id);
			complete.accumulate("api_action", "system_web_get_user_permission_country");
			String json = complete.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if(inputStream != null) {
				String result = convertInputStreamToString(inputStream);
				JSONObject jsonobject = new JSONObject(result);
				String status = jsonobject.getString("status");
				if(status.equalsIgnoreCase("false")) {
					String error_description = jsonobject.getString("error_description");        	  
					System.out.println("error_description|" + error_description);
				}
				else {
					JSONObject jsonobject_permissions = jsonobject.getJSONObject("permissions");
					user_permission_country_replies[] user_permission_country_replies_array = null;
					// country is a bare object for one country and an array for several. The
					// object read is tried first; when it throws, the catch reads the array
					// instead and the one-element array made above is discarded. If country is
					// missing altogether, the array read also throws and the method returns null.
					try {
						user_permission_country_replies_array = new user_permission_country_replies[1];
						JSONObject jsonobject_record = jsonobject_permissions.getJSONObject("country");
						user_permission_country_replies_array[0] = extractPermissionCountry(jsonobject_record);
						System.out.println("total_countries|1");
					} catch(Exception ex) {
						System.out.println("total_countries|> 1");
						List<user_permission_country_replies> arraylist = new ArrayList<user_permission_country_replies>();
						JSONArray jsonarray_record = jsonobject_permissions.getJSONArray("country");
						for(int i=0;i<jsonarray_record.length();i++) {
							JSONObject jsonarray_record_object = jsonarray_record.getJSONObject(i);
							arraylist.add(extractPermissionCountry(jsonarray_record_object));
						}
						user_permission_country_replies_array = arraylist.toArray(new user_permission_country_replies[arraylist.size()]);
					}
					ret = user_permission_country_replies_array;
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "getUserPermissionCountry : " + ex.toString());
		}
		return ret;
	}

	/**
	 * Copies four values as they arrive, each defaulting to empty when missing, and prints them
	 * between | separators before building the reply.
	 */
	private user_permission_country_replies extractPermissionCountry(JSONObject jsonobject) {
		user_permission_country_replies ret = null;
		try {
			String country_name = "";
			try {
				country_name = jsonobject.getString("country_name");
			} catch(Exception ex) {}

			String country_id = "";
			try {
				country_id = jsonobject.getString("country_id");
			} catch(Exception ex) {}

			String time_zone = "";
			try {
				time_zone = jsonobject.getString("time_zone");
			} catch(Exception ex) {}

			String country_prefix = "";
			try {
				country_prefix = jsonobject.getString("country_prefix");
			} catch(Exception ex) {}
			System.out.println("|" + country_name + "|" + country_id + "|" + time_zone + "|" + country_prefix + "|");
			ret = new user_permission_country_replies(country_name,country_id,time_zone,country_prefix);
		} catch (Exception ex) {
			System.err.println("extractPermissionCountry|" + ex.toString());
		}
		return ret;
	}

	/**
	 * Does nothing. Credentials are read from preferences at each doUserLogIn(Context) call, so a
	 * changed value takes effect on the next login without this callback.
	 */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
	}

	/**
	 * Returns the stored username, or an empty string when none is saved.
	 */
	protected String getUsername() {
		return sharedpreferences.getString("username", "");
	}

	/**
	 * Returns the stored password, or an empty string when none is saved; it has the same
	 * precondition as getUsername.
	 */
	protected String getPassword() {
		return sharedpreferences.getString("password", "");
	}
	
	/**
	 * Registers a customer msisdn and imei for a country with add_web_registration, with the
	 * source set to the mobile application. The reply is read from result and remarks rather than
	 * status. If either key is missing the method returns null, as it does on any failure.
	 */
	public customer_reg_check doCustomerRegistrationCheck(String ssn_id, String country_id, String customer_msisdn, String imei) {
		Log.e(TAG, "doCustomerRegistrationCheck|" + country_id + "|" + customer_msisdn + "|" + imei);
		customer_reg_check ret = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URL);
			JSONObject action_content = new JSONObject();
			action_content.put("country_id", country_id);			
			action_content.put("msisdn", customer_msisdn);
			action_content.put("imei", imei);
			action_content.put("source", "mobile application");
			JSONObject complete = new JSONObject();
			complete.accumulate("action_content", action_content);
			complete.accumulate("api_action", "add_web_registration");
			complete.accumulate("session_id", ssn_id);
			String json = complete.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			if(inputStream != null) {
				String result = convertInputStreamToString(inputStream);        
				Log.e(TAG, "reply|" + result);
				JSONObject jsonobject = new JSONObject(result);
				String type = jsonobject.getString("result");
				String remarks = jsonobject.getString("remarks");
				ret = new customer_reg_check(type,remarks);
				Log.e(TAG, "remarks|" + remarks);
			}
		} catch (Exception ex) {
			Log.e(TAG, "doCustomerRegistrationCheck : " + ex.toString());
		}
		return ret;
	}
	
	/**
	 * The match ignores case, so NULL, Null and UNKNOWN all become N/A. Anything else, the empty
	 * string included, passes through unchanged.
	 */
	private String cleanDataForDisplay(String display_value) {
		String ret = display_value;
		if(display_value.equalsIgnoreCase("null") || display_value.equalsIgnoreCase("unknown")) {
			ret = "N/A";
		}
		return ret;
	}
	
	/**
	 * Picks the endpoint for this login: the primary server when a GET to it answers 200,
	 * otherwise the secondary, which is used without being probed. The choice is made again at
	 * each login, so URL can move between servers from one login to the next.
	 */
	private void serverConnectionSwitch(Context context) {
		String primaryURL = context.getResources().getString(R.string.system_server_primary);
		String secondaryURL = context.getResources().getString(R.string.system_server_secondary);
		if(getServerConnectionStatus(primaryURL)) {
			URL = primaryURL;
		} else {
			URL = secondaryURL;
		}
	}
	
	/**
	 * Reports true only for a 200 response. Any other code, such as 204 or 500, and any exception,
	 * such as an unresolvable host or a malformed URL, give false. The connection is disconnected
	 * once the status code is read; the body is never read.
	 */
	public boolean getServerConnectionStatus(String url) {
		try {
			URL siteURL = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) siteURL.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			int code = connection.getResponseCode();
			connection.disconnect();
			if(code == HttpURLConnection.HTTP_OK ){
				return true;
			}			
		} catch (Exception ex) {
			Log.e(TAG, "getServerConnectionStatus : " + ex.toString());
		}
		return false;
	}
	    
	/**
	 * Both are reloaded from resources on every backendSocketConnection call; the port is kept as
	 * text and parsed there.
	 */
	String backend_ip;
	String backend_port;
	
	/**
	 * Sends the JSON once over a fresh TCP connection and returns whatever arrives in a single
	 * read of at most 1024 bytes; a longer reply, or one split across packets, comes back
	 * truncated. The channel is closed once the reply is read or the exchange fails.
	 */
	public String backendSocketConnection(Context context, String json) {	
		backend_ip = context.getResources().getString(R.string.system_backend_ip);
		backend_port = context.getResources().getString(R.string.system_backend_port);
		String reply = null;
		SocketChannel client = null;
		try {	
			// A port that isn't a whole number throws NumberFormatException here, and the method
			// returns null without opening a channel.
			InetSocketAddress hostAddress = new InetSocketAddress(backend_ip, Integer.parseInt(backend_port));
			client = SocketChannel.open(hostAddress);
			// Encoded with the platform default charset; the reply below is decoded the same way.
			byte[] message = json.getBytes();
			ByteBuffer buffer = ByteBuffer.wrap(message);
			client.write(buffer);
			buffer.clear();
			ByteBuffer replyBuffer = ByteBuffer.allocate(1024);
			int numRead = client.read(replyBuffer);
			// -1 means the server closed the channel before sending anything. The remote address
			// is logged and reply stays null.
			if (numRead == -1) {
				Socket socket = client.socket();
				SocketAddress remoteAddr = socket.getRemoteSocketAddress();
				Log.e(TAG, "Connection closed by server:" + remoteAddr);
			}
			else {
				// Only the bytes actually read are copied. A 10-byte reply therefore yields a
				// string built from those 10 bytes, not from the whole 1024-byte buffer with its
				// trailing zeros.
				byte[] data = new byte[numRead];
				System.arraycopy(replyBuffer.array(), 0, data, 0, numRead);
				reply = new String(data);
			}	
		} catch(Exception ex) {
			Log.e(TAG, "backendSocketConnection|" + ex.toString());
		} finally {
			try {
				if(client != null) client.close();
			} catch(IOException ex) {}
		}
		return reply;
	}

}
