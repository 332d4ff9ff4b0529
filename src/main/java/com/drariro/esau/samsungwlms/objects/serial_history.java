/*
 * Records one transaction in a serial's history: the serial, msisdn, country, transaction type,
 * remarks and date, all as strings. list_global_search_replies carries an array of these.
 */
package com.drariro.esau.samsungwlms.objects;

public class serial_history {
	/**
	 * Unlike the other records here, these fields are private, so even code in the same package
	 * can set them only through the constructor.
	 */
	private String serial;
	private String msisdn;
	private String country_name;
	private String transaction_type;
	private String remarks;
	private String transaction_date;

	public serial_history() {

	}

	public serial_history(String serial, String msisdn, String country_name, String transaction_type, String remarks, String transaction_date) {
		super();
		this.serial = serial;
		this.msisdn = msisdn;
		this.country_name = country_name;
		this.transaction_type = transaction_type;
		this.remarks = remarks;
		this.transaction_date = transaction_date;
	}

	public String getSerial() {
		return serial;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getCountry_name() {
		return country_name;
	}

	public String getTransaction_type() {
		return transaction_type;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getTransaction_date() {
		return transaction_date;
	}

}
