/*
 * Turns a CompleteForm into a list of SimpleList objects for transfer, keeping only the
 * StandardList entries that changed or carry an error. Each list's rows are written into a buffer,
 * MD5-hashed, and the hash is compared with the "<ID>_HASH" value in an optional parameters row. A
 * match with an empty error message skips the list; otherwise it is added with its hash set.
 */
package org.project.trunks.mobile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.project.trunks.crypto.MD5Encoder;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.WebForm;

public class SimpleCompleteForm extends SimpleWebForm {
	
	protected static final Logger logger  = Logger.getLogger(SimpleCompleteForm.class.toString());
	
	/**
	 * Holds only the lists that were not skipped; forms that are not StandardList are never added.
	 */
	protected List<SimpleList> vWebForm;

	public SimpleCompleteForm() {
		super();
		this.vWebForm = new ArrayList<SimpleList>();
	}
	
	public SimpleCompleteForm(CompleteForm completeForm) {
		this(completeForm, null);
	}

	public SimpleCompleteForm(CompleteForm completeForm, SimpleRow paramsHashDataInformation) {
		this();
		for (int k=0; k < completeForm.getVWebForm().size(); k++) {
			WebForm webForm = (WebForm) completeForm.getVWebForm().get(k);
			if (webForm instanceof StandardList) {
				StringBuffer sbRowsToString = new StringBuffer("");
				// The buffer is hashed only after this constructor runs, so the hash covers
				// whatever SimpleList appends to it.
				SimpleList simpleList = new SimpleList((StandardList) webForm, sbRowsToString);
				simpleList.setErrorMessage(webForm.getErrorMessage());
				String hash = MD5Encoder.encode(sbRowsToString.toString());
				simpleList.setHash(hash);
				String WEBFORM_ID = webForm.getID();
				// With a null params row or null field list the list is always added; a skip needs
				// all three tests to pass.
				if (paramsHashDataInformation != null && paramsHashDataInformation.getListFields() != null
					&& StringUtilities.getNString(paramsHashDataInformation.getFieldValue(WEBFORM_ID + "_HASH")).equals(hash) 
					&& StringUtilities.getNString(simpleList.getErrorMessage()).equals("") ) {
					logger.log(Level.INFO, "<<<<<<<< SimpleCompleteForm - data of entity [" + webForm.getID() + "] hasn't changed since last loading - Hash code is the same (" + hash + ")");
				}
				else {
					this.vWebForm.add(simpleList);
					logger.log(Level.INFO, "<<<<<<<< SimpleCompleteForm -> simpleList [" + webForm.getID() + "] - count = " + simpleList.getRows().size());
				}
			}
		}
	}

	public List<SimpleList> getVWebForm() {
		return vWebForm;
	}

	public void setVWebForm(List<SimpleList> VWebForm) {
		this.vWebForm = VWebForm;
	}
	
}
