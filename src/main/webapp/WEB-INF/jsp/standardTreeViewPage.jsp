<%@ include file="header.jspf" %>
<%
  String id = StringUtilities.getEString(request.getParameter("ID_WEBFORM_DISPATCHED"), (String) session.getAttribute("CURRENT_ID_WEBFORM"));
  TreeView list = (TreeView) session.getAttribute("LIST_" + id);
  WebForm wf = list;
  String lid = list.getID();
  String base = ctx + "/ListServlet?ID_LIST=" + lid + "&amp;CURRENT_TIMESTAMP=" + list.getCurrentTimestamp() + "&amp;ACTION=";
  Field[] baseFields = list.getTTable().getBaseRow().getFields();
  List rows = list.getTTable().getVRow();
  List groups = list.getVGroupField();
%>
<h1><%= HtmlUtilities.encode(list.getLabel()) %></h1>
<%@ include file="messages.jspf" %>
<p>Grouped by:
<% for (int g = 0; g < groups.size(); g++) { String gid = ((GroupField) groups.get(g)).getID(); %>
  <b><%= HtmlUtilities.encode(list.getBaseRow().getField(gid).getLabel()) %></b>
  (<a href="<%= base %>GROUP_BY&amp;idNewGroupByField=<%= gid %>&amp;posNewGroupByField=-1">ungroup</a>)
<% } %>
 &middot; <a href="<%= ctx %>/GestAction?ACTION=CreateReport&amp;ID_WEBFORM=<%= lid %>&amp;TYPE_WEBFORM=LIST&amp;REPORT_TYPE=EXCEL">Excel</a></p>
<table>
  <tr>
<% for (int j = 0; j < baseFields.length; j++) { Field bf = baseFields[j]; if (!bf.isVisible()) continue; %>
    <th><a href="<%= base %>SORT&amp;SORT_FIELD=<%= bf.getID() %>"><%= HtmlUtilities.encode(bf.getLabel()) %></a>
      <a href="<%= base %>GROUP_BY&amp;idNewGroupByField=<%= bf.getID() %>&amp;posNewGroupByField=<%= groups.size() %>" title="group by">&#8862;</a></th>
<% } %>
  </tr>
<% String[] previous = new String[groups.size()];
   for (int i = 0; i < rows.size(); i++) { TRow row = (TRow) rows.get(i);
     boolean changed = false;
     for (int g = 0; g < groups.size(); g++) {
       Field gf = row.getField(((GroupField) groups.get(g)).getID());
       String v = gf.getFieldValue(baseFields, row.getFields(), true);
       if (changed || !v.equals(previous[g])) { changed = true; previous[g] = v; %>
  <tr class="group"><th colspan="<%= baseFields.length %>" style="text-align:left;padding-left:<%= g + 1 %>em"><%= HtmlUtilities.encode(gf.getLabel()) %>: <%= HtmlUtilities.encode(v) %></th></tr>
<%     }
     } %>
  <tr>
<%   for (int j = 0; j < baseFields.length; j++) { if (!baseFields[j].isVisible()) continue;
       Field f = row.getField(baseFields[j].getID()); %>
    <td><%= f == null ? "" : HtmlUtilities.encode(f.getFieldValue(baseFields, row.getFields(), true)) %></td>
<%   } %>
  </tr>
<% } %>
</table>
<p><%= rows.size() %> row(s).</p>
</body></html>
