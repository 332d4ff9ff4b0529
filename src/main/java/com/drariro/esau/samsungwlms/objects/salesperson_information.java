/*
 * Carries one sales person's profile as strings, together with an optional array of raw_messages.
 * The twelve-argument constructor fixes the profile fields, while the message array alone can be
 * replaced later through setMessages. doSalesPersonSearch returns one of these, or null.
 */
package com.drariro.esau.samsungwlms.objects;

public class salesperson_information {
	String sales_person_id;
	String msisdn;
	String name;
	String active_date;
	String id_card_no;
	String dealer_code;
	String shop_name;
	String gender;
	String town;
	String dob;
	String completed;

	/**
	 * Starts null, so readers of getMessages must handle null whenever neither the constructor
	 * argument nor the setter supplied an array.
	 */
	raw_messages[] messages = null;

	public salesperson_information() {
	}

	public salesperson_information(String sales_person_id, String msisdn, String name, String active_date, String id_card_no, String dealer_code, String shop_name, String gender, String town, String dob, String completed, raw_messages[] messages) {
		this.sales_person_id = sales_person_id;
		this.msisdn = msisdn;
		this.name = name;
		this.active_date = active_date;
		this.id_card_no = id_card_no;
		this.dealer_code = dealer_code;
		this.shop_name = shop_name;
		this.gender = gender;
		this.town = town;
		this.dob = dob;
		this.completed = completed;
		this.messages = messages;
	}

	public String getSales_person_id() {
		return sales_person_id;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getName() {
		return name;
	}

	public String getActive_date() {
		return active_date;
	}

	public String getId_card_no() {
		return id_card_no;
	}

	public String getDealer_code() {
		return dealer_code;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getGender() {
		return gender;
	}

	public String getTown() {
		return town;
	}

	public String getDob() {
		return dob;
	}

	public String getCompleted() {
		return completed;
	}
	
	/**
	 * Stores the caller's array itself, so later changes to its elements show through getMessages.
	 */
	public void setMessages(raw_messages[] messages) {
		this.messages = messages;
	}

	public raw_messages[] getMessages() {
		return messages;
	}

}
