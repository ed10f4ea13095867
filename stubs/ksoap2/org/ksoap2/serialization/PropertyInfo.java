package org.ksoap2.serialization;

/**
 * Small replacement for the ksoap2 client: a parameter's name and type.
 */
public class PropertyInfo {

	public static final Class<?> STRING_CLASS = String.class;

	Object type;
	String name;

	public void setType(Object type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}
}
