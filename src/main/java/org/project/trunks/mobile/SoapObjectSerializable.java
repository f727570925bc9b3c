/*
 * Turns an instance of any subclass into a ksoap2 SoapObject by reflection, with no per-class
 * mapping code. toSoapObject walks the declared fields from the runtime class up through every
 * superclass and reads each value. SoapObjectSerializable values, and lists of them, are nested as
 * child objects named after the field; other non-null values become string properties.
 * toSoapObjectExample builds a fixed sample with one row and two fields, regardless of the
 * instance's state.
 */
package org.project.trunks.mobile;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.ksoap2.serialization.SoapObject;

public class SoapObjectSerializable extends KvmSerializableObject implements Serializable {

	public SoapObject toSoapObject(String name) {
		
		String NAMESPACE = "";
		
		SoapObject so = new SoapObject(NAMESPACE, name);
		
		// collect the declared fields of this class and all its superclasses
		List<Field> vFields = new ArrayList<Field>();
		// getDeclaredFields also returns static fields, so these are exported too, subclass fields
		// first.
		for (Class theClass = this.getClass(); theClass != null; theClass = theClass.getSuperclass()) {
			Field[] fields = theClass.getDeclaredFields();
			for (int k = 0; k < fields.length; k++) {
				vFields.add(fields[k]);
			}
		}
		
		for (int k = 0; k < vFields.size(); k++) {
			
			Object val = null;
			
			try {
				// A field that cannot be accessed throws IllegalAccessException. The error is
				// logged, and because val stays null, the field is left out.
				val = vFields.get(k).get(this);
			} catch (IllegalAccessException e) {
				LogFactory.getLog(SoapObjectSerializable.class).warn(">>>>> SoapObjectSerializable.toSoapObject("+name+") ERROR (field : "+vFields.get(k).getName()+")", e);
			}

			if (val != null) {
				if (val instanceof List) {
					List v = (List)val;
					// A list is exported only when its first element is a SoapObjectSerializable;
					// every element is then cast, so a later element of another type throws
					// ClassCastException. For example, SimpleRow.listFields with two fields
					// becomes two children both named "listFields". Empty lists and lists of plain
					// values produce nothing.
					if (v.size() > 0 && (v.get(0) instanceof SoapObjectSerializable)) {
						for (int i = 0; i < v.size(); i++) {
							SoapObjectSerializable sos = (SoapObjectSerializable)v.get(i);
							so.addSoapObject(sos.toSoapObject(vFields.get(k).getName()));
						}
					}
				} else if (val instanceof SoapObjectSerializable) {
					SoapObjectSerializable sos = (SoapObjectSerializable)val;
					so.addSoapObject(sos.toSoapObject(vFields.get(k).getName()));
				} else if (val instanceof Object[] || val instanceof HashMap || val instanceof ArrayList) {
					// arrays and maps are not exported
				} else {
					so.addProperty(vFields.get(k).getName(), val.toString());
				}
			}
			
		}
		
		return so;
	}

	public SoapObject toSoapObjectExample(String name) {

		String NAMESPACE = "";
		
		SoapObject so = new SoapObject(NAMESPACE, name);

		so.addProperty("rowID", "ROW-NR-1");
				
		SoapObject listFields = new SoapObject(NAMESPACE, "listFields");
		listFields.addProperty("id", "field-id-1");
		listFields.addProperty("value", "field-value-1");				
		so.addSoapObject(listFields);

		SoapObject listFields1 = new SoapObject(NAMESPACE, "listFields");
		listFields1.addProperty("id", "field-id-2");
		listFields1.addProperty("value", "field-value-2");		
		so.addSoapObject(listFields1);

		return so;
	}

}
