package org.project.trunks.data;

/**
 * Text area field description, with rows and cols attributes.
 */

public class FieldTextArea extends FieldDB {

    /** Number of rows to display in the field. */
    int rows = 3;

    /** Number of columns to display in the field. */
    int cols = 80;

    /**
     * When true the text area is meant to be edited in a popup; copied along with rows and cols by
     * copyProperties.
     */
    boolean isPopup = false;

    public FieldTextArea() {
        // Only the no-argument constructor clears nbVisibleChar; the (rows, cols) constructor
        // keeps the value set by FieldDB.
        nbVisibleChar = 0;
    }

    public FieldTextArea(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
    }

    /**
     * Text area settings are copied only from another FieldTextArea; the common properties are
     * always copied afterwards by the superclass.
     */
    public void copyProperties(Field field) {
        if (field instanceof FieldTextArea) {
            this.rows = ((FieldTextArea) field).getRows();
            this.cols = ((FieldTextArea) field).getCols();
            this.isPopup = ((FieldTextArea) field).isPopup();
            this.nbVisibleChar = ((FieldTextArea) field).getNbVisibleChar();
        }
        super.copyProperties(field);
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public boolean isPopup() {
        return isPopup;
    }

    public void setIsPopup(boolean isPopup) {
        this.isPopup = isPopup;
    }

}
