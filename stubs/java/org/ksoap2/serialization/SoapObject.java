// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (ksoap2 is not on Maven Central):
// a named element holding ordered properties (text values, nested SoapObjects or SoapPrimitives).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	String namespace;

	String name;

	List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo pi = new PropertyInfo();
		pi.name = name;
		pi.value = value;
		return addProperty(pi);
	}

	public SoapObject addProperty(PropertyInfo pi) {
		properties.add(pi);
		return this;
	}

	/**
	 * Sets only the name and the value, unlike ksoap2, which also copies the child's namespace and
	 * class into the property.
	 */
	public SoapObject addSoapObject(SoapObject so) {
		return addProperty(so.name, so);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	public Object getProperty(String name) {
		for (PropertyInfo pi : properties)
			if (name.equals(pi.name))
				return pi.value;
		throw new RuntimeException("illegal property: " + name);
	}

	public void getPropertyInfo(int index, PropertyInfo info) {
		PropertyInfo pi = properties.get(index);
		info.name = pi.name;
		info.namespace = pi.namespace;
		info.type = pi.type;
		info.value = pi.value;
	}
}
