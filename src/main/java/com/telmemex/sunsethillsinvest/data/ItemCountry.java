/*
 * Country entry for a selection list, holding a code, a display name that toString returns, and a
 * flag drawable id resolved once when the entry is built.
 */
package com.telmemex.sunsethillsinvest.data;

import com.telmemex.sunsethillsinvest.R;

import org.project.trunks.mobile.application.DefaultApplication;

/**
 * L'item country regroupe les informations utiles pour la combo.
 */
public class ItemCountry {

	/** Code */
	private String code;
	/** Nom du pays */
	private String name;
	/** Flag */
	private int flag;

	public ItemCountry(String codpay, String nompay) {
		this.code = codpay;
		this.name = nompay;

		// A non-empty name looks up a drawable named after the lower-cased code, so "FR" looks up
		// "fr", and Android's getIdentifier gives 0 if none exists. An empty name falls back to
		// empty_flag.
		if (!nompay.equals("")) {
			this.flag = DefaultApplication.getContext().getResources().getIdentifier(codpay.toLowerCase(), "drawable", DefaultApplication.getContext().getPackageName());
		} else {
			this.flag = R.drawable.empty_flag;
		}
	}

	@Override
	public String toString() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getFlag() {
		return flag;
	}
}
