/*
 * Carries one dealer record as eleven strings, filled either all at once by the full constructor
 * or not at all by the empty one, and read back through one getter per field.
 * SysDataRetrieval.doDealerSearch returns arrays of these, obtained from SysConnection.
 */
package com.drariro.esau.samsungwlms.objects;

public class dealer_information {
	String owner;
	String deleted;
	String town;
	String dealer_code;
	String box_no;
	String branch;
	String shop_name;
	String dealer_id;
	String dealer_group;
	String msisdn;
	String address;

	/**
	 * Leaves every field null, and the class has no setters to fill them later.
	 */
	public dealer_information() {
		
	}
	
	/**
	 * All arguments are Strings, so swapping two, such as dealer_code and dealer_id, still
	 * compiles; keep every call site in exactly this order.
	 */
	public dealer_information(String owner, String deleted, String town, String dealer_code, String box_no, String branch, String shop_name, String dealer_id, String dealer_group, String msisdn, String address) {
		super();
		this.owner = owner;
		this.deleted = deleted;
		this.town = town;
		this.dealer_code = dealer_code;
		this.box_no = box_no;
		this.branch = branch;
		this.shop_name = shop_name;
		this.dealer_id = dealer_id;
		this.dealer_group = dealer_group;
		this.msisdn = msisdn;
		this.address = address;
	}

	public String getOwner() {
		return owner;
	}

	public String getDeleted() {
		return deleted;
	}

	public String getTown() {
		return town;
	}

	public String getDealer_code() {
		return dealer_code;
	}

	public String getBox_no() {
		return box_no;
	}

	public String getBranch() {
		return branch;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getDealer_id() {
		return dealer_id;
	}

	public String getDealer_group() {
		return dealer_group;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getAddress() {
		return address;
	}


}
