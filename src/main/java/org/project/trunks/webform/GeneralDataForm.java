/*
 * Holds a base web-form page's error message, table name and where clause, all set to empty
 * strings in the constructor so subclasses can concatenate them without null checks. process and
 * postTreatment are empty hooks for subclasses to override. getKeyword_AND_clause shapes an extra
 * condition so it can be appended to a query that already has a WHERE part.
 */
package org.project.trunks.webform;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.navigation.IPage;
import org.project.trunks.navigation.Page;
import org.project.trunks.utilities.StringUtilities;

public abstract class GeneralDataForm extends Page implements IPage 
{
	private static final Log log = LogFactory.getLog(GeneralDataForm.class);

    protected String errorMessage = "";
    protected String table;
    protected String whereClause;

    public GeneralDataForm() 
    {
    	super();
        jspPage = "";
        label = "";
       	table = "";
       	whereClause = "";
    }
    
    /**
     * Clears the fields, then calls super.finalize so the parent's cleanup still runs.
     */
    public void finalize() throws Throwable 
    {
        errorMessage = null;
        table = null;
        whereClause = null;
        super.finalize();
    }
    
    protected String getKeyword_AND_clause(String whereClause)
    {
        // An empty clause, as judged by getNString, gives "". A clause whose trimmed text starts
        // with "AND " gets a single leading space, and any other clause gets " AND " in front. For
        // example, "x = ?" becomes " AND x = ?" and "AND x = ?" becomes " AND x = ?". The
        // parameter shadows the field of the same name.
        return (StringUtilities.getNString(whereClause).equals(""))?"":((whereClause.trim().startsWith("AND "))?" "+whereClause:" AND "+whereClause);
    }
    
    /**
     * Does nothing here; subclasses supply request handling.
     */
    public void process(HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
    }

    public void postTreatment(boolean bLoading, HttpServletRequest request, HttpServletResponse response) throws Exception 
    {    
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }
    
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}
}
