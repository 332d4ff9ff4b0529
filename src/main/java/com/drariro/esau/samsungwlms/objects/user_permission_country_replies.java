/*
 * Describes one country a user may work in, giving its name, id, time zone and prefix as strings;
 * getUserPermissionCountry returns arrays of these.
 */
package com.drariro.esau.samsungwlms.objects;

public class user_permission_country_replies {
	String country_name;
	String country_id;
	String time_zone;
	String country_prefix;

	/**
	 * Takes positional Strings, with the name placed before the id.
	 */
	public user_permission_country_replies(String country_name, String country_id, String time_zone, String country_prefix) {
		this.country_name = country_name;
		this.country_id = country_id;
		this.time_zone = time_zone;
		this.country_prefix = country_prefix;
	}

	public String getCountry_name() {
		return country_name;
	}

	public String getCountry_id() {
		return country_id;
	}

	public String getTime_zone() {
		return time_zone;
	}

	public String getCountry_prefix() {
		return country_prefix;
	}

}
