<%@ include file="header.jspf" %>
<%@ include file="grid.jspf" %>
<%-- A master list, the tabs of its details and the current one; also shown after an action on the detail. --%>
<%
  String id = StringUtilities.getEString(request.getParameter("ID_WEBFORM_DISPATCHED"), (String) session.getAttribute("CURRENT_ID_WEBFORM"));
  StandardList list = (StandardList) session.getAttribute("LIST_" + id);
  WebForm wf = list;
  if (list instanceof Detail && ((Detail) list).getWebFormMaster() instanceof StandardList) list = (StandardList) ((Detail) list).getWebFormMaster();
  Detail detail = list.getCurrentTabID() == null ? null : (Detail) list.getHsDetails().get(list.getCurrentTabID());
%>
<h1><%= HtmlUtilities.encode(list.getLabel()) %></h1>
<%@ include file="messages.jspf" %>
<%= grid(ctx, list, false) %>
<% if (detail != null && list.getSelectedIndex() >= 0) { %>
<%= tabs(ctx + "/ListServlet?ID_LIST=" + list.getID() + "&amp;ACTION=MASTER_LIST_DETAIL", list) %>
<h2><%= HtmlUtilities.encode(detail.getLabel()) %></h2>
<%= grid(ctx, detail, false) %>
<% } %>
</body></html>
