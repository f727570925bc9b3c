<%@ include file="header.jspf" %>
<%-- Link detail (N-N) of a form as a multiple choice, posted as lov_<DETAIL_ID>. --%>
<%
  String id = (String) session.getAttribute("CURRENT_ID_WEBFORM");
  LinkDetail detail = (LinkDetail) session.getAttribute("DETAIL_" + id);
  WebForm wf = detail;
  Field rel = detail.getRelationField();
  List linked = detail.getTTable().getFieldValues(rel.getID());
  List lov = rel.getVValue();
%>
<h1><%= HtmlUtilities.encode(detail.getLabel()) %></h1>
<%@ include file="messages.jspf" %>
<form method="post" action="<%= ctx %>/DetailServlet">
  <input type="hidden" name="DETAIL_ID" value="<%= id %>">
  <input type="hidden" name="CURRENT_TIMESTAMP" value="<%= detail.getCurrentTimestamp() %>">
  <select name="lov_<%= id %>" multiple size="8">
<% for (int k = 0; lov != null && k < lov.size(); k++) { LabelValueBean lvb = (LabelValueBean) lov.get(k); %>
    <option value="<%= HtmlUtilities.encode(lvb.getValue()) %>"<%= linked.contains(lvb.getValue()) ? " selected" : "" %>><%= HtmlUtilities.encode(lvb.getLabel()) %></option>
<% } %>
  </select>
  <button type="submit" name="ACTION" value="SAVE_LINK_DETAIL">OK</button>
<%@ include file="link_detail_links.jspf" %>
</form>
</body></html>
