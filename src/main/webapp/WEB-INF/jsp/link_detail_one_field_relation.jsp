<%@ include file="header.jspf" %>
<%-- Link detail (N-N) of a form: one box per value of the relation field, the linked ones ticked;
     posted as lov_<DETAIL_ID>, kept with the form until it is saved. --%>
<%
  String id = (String) session.getAttribute("CURRENT_ID_WEBFORM");
  LinkDetail detail = (LinkDetail) session.getAttribute("DETAIL_" + id);
  WebForm wf = detail;
  Field rel = detail.getRelationField();
  List linked = detail.getTTable().getFieldValues(rel.getID());
  List lov = rel.getVValue();
  boolean multi = !detail.getRelationType().equals(LinkDetail.ONE_FIELD_RELATION_TO_ONE);
%>
<h1><%= HtmlUtilities.encode(detail.getLabel()) %></h1>
<%@ include file="messages.jspf" %>
<form method="post" action="<%= ctx %>/DetailServlet">
  <input type="hidden" name="DETAIL_ID" value="<%= id %>">
  <input type="hidden" name="CURRENT_TIMESTAMP" value="<%= detail.getCurrentTimestamp() %>">
<% for (int k = 0; lov != null && k < lov.size(); k++) { LabelValueBean lvb = (LabelValueBean) lov.get(k); %>
  <label><input type="<%= multi ? "checkbox" : "radio" %>" name="lov_<%= id %>" value="<%= HtmlUtilities.encode(lvb.getValue()) %>"<%= linked.contains(lvb.getValue()) ? " checked" : "" %>><%= HtmlUtilities.encode(lvb.getLabel()) %></label><br>
<% } %>
  <button type="submit" name="ACTION" value="SAVE_LINK_DETAIL">OK</button>
<%@ include file="link_detail_links.jspf" %>
</form>
</body></html>
