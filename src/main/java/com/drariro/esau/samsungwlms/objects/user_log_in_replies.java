/*
 * Holds the seven strings of a login reply, read through getters. SysDataRetrieval uses the
 * session id to authorise each request and the user id to fetch the countries the user is
 * permitted.
 */
package com.drariro.esau.samsungwlms.objects;

public class user_log_in_replies {
	String language_id;
	/**
	 * SysDataRetrieval treats this as usable only when it is non-null and longer than one
	 * character.
	 */
	String session_id;
	String status;
	String user_type;
	String country_id;
	String active;
	String user_id;

	public user_log_in_replies(String language_id, String session_id, String status, String user_type, String country_id, String active, String user_id) {
		this.language_id = language_id;
		this.session_id = session_id;
		this.status = status;
		this.user_type = user_type;
		this.country_id = country_id;
		this.active = active;
		this.user_id = user_id;
	}

	public String getLanguage_id() {
		return language_id;
	}

	public String getSession_id() {
		return session_id;
	}

	public String getStatus() {
		return status;
	}

	public String getUser_type() {
		return user_type;
	}

	public String getCountry_id() {
		return country_id;
	}

	public String getActive() {
		return active;
	}

	public String getUser_id() {
		return user_id;
	}
	
}
