package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Small replacement for the ksoap2 client: the request going out and the result coming back.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;
	public int version;
	public SoapObject bodyOut;
	public Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/** The text of the operation's Result element, or null when the reply had none. */
	public Object getResponse() {
		return bodyIn;
	}
}
