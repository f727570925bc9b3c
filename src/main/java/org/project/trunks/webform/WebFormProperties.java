/*
 * Stores display flags and sizes for a form element: visibility, visibility for adding, whether it
 * is drawn as a collapsible div, whether that div starts open, and its height and width.
 */
package org.project.trunks.webform;

public class WebFormProperties
{
	//	 Collapsible ?
	protected boolean bCollapsible;
	//	 Visible
	protected boolean bVisible;
	//	 element as Div ?
	protected boolean hasDiv;
	//	 Visible for list
	protected boolean bVisibleAdd;
	//	 Div has to be opened ?
	protected boolean bDivOpen;

	//	 Div height !?
	protected int height;
	//	 Div Width !?
	protected int width;

	
	
	
	// Constructor
	public WebFormProperties()
	{
		// bVisibleAdd defaults to true here, while the other flags keep Java's default of false.
		bVisibleAdd = true;
		bDivOpen = false;
		height = 0;
		width = 0;
	}
	
	// Constructor
	public WebFormProperties(	int h, boolean bDivOpen )
	{
		// Unlike the no-argument constructor, this one leaves bVisibleAdd false and width 0
		// through Java defaults; it sets only the open state and the height.
		this.bDivOpen = bDivOpen;
		this.height = h;
	}

	public void finalize() throws Throwable
	{
		super.finalize();
	}


	public boolean hasDiv()
	{
		return hasDiv;
	}
	public void setDiv( boolean b)
	{
		this.hasDiv = b;
	}

	public boolean isDivOpen()
	{
		return bDivOpen;
	}
	public void setDivOpen( boolean b)
	{
		this.bDivOpen = b;
	}

	public int getHeight()
	{
		return height;
	}
	public void setHeight( int n)
	{
		this.height = n;
	}

	public int getWidth()
	{
		return width;
	}
	public void setWidth( int n)
	{
		this.width = n;
	}

	public boolean isVisible()
	{
		return bVisible;
	}
	public void setVisible( boolean b)
	{
		this.bVisible = b;
	}
	
	public boolean isVisibleAdd()
	{
		return bVisibleAdd;
	}
	public void setVisibleAdd( boolean b)
	{
		bVisibleAdd = b;
	}
	
	public boolean isCollapsible()
	{
		return bCollapsible;
	}
	public void setCollapsible( boolean b )
	{
		bCollapsible = b;
	}
	

}
