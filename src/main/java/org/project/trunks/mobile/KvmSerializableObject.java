package org.project.trunks.mobile;

/**
 * Base of the objects sent over SOAP. It declares no fields: SoapObjectSerializable exports every
 * field of the class chain.
 */
public class KvmSerializableObject {

	/**
	 * Public no-argument constructor, so any subclass can be built without arguments.
	 */
	public KvmSerializableObject() {
	}
}
