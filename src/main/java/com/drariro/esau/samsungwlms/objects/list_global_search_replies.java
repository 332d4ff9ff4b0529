/*
 * Holds the answer to a global search by serial. It carries a status with an error description,
 * the device's model, colour, import and country details, four event dates, a file name, and the
 * serial's history records. It is built in one constructor call and has no setters, so after
 * construction it is only read through getters. doGlobalSearchUsingSerial returns one of these, or
 * null.
 */
package com.drariro.esau.samsungwlms.objects;

public class list_global_search_replies {
	String status;
	String error_description;
	String model;
	String colour;
	String import_type;
	String allocated_country;
	String activated_country;
	String serial;
	/**
	 * Dates are kept as the strings received; nothing here parses them or checks their format.
	 */
	String active_date;
	String registered_date;
	String sold_date;
	String stolen_date;
	String file_name;

	/**
	 * Held by reference: the getter returns this same array, so a change to its elements is seen
	 * by every holder, and it is null if the caller passed null.
	 */
	serial_history[] serial_history_array;

	public list_global_search_replies(String status, String error_description, String model, String colour, String import_type, String allocated_country, String activated_country, String serial, String active_date, String registered_date, String sold_date, String stolen_date, String file_name, serial_history[] serial_history_array) {
		this.status = status;
		this.error_description = error_description;
		this.model = model;
		this.colour = colour;
		this.import_type = import_type;
		this.allocated_country = allocated_country;
		this.activated_country = activated_country;
		this.serial = serial;
		this.active_date = active_date;
		this.registered_date = registered_date;
		this.sold_date = sold_date;
		this.stolen_date = stolen_date;
		this.file_name = file_name;
		this.serial_history_array = serial_history_array;
	}

	public String getStatus() {
		return status;
	}

	public String getError_description() {
		return error_description;
	}

	public String getModel() {
		return model;
	}

	public String getColour() {
		return colour;
	}

	public String getImport_type() {
		return import_type;
	}

	public String getAllocated_country() {
		return allocated_country;
	}

	public String getActivated_country() {
		return activated_country;
	}

	public String getSerial() {
		return serial;
	}

	public String getActive_date() {
		return active_date;
	}

	public String getRegistered_date() {
		return registered_date;
	}

	public String getSold_date() {
		return sold_date;
	}

	public String getStolen_date() {
		return stolen_date;
	}

	public String getFile_name() {
		return file_name;
	}
							   
	public serial_history[] getSerial_history_array() {
		return serial_history_array;
	}
	
}
