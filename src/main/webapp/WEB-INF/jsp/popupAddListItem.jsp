<%@ include file="header.jspf" %>
<%@ include file="grid.jspf" %>
<%
  String lid = request.getParameter("ID_LIST");
  StandardList list = (StandardList) session.getAttribute("LIST_" + lid);
  String msg = request.getParameter("msg");
  Field[] bfs = list.getBaseRow().getFields();
  TRow add = ((EditList) list).getRowForAdd();
%>
<h1><%= HtmlUtilities.encode(list.getLabel()) %>: add</h1>
<% if ("1".equals(request.getParameter("ADD_OK"))) { %>
<p class="info">Added.</p>
<script>if (window.opener) { window.opener.location = '<%= ctx %>/ListServlet?ID_LIST=<%= lid %>&ACTION=ADD_POST_TREATMENT'; window.close(); }</script>
<% } else { %>
<% if (msg != null) { %><p class="error"><%= HtmlUtilities.encode(msg) %></p><% } %>
<form method="post" action="<%= ctx %>/ListServlet">
  <input type="hidden" name="ID_LIST" value="<%= lid %>"><input type="hidden" name="ACTION" value="ADD_FROM_POPUP">
<% if (msg == null) { %><input type="hidden" name="POP_HISTORY" value="Y"><% } %>
  <table>
<% for (int j = 0; j < bfs.length; j++) {
     Field f = add.getField(bfs[j].getID());
     if (f == null || !f.isInsertable() || FieldKind.LABEL.equals(f.getKind())) continue; %>
    <tr><th><%= HtmlUtilities.encode(f.getLabel()) %></th><td><%= control(f, bfs[j], lid + "." + f.getID(), true, bfs, add.getFields()) %></td></tr>
<% } %>
  </table>
  <input type="submit" value="Add">
</form>
<% } %>
</body></html>
