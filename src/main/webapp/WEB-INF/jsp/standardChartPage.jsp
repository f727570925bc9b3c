<%@ include file="header.jspf" %>
<%
  String id = StringUtilities.getEString(request.getParameter("ID_WEBFORM_DISPATCHED"), (String) session.getAttribute("CURRENT_ID_WEBFORM"));
  StandardChart chart = (StandardChart) session.getAttribute("LIST_" + id);
  WebForm wf = chart;
  Field[] baseFields = chart.getTTable().getBaseRow().getFields();
  List rows = chart.getTTable().getVRow();
  double max = 1;
  for (int i = 0; i < rows.size(); i++) max = Math.max(max, StringUtilities.stringToInt(((TRow) rows.get(i)).getFields()[1].getValue(), 0));
%>
<h1><%= HtmlUtilities.encode(chart.getLabel()) %></h1>
<%@ include file="messages.jspf" %>
<form method="post" action="<%= ctx %>/ListServlet">
  <input type="hidden" name="ACTION" value="CHANGE_GROUP_BY_FIELD"><input type="hidden" name="ID_LIST" value="<%= chart.getID() %>">
  Group by <select name="GROUP_BY_FIELD">
<% Field[] sfs = chart.getRowSearchField().getFields();
   for (int k = 0; k < sfs.length; k++) { %>
    <option value="<%= sfs[k].getID() %>"<%= sfs[k].getID().equals(chart.getGroupByField()) ? " selected" : "" %>><%= HtmlUtilities.encode(sfs[k].getLabel()) %></option>
<% } %>
  </select> <input type="submit" value="Draw">
</form>
<table>
<% for (int i = 0; i < rows.size(); i++) { Field[] fs = ((TRow) rows.get(i)).getFields();
     double v = StringUtilities.stringToInt(fs[1].getValue(), 0); %>
  <tr><th><%= HtmlUtilities.encode(fs[0].getValue()) %></th>
    <td style="width:320px"><div class="bar" style="background:#36c;height:1em;width:<%= (int) Math.round(300 * v / max) %>px"></div></td>
    <td><%= HtmlUtilities.encode(fs[1].getValue()) %></td></tr>
<% } %>
</table>
</body></html>
