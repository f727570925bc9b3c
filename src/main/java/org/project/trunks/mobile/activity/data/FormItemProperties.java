package org.project.trunks.mobile.activity.data;

import java.io.Serializable;

import org.project.trunks.mobile.activity.FormItemActivity;

/**
 * Regroupement des propriétés d'une fiche item.<br> 
 */
public class FormItemProperties implements Serializable {


	protected String dataSource = null ;
	
	/**
	 * Holds the form activity class; every constructor but the empty one defaults it to
	 * FormItemActivity.
	 */
	protected Class intentClassForm = null ;
	
	protected int activity_layout ;
	
	protected boolean newItem ;
	
	protected boolean serverSide = false ;
	
	// ..................................................................... //
	
	/**
	 * Constructeur.
	 */
	public FormItemProperties() {
		super();
	}
    
	/**
	 * Constructeur.
	 * @param dataSource
	 * @param activity_layout
	 * @param newItem
	 */
	public FormItemProperties(String dataSource, int activity_layout, boolean newItem) {
		super();
		this.dataSource = dataSource ;
		this.activity_layout = activity_layout ;
		// Default set before the overloads run, so a null class passed to them keeps
		// FormItemActivity.
		this.intentClassForm = FormItemActivity.class ;
		this.newItem = newItem ;
	}
	
	/**
	 * Constructeur.
	 * @param dataSource
	 * @param activity_layout
	 * @param intentClassForm
	 * @param newItem
	 */
	public FormItemProperties(String dataSource, int activity_layout, Class intentClassForm, boolean newItem) {
		this(dataSource, activity_layout, newItem);
		// Null means "keep the default" here, unlike setIntentClassForm, which stores null as
		// given.
		if (intentClassForm != null)
			this.intentClassForm = intentClassForm ; 
	}
	

	/**
	 * Constructeur.
	 * @param dataSource
	 * @param activity_layout
	 * @param intentClassForm
	 * @param newItem
	 * @param serverSide
	 */
	public FormItemProperties(String dataSource, int activity_layout, Class intentClassForm, boolean newItem, boolean serverSide) {
		this(dataSource, activity_layout, intentClassForm, newItem);
		// serverSide is set last, after the chained constructors; it starts false in every other
		// path.
		this.serverSide = serverSide ;
	}

	
	// ..................................................................... //
	
	/**
	 * @return the {@link FormItemProperties#dataSource}
	 */
	public String getDataSource() {
		return dataSource;
	}

	/**
	 * @param dataSource the dataSource to set
	 */
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * @return the {@link FormItemProperties#intentClassForm}
	 */
	public Class getIntentClassForm() {
		return intentClassForm;
	}

	/**
	 * @param intentClassForm the intentClassForm to set
	 */
	public void setIntentClassForm(Class intentClassForm) {
		this.intentClassForm = intentClassForm;
	}

	/**
	 * @return the {@link FormItemProperties#activity_layout}
	 */
	public int getActivity_layout() {
		return activity_layout;
	}

	/**
	 * @param activity_layout the activity_layout to set
	 */
	public void setActivity_layout(int activity_layout) {
		this.activity_layout = activity_layout;
	}

	/**
	 * @return the {@link FormItemProperties#newItem}
	 */
	public boolean hasNewItem() {
		return newItem;
	}

	/**
	 * @param newItem the newItem to set
	 */
	public void setNewItem(boolean newItem) {
		this.newItem = newItem;
	}

	/**
	 * @return the {@link FormItemProperties#serverSide}
	 */
	public boolean isServerSide() {
		return serverSide;
	}

	/**
	 * @param serverSide the serverSide to set
	 */
	public void setServerSide(boolean serverSide) {
		this.serverSide = serverSide;
	}


}
// ***********************************************************************************************//
// ***********************************************************************************************//
