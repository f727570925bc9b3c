<%@ include file="header.jspf" %>
<%-- Link detail of a type without a page of its own: its rows, read only. --%>
<%
  String id = (String) session.getAttribute("CURRENT_ID_WEBFORM");
  LinkDetail detail = (LinkDetail) session.getAttribute("DETAIL_" + id);
  WebForm wf = detail;
  Field[] bfs = detail.getBaseRow().getFields();
  List rows = detail.getTTable().getVRow();
%>
<h1><%= HtmlUtilities.encode(detail.getLabel()) %></h1>
<%@ include file="messages.jspf" %>
<table>
<% for (int i = 0; i < rows.size(); i++) { TRow row = (TRow) rows.get(i); %>
  <tr><% for (int j = 0; j < bfs.length; j++) if (bfs[j].isVisible()) { %><td><%= HtmlUtilities.encode(row.getFields()[j].getFieldValue(bfs, row.getFields(), true)) %></td><% } %></tr>
<% } %>
</table>
<form method="post" action="<%= ctx %>/DetailServlet"><input type="hidden" name="DETAIL_ID" value="<%= id %>">
<%@ include file="link_detail_links.jspf" %>
</form>
</body></html>
