/*
 * Lazily created singleton that caches list-of-values items per field id and loads them from an
 * XML resource on first request. Each call returns a new list holding the cached items, optionally
 * with a blank entry first. Callers can reorder or extend the result without changing the cache,
 * though the item objects themselves are shared.
 */
package org.project.trunks.mobile.manager;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.SimpleLovItem;
import org.project.trunks.mobile.data.LOVItem;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.utilities.StringUtilities;

public class LOVItemCacheManager {
	
	static TLogger logger = new TLogger (LOVItemCacheManager.class);
	
	
	private static LOVItemCacheManager _instance;
	
	protected HashMap<String, ArrayList<SimpleLovItem>> hmLOVItems = new HashMap<String, ArrayList<SimpleLovItem>>();
	
	
	
	
	public static LOVItemCacheManager getInstance () {
		if (_instance == null) {
			_instance = new LOVItemCacheManager();
		}
		return _instance;
	}

	public ArrayList<SimpleLovItem> getLOVItems (int resourceId, String fieldId) throws Exception {
		return getLOVItems (resourceId, fieldId, false, null);
	}
	
	/**
	 * Return and storage ArrayList of object
	 * @param resourceId
	 * @param fieldId
	 * @return
	 * @throws Exception
	 */
	public ArrayList<SimpleLovItem> getLOVItems (int resourceId, String fieldId, boolean firstBlankItem, String hintBlankItem) throws Exception {
		
		// The cache key is fieldId only, so on a hit resourceId is ignored. A later call with the
		// same fieldId and another resource returns the first resource's items.
		ArrayList<SimpleLovItem> lovItems = hmLOVItems.get(fieldId);
		if (lovItems == null) {
			lovItems = LOVItem.loadValuesFromXML(resourceId, fieldId); // -> load values from XML
			hmLOVItems.put(fieldId, lovItems); 
		}
		
		logger.v("<<<< LOVItemCacheManager.getLOVItems[" + fieldId + "].count = " + lovItems.size());
		
		ArrayList<SimpleLovItem> lovItemsToReturn = new ArrayList<SimpleLovItem>();
		lovItemsToReturn.addAll(lovItems);
		
		// For example, cached [A, B] with firstBlankItem true and hint "Choose" returns [("",
		// "Choose"), A, B]. A null hint is passed through getNString.
		if (firstBlankItem) {
			LOVItem item = new LOVItem("",StringUtilities.getNString(hintBlankItem));
			lovItemsToReturn.add(0, item);
		}
		
		return lovItemsToReturn;
	}

}
