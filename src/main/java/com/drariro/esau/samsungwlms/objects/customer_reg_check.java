/*
 * Holds a result string and remarks, both set once by the constructor and read through getters;
 * the class has no setters.
 */
package com.drariro.esau.samsungwlms.objects;

public class customer_reg_check {
	String result;
	String remarks;

	public customer_reg_check(String result, String remarks) {
		super();
		this.result = result;
		this.remarks = remarks;
	}

	public String getResult() {
		return result;
	}

	public String getRemarks() {
		return remarks;
	}
	
}
