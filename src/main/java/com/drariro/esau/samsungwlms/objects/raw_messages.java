/*
 * Carries one logged message exchange for an msisdn: the incoming and outgoing text, when it was
 * added and answered, its country and its transaction type. doConsumerSearch returns arrays of
 * these, and salesperson_information holds an array of them.
 */
package com.drariro.esau.samsungwlms.objects;

public class raw_messages {
	String raw_messages_id;
	String msisdn;
	String country_name;
	String date_added;
	String date_reply;
	String message_in;
	String message_out;
	String transaction_type;

	/**
	 * Empty form with all fields null and no setters to fill them.
	 */
	public raw_messages() {
	}
	
	/**
	 * Takes eight positional Strings, with message_in placed before message_out.
	 */
	public raw_messages(String raw_messages_id, String msisdn, String country_name, String date_added, String date_reply, String message_in, String message_out, String transaction_type) {
		super();
		this.raw_messages_id = raw_messages_id;
		this.msisdn = msisdn;
		this.country_name = country_name;
		this.date_added = date_added;
		this.date_reply = date_reply;
		this.message_in = message_in;
		this.message_out = message_out;
		this.transaction_type = transaction_type;
	}

	public String getRaw_messages_id() {
		return raw_messages_id;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getCountry_name() {
		return country_name;
	}

	public String getDate_added() {
		return date_added;
	}

	public String getDate_reply() {
		return date_reply;
	}

	public String getMessage_in() {
		return message_in;
	}

	public String getMessage_out() {
		return message_out;
	}

	public String getTransaction_type() {
		return transaction_type;
	}

}
