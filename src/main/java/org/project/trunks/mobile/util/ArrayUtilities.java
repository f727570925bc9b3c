/*
 * Returns the zero-based position of the first list entry whose value (getIndex) or whose label
 * (getIndexByLabel) equals the given string, or -1 when nothing matches; each call logs its
 * argument at debug level first.
 */
package org.project.trunks.mobile.util;

import java.util.List;

import org.project.trunks.mobile.SimpleLovItem;
import org.project.trunks.mobile.data.LOVItem;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.utilities.StringUtilities;

public class ArrayUtilities
{
	static TLogger	logger		= new TLogger(ArrayUtilities.class);
    
	public static int getIndex(List<SimpleLovItem> list, String id) 
	{
		logger.d("<<<< ArrayUtilities.getIndex(" + id + ")...");

		int i = 0;
        for (SimpleLovItem itemQuery : list) 
        {
                // The loop returns at the first match, so with duplicates the earliest wins, e.g.
                // values a, b, a searched for a give 0.
                if (StringUtilities.getNString(itemQuery.getValue()).equals(id)) 
                {
                        return i;
                }
                i++;
        }
        // Reached for an empty list as well as when no entry matches.
        return -1;
	}
	
	public static int getIndexByLabel(List<LOVItem> list, String label) 
	{
		logger.d("<<<< ArrayUtilities.getIndexByLabel(" + label + ")...");

		int i = 0;
        for (LOVItem itemQuery : list) 
        {
                if (StringUtilities.getNString(itemQuery.getLabel()).equals(label)) 
                {
                        return i;
                }
                i++;
        }
        return -1;
	}
}
