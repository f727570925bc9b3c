/*
 * Converts whole hours or minutes into milliseconds.
 */
package org.project.trunks.mobile.util;

public class TimeUtilities 
{
	public static long getHoursInMillis(int hours)
	{
		// The 60L literal makes the product long, so 1000 hours gives 3,600,000,000 without int
		// overflow.
		return (hours * 60L * 60 * 1000);
	}
	
	public static long getMinutesInMillis(int minutes)
	{
		return (minutes * 60L * 1000);
	}
}
