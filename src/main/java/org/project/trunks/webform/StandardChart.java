/*
 * An EditList that groups its data by a field named in the GROUP_BY_FIELD attribute.
 * changeGroupByField maps that logical field to its column name through the search row. It then
 * renames the base row's GROUP_BY_FIELD entry to that column and uses the same column as
 * groupByClause.
 */
package org.project.trunks.webform;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.xml.XmlObject;

public class StandardChart extends EditList
{
    static Class standardChartClass;
    private static Log log = LogFactory.getLog( standardChartClass == null ? (standardChartClass = classForName("org.project.trunks.webform.StandardChart")) : standardChartClass); 

    protected String groupByField;

    public StandardChart(XmlObject xo, HttpServletRequest request)
    {
        super(xo, request);
        changeGroupByField(xo.getAttributeValue("GROUP_BY_FIELD"));
    }

    public void changeGroupByField(String groupByField)
    {
        log.debug("<<<<<<<<< StandardChart.changeGroupByField("+groupByField+")...");
        this.groupByField = groupByField;
        // The named field must exist in the search row, or getField's result cannot supply a name.
        String name = getRowSearchField().getField(groupByField).getName();
        getBaseRow().getField("GROUP_BY_FIELD").setName(name);
        groupByClause = name;
    }

    public void finalize() throws Throwable
    {
        groupByField = null;
        super.finalize();
    }

    public String getGroupByField()
    {
        return groupByField;
    }

    public void setGroupByField(String groupByField)
    {
        // Stores the name only. Unlike changeGroupByField, it leaves groupByClause and the base
        // row unchanged.
        this.groupByField = groupByField;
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
