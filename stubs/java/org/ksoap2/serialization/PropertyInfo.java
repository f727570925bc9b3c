// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo (ksoap2 is not on Maven Central):
// name, namespace, type and value of one property of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {

	public static final Object STRING_CLASS = String.class;

	String name;

	String namespace;

	Object type;

	Object value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
