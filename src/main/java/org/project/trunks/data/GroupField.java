/*
 * Holds the display settings of a group of data fields, keyed by the ID inherited from DataObject.
 * The settings are whether the group starts open, whether it shows a checkbox, a node icon and a
 * folder icon, the icon URLs for its open and closed states, and a referenced field identifier.
 * Values are only stored and returned; nothing here checks them or combines them.
 */
package org.project.trunks.data;

/**
 * Models a data field grouping.
 */
public class GroupField extends DataObject {

    /**
     * Both icon URLs and refFieldID start as null with either constructor and change only through
     * their setters.
     */
    protected String iconUrlClosed;
    protected String iconUrlOpen;
    protected String refFieldID;
    protected boolean open;
    protected boolean hasCheckBox;
    protected boolean hasNodeIcon;
    protected boolean hasFolderIcon;
    protected boolean javaMode;

    public GroupField(String id) {
        super.ID = id;
    }

    /**
     * The one-argument constructor leaves javaMode false, while this one always turns it on;
     * setJavaMode can still change it afterwards.
     */
    public GroupField(String id, boolean open,
            boolean hasCheckBox, boolean hasNodeIcon, boolean hasFolderIcon) {
        this(id);
        this.open = open;
        this.hasCheckBox = hasCheckBox;
        this.hasNodeIcon = hasNodeIcon;
        this.hasFolderIcon = hasFolderIcon;
        this.javaMode = true;
    }

    public boolean hasCheckBox() {
        return hasCheckBox;
    }

    public void setHasCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setHasFolderIcon(boolean hasFolderIcon) {
        this.hasFolderIcon = hasFolderIcon;
    }

    public void setHasNodeIcon(boolean hasNodeIcon) {
        this.hasNodeIcon = hasNodeIcon;
    }

    public boolean hasFolderIcon() {
        return hasFolderIcon;
    }

    public boolean hasNodeIcon() {
        return hasNodeIcon;
    }

    public String getRefFieldID() {
        return refFieldID;
    }

    public void setRefFieldID(String refFieldID) {
        this.refFieldID = refFieldID;
    }

    public String getIconUrlClosed() {
        return iconUrlClosed;
    }

    public void setIconUrlClosed(String iconUrlClosed) {
        this.iconUrlClosed = iconUrlClosed;
    }

    public String getIconUrlOpen() {
        return iconUrlOpen;
    }

    public void setIconUrlOpen(String iconUrlOpen) {
        this.iconUrlOpen = iconUrlOpen;
    }

    public boolean isJavaMode() {
        return javaMode;
    }

    public void setJavaMode(boolean javaMode) {
        this.javaMode = javaMode;
    }
}
