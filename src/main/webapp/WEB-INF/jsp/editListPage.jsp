<%@ include file="header.jspf" %>
<%@ include file="grid.jspf" %>
<%
  String id = StringUtilities.getEString(request.getParameter("ID_WEBFORM_DISPATCHED"), (String) session.getAttribute("CURRENT_ID_WEBFORM"));
  StandardList list = (StandardList) session.getAttribute("LIST_" + id);
  WebForm wf = list;
%>
<h1><%= HtmlUtilities.encode(list.getLabel()) %></h1>
<%@ include file="messages.jspf" %>
<%= grid(ctx, list, false) %>
</body></html>
