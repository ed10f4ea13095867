package com.hd.medpack;

import java.util.ArrayList;

/**
 * Static fields pass data between screens for the life of the process. The lists stay null until
 * first assigned.
 */
public class Temp {

	public Temp() {

	}

	// Bundle for searchdruginfo
	protected static String Brand = "", Company = "", drug_name = "", stockist_name = "";

	// Bundle for passing data to subsituteFrag
	protected static String subs_product = "", subs_company = "", subs_form = "",
			subs_mrp = "", subs_packing = "", subs_strength = "",
			subs_content = "", subs_saltinfo = "", subs_interaction = "",
			subs_MSrNo = "", subs_imgdata = "";

	protected static String mob = "";
	// Bundles for passing substitute data to FavouritesFrag
	protected static String f_pro = "", f_cmp = "", f_form = "",
			f_content = "", f_price = "", f_itempack = "";

	protected static String URL = System.getProperty("medpack.url", "https://medpack-service.example/service.asmx");

	// get data from classes
	protected static ArrayList<MedicineSetGet> Med_list;
	protected static ArrayList<MemberSetGet> Member_list;
	protected static ArrayList<SubsSetGet> Subs_list;

}
