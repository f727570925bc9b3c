package org.project.trunks.xml;

/**
 * IXmlBasedObject interface class.
 * Business objects that inherits this class should be initialized from a
 * XmlObject (retrieved from XmlManager)
 */
public interface IXmlBasedObject {
    /**
     * Fills this object from the given XmlObject; any failure is passed up as an exception.
     */
    public void init(XmlObject xObj) throws Exception;
}
