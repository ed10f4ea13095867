/*
 * Plain holder for one medicine record; every field is a String starting empty.
 */
package com.hd.medpack;

public class MedicineSetGet{
    String Med_id="",Med_name="",Med_company="",Med_price="",Med_form="",Med_Packing="",
    Med_WithProduct="",Med_Strength="",Med_Drug="",Med_pro_cnt="",
    SALTINFORMATION="", INTERACTIONS="",imgbyte="";
}
