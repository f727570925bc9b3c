/*
 * Popup screen variant whose isActivable returns false instead of true.
 */
package org.project.trunks.mobile.activity;

public class GenericActivityPopup extends GenericActivity {
	public boolean isActivable() {
		return false;
	}
}
