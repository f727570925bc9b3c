<%@ include file="header.jspf" %>
<%
  String id = StringUtilities.getEString(request.getParameter("ID_WEBFORM_DISPATCHED"), (String) session.getAttribute("CURRENT_ID_WEBFORM"));
  Form form = (Form) session.getAttribute("FORM_" + id);
  WebForm wf = form;
  Field[] fields = form.getTRow().getFields();
%>
<h1><%= HtmlUtilities.encode(form.getLabel()) %></h1>
<%@ include file="messages.jspf" %>
<table>
<% for (int i = 0; i < fields.length; i++) { Field f = fields[i];
     if (!f.isVisible() || FieldKind.HIDDEN.equals(f.getKind())) continue; %>
  <tr><th><%= HtmlUtilities.encode(f.getLabel()) %></th><td><%= HtmlUtilities.encode(f.getFieldValue(form.getBaseRow().getFields(), fields, true)) %></td></tr>
<% } %>
</table>
</body></html>
