// Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive (ksoap2 is not on Maven Central):
// the text of a leaf element of a SOAP reply.
package org.ksoap2.serialization;

public class SoapPrimitive {

	String namespace;

	String name;

	String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Compares value only, even with a String; ksoap2 also compares name and namespace.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SoapPrimitive)
			return value.equals(((SoapPrimitive) o).value);
		return o instanceof String && value.equals(o);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
