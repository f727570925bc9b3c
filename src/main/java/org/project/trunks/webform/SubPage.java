/*
 * A page fragment that records a row-state value, starting as UNCHANGED, and can be tied to a JSP
 * page.
 */
package org.project.trunks.webform;

public class SubPage extends GeneralDataForm
{
	protected String state;
//*******************************************************************************************
//
public SubPage()
{
	state = TRowState.UNCHANGED;
}
//*******************************************************************************************
//
public SubPage(String jspPage)
{
	// Delegates to the no-argument constructor so the state is initialised before the page is
	// stored.
	this();
	this.jspPage = jspPage;
}
//*******************************************************************************************
//
public void finalize() throws Throwable
{
	state = null;
	super.finalize();
}
//*******************************************************************************************
//
public String getState()
{
	return state;
}
//*******************************************************************************************
//
public void setState(String state)
{
	this.state = state;
}
}
