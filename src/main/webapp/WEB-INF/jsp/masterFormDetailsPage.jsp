<%@ include file="header.jspf" %>
<%@ include file="grid.jspf" %>
<%-- A master form, the tabs of its details and the current one; also shown after an action on the detail. --%>
<%
  String id = StringUtilities.getEString(request.getParameter("ID_WEBFORM_DISPATCHED"), (String) session.getAttribute("CURRENT_ID_WEBFORM"));
  Form form = (Form) session.getAttribute("FORM_" + id);
  WebForm wf = form;
  if (form == null) {
    wf = (WebForm) session.getAttribute("LIST_" + id);
    form = (Form) ((Detail) wf).getWebFormMaster();
  }
  String fid = form.getID();
  boolean isNew = TRowState.NEW.equals(form.getTRow().getRowState());
  boolean rw = form.isFormRW();
  Detail detail = isNew || form.getCurrentTabID() == null ? null : (Detail) form.getHsDetails().get(form.getCurrentTabID());
  Field[] fields = form.getTRow().getFields();
  Field[] bfs = form.getBaseRow().getFields();
%>
<h1><%= HtmlUtilities.encode(form.getLabel()) %><%= isNew ? " (new)" : "" %></h1>
<%@ include file="messages.jspf" %>
<% if (wf != form) { WebForm mf = form; %><% if (!StringUtilities.getNString(mf.getErrorMessage()).equals("")) { %><p class="error"><%= HtmlUtilities.encode(mf.getErrorMessage()) %></p><% } } %>
<form method="post" action="<%= ctx %>/FormServlet">
  <input type="hidden" name="ID_FORM" value="<%= fid %>">
  <input type="hidden" name="CURRENT_TIMESTAMP" value="<%= form.getCurrentTimestamp() %>">
  <table>
<% for (int i = 0; i < fields.length; i++) {
     Field f = fields[i];
     if (!f.isVisible()) continue;
     boolean editable = rw && !FieldKind.LABEL.equals(f.getKind()) && !f.isReadOnly() && !f.isDisabled() && (isNew ? f.isInsertable() : f.isUpdateable()); %>
    <tr><th><%= HtmlUtilities.encode(f.getLabel()) %><%= f.isMandatory() ? " *" : "" %></th><td><% if (!editable && !FieldKind.HIDDEN.equals(f.getKind())) { %><input type="hidden" name="<%= fid + "." + f.getID() %>" value="<%= HtmlUtilities.encode(f.getValue()) %>"><% } %><%= control(f, form.getBaseRow().getField(f.getID()), fid + "." + f.getID(), editable, bfs, fields) %></td></tr>
<% } %>
  </table>
<% if (rw && form.hasSave()) { %><button type="submit" name="ACTION" value="SAVE">Save</button><% } %>
<% if (rw && form.hasDelete() && !isNew) { %><button type="submit" name="ACTION" value="DELETE">Delete</button><% } %>
<% if (rw && form.hasNew()) { %><button type="submit" name="ACTION" value="NEW">New</button><% } %>
</form>
<% if (detail != null) { %>
<%= tabs(ctx + "/FormServlet?ID_FORM=" + fid + "&amp;ACTION=MASTER_FORM_DETAIL", form) %>
<h2><%= HtmlUtilities.encode(detail.getLabel()) %></h2>
<%= grid(ctx, detail, false) %>
<% } %>
</body></html>
