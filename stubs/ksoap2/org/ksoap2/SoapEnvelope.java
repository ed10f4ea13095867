package org.ksoap2;

/**
 * Small replacement for the ksoap2 client, which no registry serves: the SOAP envelope versions.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;
}
