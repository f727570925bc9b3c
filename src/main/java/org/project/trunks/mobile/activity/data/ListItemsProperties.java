package org.project.trunks.mobile.activity.data;

import java.io.Serializable;

import org.project.trunks.mobile.R;

/**
 * Regroupement des propriétés d'une liste d'items.<br> 
 */
public class ListItemsProperties implements Serializable {


	protected String list_label = null ;
	
	protected String dataSource = null ;
	
	protected String whereClause = null ;
	
	protected String valFk = null ;
	
	/**
	 * Search is on unless a constructor or setSearch turns it off.
	 */
	protected boolean search = true ;
	
	protected boolean deleteItem = false ;
	
	protected boolean serverSide = false ;
	
	/**
	 * Every instance starts with the shared list layout; no constructor takes another, only
	 * setActivity_layout changes it.
	 */
	protected int activity_layout = R.layout.list_items_activity ;
	
	/**
	 * Left at 0 by the empty constructor until setItem_layout is called.
	 */
	protected int item_layout ;
	
	
	// ..................................................................... //
	
	/**
	 * Constructeur.
	 */
	public ListItemsProperties() {
		super();
	}
    
	/**
	 * 
	 * @param label
	 * @param dataSource
	 * @param item_layout
	 */
	public ListItemsProperties(String label, String dataSource, int item_layout) {
		// Chains to the empty constructor so the field defaults above stay in force.
		this();
		this.list_label = label ;
		this.dataSource = dataSource ;
		this.item_layout = item_layout ;
	}
	
	
	public ListItemsProperties(String label, String dataSource, int item_layout, boolean deleteItem) {
		this(label, dataSource, item_layout);
		this.deleteItem = deleteItem ;
	}
	
	/**
	 * Overloads nest: each one calls the one with one fewer argument, then sets its own extra
	 * field.
	 */
	public ListItemsProperties(String label, String dataSource, int item_layout, boolean deleteItem, boolean search) {
		this(label, dataSource, item_layout, deleteItem);
		this.search = search ;
	}
	
	public ListItemsProperties(String label, String dataSource, int item_layout, boolean deleteItem, boolean search, boolean serverSide) {
		this(label, dataSource, item_layout, deleteItem, search);
		this.serverSide = serverSide ;
	}
	
	public ListItemsProperties(String label, String dataSource, String whereClause,
			String valFk, int item_layout, boolean deleteItem, boolean search) {
		// Skips the search overload and sets search itself; whereClause and valFk are only set
		// here or by their setters.
		this(label, dataSource, item_layout, deleteItem);
		this.whereClause = whereClause ;
		this.valFk = valFk ;
		this.search = search ;
	}

	/**
	 * @return the {@link ListItemsProperties#dataSource}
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
	 * @return the {@link ListItemsProperties#item_layout}
	 */
	public int getItem_layout() {
		return item_layout;
	}

	/**
	 * @param item_layout the item_layout to set
	 */
	public void setItem_layout(int item_layout) {
		this.item_layout = item_layout;
	}

	/**
	 * @return the {@link ListItemsProperties#list_label}
	 */
	public String getList_label() {
		return list_label;
	}

	/**
	 * @param list_label the list_label to set
	 */
	public void setList_label(String list_label) {
		this.list_label = list_label;
	}

	/**
	 * @return the {@link ListItemsProperties#serverSide}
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

	/**
	 * @return the {@link ListItemsProperties#deleteItem}
	 */
	public boolean isDeleteItem() {
		return deleteItem;
	}

	/**
	 * @param deleteItem the deleteItem to set
	 */
	public void setDeleteItem(boolean deleteItem) {
		this.deleteItem = deleteItem;
	}

	/**
	 * @return the {@link ListItemsProperties#search}
	 */
	public boolean hasSearch() {
		return search;
	}

	/**
	 * @param search the search to set
	 */
	public void setSearch(boolean search) {
		this.search = search;
	}

	/**
	 * @return the {@link ListItemsProperties#activity_layout}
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
	 * @return the {@link ListItemsProperties#whereClause}
	 */
	public String getWhereClause() {
		return whereClause;
	}

	/**
	 * @param whereClause the whereClause to set
	 */
	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	/**
	 * @return the {@link ListItemsProperties#valFk}
	 */
	public String getValFk() {
		return valFk;
	}

	/**
	 * @param valFk the valFk to set
	 */
	public void setValFk(String valFk) {
		this.valFk = valFk;
	}
	

}
// ***********************************************************************************************//
// ***********************************************************************************************//
