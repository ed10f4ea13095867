/*
 * Plain holder for one member record; all fields are Strings starting empty.
 */
package com.hd.medpack;

public class MemberSetGet {
	String Id = "", Name = "", Address = "", City = "", Contactperson = "",
			Email = "", Type = "", Phoneno = "", mobile = "",line="",area="",tin="",dlno="";

}
