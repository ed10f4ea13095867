package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small replacement for the ksoap2 client: an operation of a namespace with its parameters, in
 * the order they were added.
 */
public class SoapObject {

	final String namespace;
	final String name;
	final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}

	/** The operation element with one child element per parameter; a null value is left empty. */
	public String toXml() {
		StringBuilder xml = new StringBuilder("<" + name + " xmlns=\"" + escape(namespace) + "\">");
		for (Map.Entry<String, Object> property : properties.entrySet()) {
			Object value = property.getValue();
			xml.append(value == null ? "<" + property.getKey() + "/>" : "<" + property.getKey() + ">"
					+ escape(value.toString()) + "</" + property.getKey() + ">");
		}
		return xml.append("</").append(name).append(">").toString();
	}

	public String getName() {
		return name;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
