<%@ include file="header.jspf" %>
<%@ include file="grid.jspf" %>
<%
  MasterList master = (MasterList) session.getAttribute("MASTER_" + session.getAttribute("CURRENT_ID_MASTER"));
  String id = StringUtilities.getEString(request.getParameter("ID_WEBFORM_DISPATCHED"), (String) session.getAttribute("CURRENT_ID_WEBFORM"));
  StandardList list = id == null ? null : (StandardList) session.getAttribute("LIST_" + id);
  WebForm wf = list != null ? list : master;
  List entries = master.getVMainList();
%>
<h1><%= HtmlUtilities.encode(master.getLabel()) %></h1>
<%@ include file="messages.jspf" %>
<p><%= HtmlUtilities.encode(StringUtilities.getNString(master.getListTitle())) %>:
<% for (int i = 0; entries != null && i < entries.size(); i++) { LabelValueBean e = (LabelValueBean) entries.get(i); %>
<%   if (i == master.getCurrentIndex()) { %> <b><%= HtmlUtilities.encode(e.getLabel()) %></b><% } else { %>
 <a href="<%= ctx %>/MasterListServlet?ACTION=SELECT&amp;MASTER_INDEX=<%= i %>"><%= HtmlUtilities.encode(e.getLabel()) %></a><% } %>
<% } %></p>
<% if (list != null) { %>
<h2><%= HtmlUtilities.encode(list.getLabel()) %></h2>
<%= grid(ctx, list, false) %>
<% } %>
</body></html>
