package org.project.trunks.generation.excel;

import org.project.trunks.data.Field;

public class TitleCell {
	protected Field field;
	protected Alignment alignment;
	/**
	 * cellule vide mais une cellule quand même
	 */
	public TitleCell() {
		// A placeholder field so getField never returns null for an empty cell.
		this.field = new Field("CELL");
		this.alignment=Alignment.CENTER;
	}
	/**
	 * @param f  Field
	 * @param al Alignment
	 */
	public TitleCell(Field f,Alignment al) {
		this.field = f;
		if(al!=null) {
			this.alignment=al;
		} else {
			alignment = Alignment.CENTER;
		}
	}
	/**
	 * @param label Le label du field à associer
	 * @param al Alignment
	 */
	public TitleCell(String label,Alignment al) {
		this.field=new Field(label);
		if(al!=null) {
			this.alignment=al;
		} else {
			alignment = Alignment.CENTER;
		}
	}
	@Override
	public void finalize() throws Throwable {
		field = null;
		alignment=null;
		super.finalize();
	}
	/** tableau des fields associées aux titleCells
	 * 
	 * @param titleCells
	 * @return Field[]
	 */
	public static Field[] toFields(TitleCell titleCells[]) {
		Field fields[]=new Field[titleCells.length];
		for(int j=0;j<titleCells.length;j++) {
			fields[j]=titleCells[j].getField();
		}
		return fields;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public Alignment getAlignment() {
		return alignment;
	}

	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

}
