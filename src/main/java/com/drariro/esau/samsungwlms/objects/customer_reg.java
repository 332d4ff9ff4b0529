package com.drariro.esau.samsungwlms.objects;

/**
 * Reply of the backend to a completed assisted customer registration: status "1" or "0" and its
 * message.
 */
public class customer_reg {
	String status;
	String message;

	/**
	 * Both values are stored as given; neither is checked nor converted.
	 */
	public customer_reg(String status, String message) {
		this.status = status;
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

}
