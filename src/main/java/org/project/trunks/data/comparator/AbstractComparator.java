/*
 * Base for comparators that hold a sort criterion string and a direction flag for subclasses;
 * calling equals on any instance throws UnsupportedOperationException.
 */
package org.project.trunks.data.comparator;

import java.util.Comparator;

public abstract class AbstractComparator implements Comparator {
	protected String critere;
	protected boolean ascending;
	/**
	 * Defaults to ascending order.
	 */
	public AbstractComparator(String critere){
		this.critere = critere;
		this.ascending = true;
	}
	
	public AbstractComparator( String critere, boolean asc ) {
		this.critere = critere;
		this.ascending = asc;
	}

	public boolean equals(Object obj){
		throw new UnsupportedOperationException("Method equals() not yet implemented.");
	}
}
