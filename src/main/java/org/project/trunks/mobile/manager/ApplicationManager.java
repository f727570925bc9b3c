/*
 * Lazily created singleton that holds the activity history, with the last element treated as the
 * top.
 */
package org.project.trunks.mobile.manager;

import java.util.ArrayList;

import org.project.trunks.mobile.activity.GenericActivity;

public class ApplicationManager {

	private static ApplicationManager _instance;


	/**
	 * getHistory returns this same list, so callers change the history by editing it directly.
	 */
	ArrayList<GenericActivity> history = new ArrayList<GenericActivity>();

	public static ApplicationManager getInstance () {
		if (_instance == null) {
			_instance = new ApplicationManager();
		}
		return _instance;
	}

	public String getTopHistory () {
		String cn = "";
		if (history.size()>0) {
			// The top is described by the last activity's toString(), and an empty history gives
			// "".
			cn = history.get(history.size()-1).toString();
		}
		return cn;
	}

	public GenericActivity getHistoryLastElement () {
		return (history.size()>0 ? history.get(history.size()-1) : null);
	}

	public ArrayList<GenericActivity> getHistory() {
		return history;
	}



}
