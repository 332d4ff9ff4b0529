/*
 * Carries one model record as eight strings, covering its point values, name, segment and country.
 * It is built by the full constructor and read through getters; doModelSearch returns arrays of
 * these.
 */
package com.drariro.esau.samsungwlms.objects;

public class model_information {
	String sale_points;
	String country_name;
	String strategic;
	String model_id;
	String registration_point;
	String model_name;
	String model_segment;
	String promotional_point;

	/**
	 * Leaves all eight fields null, and there are no setters to fill them.
	 */
	public model_information() {
	}
	
	/**
	 * All arguments are positional Strings: model_id sits between strategic and
	 * registration_point, so the order at call sites matters.
	 */
	public model_information(String sale_points, String country_name, String strategic, String model_id, String registration_point, String model_name, String model_segment, String promotional_point) {
		super();
		this.sale_points = sale_points;
		this.country_name = country_name;
		this.strategic = strategic;
		this.model_id = model_id;
		this.registration_point = registration_point;
		this.model_name = model_name;
		this.model_segment = model_segment;
		this.promotional_point = promotional_point;
	}

	public String getSale_points() {
		return sale_points;
	}

	public String getCountry_name() {
		return country_name;
	}

	public String getStrategic() {
		return strategic;
	}

	public String getModel_id() {
		return model_id;
	}

	public String getRegistration_point() {
		return registration_point;
	}

	public String getModel_name() {
		return model_name;
	}

	public String getModel_segment() {
		return model_segment;
	}

	public String getPromotional_point() {
		return promotional_point;
	}

	
}
