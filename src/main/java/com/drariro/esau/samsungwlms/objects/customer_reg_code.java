package com.drariro.esau.samsungwlms.objects;

/**
 * Reply of the backend when a registration code is sent to a customer: the status and message of
 * customer_reg, and the code that was sent.
 */
public class customer_reg_code extends customer_reg {
	String code;

	/**
	 * The code is stored as given, beside the status and message kept by customer_reg.
	 */
	public customer_reg_code(String status, String message, String code) {
		super(status, message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

}
