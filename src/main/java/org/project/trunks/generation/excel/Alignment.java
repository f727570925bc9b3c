/*
 * Three shared constants pair an int code with a display label. The copy constructor duplicates
 * both values, and equality compares codes only, so a copy matches its source.
 */
package org.project.trunks.generation.excel;

public class Alignment {

	public static final Alignment LEFT = new Alignment(1,"Left");
	public static final Alignment RIGHT = new Alignment(2,"Right");
	public static final Alignment CENTER = new Alignment(3,"Center");
	private int value;
	private String description;
	
	public Alignment(Alignment al) {
		this.value = al.getValue();
		this.description = al.getDescription();
	}

	protected Alignment(int val,String desc) {
		this.value=val;
		this.description=desc;
	}
	public int getValue() {
		return value;
	}
	public String getDescription() {
		return description;
	}
	
	/** alignement identique ? */
	public boolean equals(Alignment al) {
		return(this.getValue()==al.getValue());
	}
}
