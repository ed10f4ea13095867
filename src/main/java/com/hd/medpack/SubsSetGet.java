/*
 * A plain holder for one substitute-medicine row; every field is a string and starts empty, so a
 * fresh instance holds no nulls.
 */
package com.hd.medpack;

public class SubsSetGet {
	String Subsi_id, Subsi_name, Subsi_company, Subsi_price, Subsi_form,
			Subsi_Packing, Subsi_WithProduct, Subsi_Strength, Subsi_Drug,
			Subsi_pro_cnt, Subsi_dis_price;

	public SubsSetGet() {
		Subsi_id = "";
		Subsi_name = "";
		Subsi_company = "";
		Subsi_price = "";
		Subsi_form = "";
		Subsi_Packing = "";
		Subsi_WithProduct = "";
		Subsi_Strength = "";
		Subsi_Drug = "";
		Subsi_pro_cnt = "";
		Subsi_dis_price = "";

	}
}
