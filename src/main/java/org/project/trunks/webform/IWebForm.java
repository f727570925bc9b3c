/*
 * Describes a web form identified by ID and label that copies request parameters into its fields,
 * selects and saves data, and exports itself to XML. Row deletion is wrapped by preDelete and
 * postDelete hooks that receive the caller's Connection. The form also exposes a history position,
 * an inclusion flag and a state string.
 */
package org.project.trunks.webform;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.project.trunks.generation.GenXml;

public interface IWebForm 
{
    public String getID();
    public String getLabel();
    public abstract boolean save(HttpServletRequest request) throws Exception;
    public abstract void setDetailAllFieldsValue(HttpServletRequest request) throws Exception;
    public abstract boolean setAllFieldsValue(HttpServletRequest request) throws Exception;
    public abstract void select(HttpServletRequest request) throws Exception;
    public void exportToXml(GenXml gx) throws Exception;
    abstract void preDelete(TRow elt, HttpServletRequest request, Connection conn) throws Exception;
    abstract void postDelete(TRow elt, HttpServletRequest request, Connection conn) throws Exception;
    public int getCurrentHistoryPos();
    public void setCurrentHistoryPos(int currentHistoryPos);
    public boolean isIncluded();
    public String getState();
}
