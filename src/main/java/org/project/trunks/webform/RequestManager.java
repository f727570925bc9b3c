/*
 * Wraps an HttpServletRequest so that form parameters and uploaded files are read the same way,
 * whether or not the body is multipart. In the multipart case the constructor parses the body into
 * FileItems and stores the list as a request attribute. A later RequestManager whose parse yields
 * nothing reuses that stored list. The lookup methods search these items by field name when a list
 * is present, and otherwise delegate to the servlet request.
 */
package org.project.trunks.webform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.fileupload.DiskFileUpload;
import org.project.trunks.fileupload.FileItem;
import org.project.trunks.fileupload.FileUpload;
import org.project.trunks.utilities.StringUtilities;

public class RequestManager {
	
	static Class requestManagerClass;

	private static Log log; static { log = LogFactory.getLog(requestManagerClass == null ? (requestManagerClass = classForName("org.project.trunks.webform.RequestManager")) : requestManagerClass); } 
	
	protected List	requestItems = null;
	private	HttpServletRequest request;
	protected boolean	isMultipartContent;
//***************************************************************************************
//
public RequestManager(HttpServletRequest request) throws Exception
{
	// The UTF-8 encoding is set before any parameter is read, because it affects decoding only
	// when applied first.
	request.setCharacterEncoding("utf-8");
	this.request = request;
	if (request !=  null)
	{
		isMultipartContent = FileUpload.isMultipartContent(request);
		if (isMultipartContent)
			parseRequest();
	}
}
//********************************************************************************************
//
public void finalize() throws Throwable
{
	request = null;
	requestItems = null;
	super.finalize();
}
//*********************************************************************************************
//
@SuppressWarnings("deprecation")
private void parseRequest() throws Exception
{
	try
	{
		DiskFileUpload	upload;
		List	items;
		
		upload = new DiskFileUpload();
		items = upload.parseRequest(request);
		if (items.size() <= 0)
		{
			// If size = 0, seems that parse is called more than 1 time for the request
			// In this case, try to get it from the request
			requestItems = (List)request.getAttribute("list.requestItems");
		}
		else
		{
			requestItems = items;
			// Stored so that other RequestManager instances on the same request can reuse the
			// items.
			request.setAttribute("list.requestItems", requestItems);
		}
	}
	catch (Throwable e)
	{

		String msg;
		
		// Any Throwable, including Errors, is logged and rethrown as a plain Exception, which the
		// constructor propagates.
		msg = "RequestManager.parseRequest - EXCEPTION : [" + e.getCause()+ "] caused by ["  + e.getMessage() + "]";
		log.error(msg);
		throw new Exception(msg);
	}
}
//********************************************************************************************
//
public FileItem getFileItem(String itemFieldName)
{
	Iterator	iter;
	FileItem	item;

	if (requestItems != null)
	{
		iter = requestItems.iterator();
		while (iter.hasNext())
		{
			item = (FileItem)iter.next();
			// Returns the first item whose field name matches; later items with the same name are
			// ignored.
			if (item.getFieldName().equals(itemFieldName))
				return item;
		}
		return null;
	}
	else
		return null;
}
//********************************************************************************************
//
public List getFileItems(String itemFieldName)
{
	Iterator	iter;
	FileItem	item;
	List		matches;
	
	// Never returns null. The result is an empty list when nothing was parsed or nothing matches.
	matches = new ArrayList();
	if (requestItems != null)
	{
		iter = requestItems.iterator();
		while (iter.hasNext())
		{
			item = (FileItem)iter.next();
			if (item.getFieldName().equals(itemFieldName))
				matches.add(item);
		}
		return matches;
	}
	else
		return matches;
}
//********************************************************************************************
//
public String getParameter(String paramName)
{
	FileItem		item;
	String			string;
	
	if (requestItems != null)
	{
		item = getFileItem(paramName);
		if (item != null)
		{
			// The default-charset value is kept as a fallback if the UTF-8 decoding below throws.
			string = item.getString();
			try
			{
				// The trimmed UTF-8 value is passed with request.getParameter(paramName) to
				// StringUtilities.getEString, and that call's result is returned.
				string = StringUtilities.getEString(item.getString("UTF-8").trim(), request.getParameter(paramName));
			}
			catch (java.lang.Throwable t)
			{
			}
		}
		else
			string = null;
	}
	else
		string = request.getParameter(paramName);
	return string;
}

//********************************************************************************************
//
public String[] getParameterValues(String paramName)
{
	List			fileItems;
	List			vValues;
	int				i;
	
	if (requestItems != null)
	{
		fileItems = getFileItems(paramName);
		
		vValues = new ArrayList(fileItems.size());
		for (i=0; i < fileItems.size(); i++)
		{
			String value = ((FileItem)fileItems.get(i)).getString();
			try
			{
				// Each value is decoded as UTF-8 when possible and keeps its item order; no
				// trimming is applied here.
				value = ((FileItem)fileItems.get(i)).getString("UTF-8");
			}
			catch (java.lang.Throwable t)
			{
			}
			vValues.add(value);
		}
		return StringUtilities.toStringArray(vValues);
	}
	else
		return request.getParameterValues(paramName);
}
//********************************************************************************************
//
public Cookie getCookie(String name)
{
	Cookie[] cookies;
	
	cookies = request.getCookies();
	// getCookies returns null when the request has no cookies. Otherwise the first cookie with a
	// matching name wins.
	if (cookies != null)
	{
		for (int i=0; i < cookies.length; i++)
			if (cookies[i].getName().equals(name))
			{
				return cookies[i];
			}
	}
	return null;
}
//********************************************************************************************
//
public HttpServletRequest getRequest()
{
	return request;
}
//********************************************************************************************
//
public boolean isMultipartContent()
{
	return isMultipartContent;
}

static Class classForName(String x0)
{
	try
	{
		return Class.forName(x0);
	}catch(ClassNotFoundException x1)
	{
		throw new NoClassDefFoundError(x1.getMessage());
	}
}

}
