/*
 * Date helpers for SQLite text columns that hold dates as dd/MM/yyyy. It builds an SQL expression
 * that reorders such a column into an ISO date. It also converts date strings between two
 * SimpleDateFormat patterns.
 */
package org.project.trunks.mobile.sqlite;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.project.trunks.utilities.StringUtilities;

public class SQLiteUtilities {
  
	public final static SimpleDateFormat formatDDsMMsYYYY = new SimpleDateFormat("dd/MM/yyyy");
	public final static SimpleDateFormat formatYYYYtMMtDD = new SimpleDateFormat("yyyy-MM-dd");
  
  
  public static String toDateExpression(String fieldName) {
    // Uses fixed character positions. For a value "DD/MM/YYYY", substr(-4) gives YYYY, substr(4,2)
    // gives MM and substr(1,2) gives DD, yielding date('YYYY-MM-DD'). Values without two-digit day
    // and month do not match these positions.
    return "date( substr(" + fieldName + ",-4) || '-' ||  substr(" 
        + fieldName + ",4,2) || '-' || substr(" 
        + fieldName + ",1,2))";
  }
  
  /**
	 * Provide date format method.
	 * 
	 * @param sDate Date to convert.
	 * @return Date in the target format, or "" for an empty date.
	 */
	public static String changeDateFormat(String sDate, 
	      SimpleDateFormat fromFormat, SimpleDateFormat toFormat) 
	  throws Exception {
	  try {
	    String 		strReturn = "";
	    
		  // Input that getNString turns into "" skips parsing and returns "".
		  if (!"".equals(StringUtilities.getNString(sDate))) {
			  Date d = fromFormat.parse(sDate);
			  strReturn = toFormat.format(d);
			}
	    
	    return strReturn; 
	  }
	  catch (Throwable t) {
	    // Any parse or format failure is rethrown with the offending input in the message.
	    throw new Exception(
	      "SQLiteUtilities.changeFormatToYYYYMMDD - Erreur de format : '" + sDate + "'");
	  }
	}
}
