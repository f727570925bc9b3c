package org.project.trunks.data;

/**
 * Models a foreign key data field property.
 */
public class ForeignField extends DataObject {

    /**
     * Reference to a foreign key on a lookup.
     */
    public String list_PkField;

    /**
     * Creates the foreign field.
     * @param p_fieldID The identifier of the field.
     * @param p_list_PkField The identifier of the lookup's key.
     */
    public ForeignField(String p_fieldID, String p_list_PkField) {
        // The field identifier is stored as the DataObject ID, so the foreign field is looked up
        // by the field's own ID.
        super.ID = p_fieldID;
        // Names the key field of the lookup list whose value fills this field.
        this.list_PkField = p_list_PkField;
    }

    /**
     * @return the identifier of the lookup key.
     */
    public String getList_PkField() {
        return list_PkField;
    }

    /**
     * Sets the field identifier of the lookup key.
     * @param list_PkField
     */
    public void setList_PkField(String list_PkField) {
        this.list_PkField = list_PkField;
    }
}
