package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Small replacement for the ksoap2 client: POSTs a SOAP 1.1 envelope to the service address and
 * puts the text of the operation's Result element into the envelope. An HTTP error or a SOAP
 * fault is thrown as an IOException.
 */
public class HttpTransportSE {

	final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ envelope.bodyOut.toXml() + "</soap:Body></soap:Envelope>";
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			byte[] reply = in == null ? new byte[0] : readAll(in);
			Document document;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
			} catch (Exception e) {
				throw new IOException("HTTP " + status + ": no SOAP reply", e);
			}
			NodeList fault = document.getElementsByTagNameNS("*", "Fault");
			if (fault.getLength() > 0) {
				throw new IOException("SOAP fault: " + fault.item(0).getTextContent().trim());
			}
			if (status >= 400) {
				throw new IOException("HTTP " + status);
			}
			NodeList result = document.getElementsByTagNameNS("*", envelope.bodyOut.getName() + "Result");
			envelope.bodyIn = result.getLength() > 0 ? result.item(0).getTextContent() : null;
		} finally {
			connection.disconnect();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
